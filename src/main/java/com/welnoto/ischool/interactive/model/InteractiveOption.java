/*
 * Plain data for one answer option; Message.toJson writes its five fields under these same keys.
 */
package com.welnoto.ischool.interactive.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 互动题的选项；公布答案时带上是否正确和选择的人数、比例
 */
public class InteractiveOption implements IJsonModel, Serializable {
    public String id;
    public String val;
    public boolean isRight;
    public int percentage;
    public int count;
}
