/*
 * Plain holder for one parsed tag and its span; every field is public and set by callers.
 */
package com.welnoto.ischool.ubb;

/**
 * 一个UBB标签：[tag=url]body[/tag]，start和end为它在文本中的位置
 */
public class UbbModel {
    public String tag;
    public String url;
    public String body;
    public int start;
    public int end;
}
