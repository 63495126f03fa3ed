package com.welnoto.ischool.interactive.model.message.inner;

/**
 * The soft keyboard closed.
 */
public class SIMHideEvent {
}
