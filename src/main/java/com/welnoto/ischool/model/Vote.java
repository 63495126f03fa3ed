/*
 * A vote model read from JSON and serializable; its nested Option holds one choice's id, name,
 * participateCount and isDeliver flag.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 投票
 */
public class Vote implements IJsonModel, Serializable {
    /**
     * 投票选项
     */
    public static class Option implements IJsonModel, Serializable {
        public long id;
        public String name;
        public int participateCount;
        public boolean isDeliver;
    }
}
