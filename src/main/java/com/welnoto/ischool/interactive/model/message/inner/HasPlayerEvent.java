package com.welnoto.ischool.interactive.model.message.inner;

/**
 * A player module is there: the replay follows its time rather than its own timer.
 */
public class HasPlayerEvent {
}
