/*
 * One exam result sent by a teacher: report id, exam name, course type, maximum and actual score,
 * comment, send time and teacher.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

import java.io.Serializable;

/**
 * 学生成绩消息：老师发出的一次考试成绩和评语
 */
public class StudentScoreMsg implements IJsonModel, Serializable {
    public long reportId;
    /**
     * 考试名称
     */
    public String name;
    public int courseType;
    public int maxScore;
    /**
     * 分数，-1为缺考
     */
    public double score;
    /**
     * 老师的评语
     */
    public String comment;
    /**
     * 发送时间（秒）
     */
    public long ts;
    public UserBase teacher;
}
