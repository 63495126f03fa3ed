/*
 * Lists homework subjects, each pairing the numeric value sent when posting homework with its
 * display title.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

/**
 * 作业科目
 */
public class TopicSubjectList implements IJsonModel, Serializable {
    @JsonList(itemType = TopicSubject.class)
    public List<TopicSubject> topicSubjects;

    public static class TopicSubject implements IJsonModel, Serializable {
        /**
         * 发作业时的subject
         */
        public int value;
        /**
         * The display text for the value above.
         */
        public String title;
    }
}
