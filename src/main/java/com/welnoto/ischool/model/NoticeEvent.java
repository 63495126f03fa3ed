/*
 * Wraps the class-to-children selection map in one object.
 */
package com.welnoto.ischool.model;

import java.util.HashMap;
import java.util.List;

/**
 * 选好的通知对象：班级id对应所选孩子的uid
 */
public class NoticeEvent {
    private HashMap<Long, List<Long>> data;

    /**
     * Stores the given map itself, not a copy, so later changes to it show through getData.
     */
    public NoticeEvent(HashMap<Long, List<Long>> data) {
        this.data = data;
    }

    public HashMap<Long, List<Long>> getData() {
        return data;
    }
}
