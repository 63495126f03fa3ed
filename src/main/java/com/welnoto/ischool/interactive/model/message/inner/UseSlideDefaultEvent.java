package com.welnoto.ischool.interactive.model.message.inner;

/**
 * No slide up to the replay's position: the slides show the class's default image.
 */
public class UseSlideDefaultEvent {
}
