package com.welnoto.ischool.event;

/**
 * 成绩单已发布，成绩列表需要刷新
 */
public class SendScoreEvent {
}
