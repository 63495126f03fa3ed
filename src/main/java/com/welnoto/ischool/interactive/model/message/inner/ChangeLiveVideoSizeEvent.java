/*
 * A marker event with no fields; only its type is posted.
 */
package com.welnoto.ischool.interactive.model.message.inner;

public class ChangeLiveVideoSizeEvent {
}
