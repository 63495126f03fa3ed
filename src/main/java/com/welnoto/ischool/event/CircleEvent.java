package com.welnoto.ischool.event;

/**
 * The circle's content changed as a whole (the current class was switched).
 */
public class CircleEvent {
}
