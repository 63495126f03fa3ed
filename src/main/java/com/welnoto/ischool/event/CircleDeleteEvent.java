package com.welnoto.ischool.event;

/**
 * A topic was deleted: the topic lists reload.
 */
public class CircleDeleteEvent {
}
