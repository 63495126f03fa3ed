/*
 * One page of micro courses, plus the total page count used to stop paging after the last page.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class MicroCourseList implements IJsonModel, Serializable {
    @JsonList(itemType = MicroCourse.class)
    public List<MicroCourse> courses;
    public int totalPageCount;
}
