/*
 * Student's score with basic info. The grade text is excluded from JSON mapping, so it is set only
 * through the full constructor or direct assignment.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonIgnore;

import java.io.Serializable;

public class Score implements IJsonModel, Serializable {
    /**
     * 用户id
     */
    public long uid;
    /**
     * 基本信息
     */
    public UserBase student;
    /**
     * 分数
     */
    public double score;
    /**
     * 评语等级
     */
    @JsonIgnore
    public String grade;

    public Score() {
    }

    /**
     * Takes every field, including grade, which JSON filling never sets.
     */
    public Score(long uid, double score, String grade, UserBase student) {
        super();
        this.uid = uid;
        this.score = score;
        this.grade = grade;
        this.student = student;
    }

    @Override
    public String toString() {
        return "Score{" +
                "uid=" + uid +
                ", student=" + student +
                ", score=" + score +
                ", grade='" + grade + '\'' +
                '}';
    }
}
