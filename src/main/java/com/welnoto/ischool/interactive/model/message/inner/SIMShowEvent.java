package com.welnoto.ischool.interactive.model.message.inner;

/**
 * The soft keyboard opened.
 */
public class SIMShowEvent {
}
