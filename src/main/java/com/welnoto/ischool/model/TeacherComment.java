/*
 * A teacher's comment on a score: its author and text, with the date kept as a string.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 老师对成绩的评语
 */
public class TeacherComment implements IJsonModel, Serializable {
    public UserBase teacher;
    public String content;
    /**
     * 评语日期
     */
    public String ts;
}
