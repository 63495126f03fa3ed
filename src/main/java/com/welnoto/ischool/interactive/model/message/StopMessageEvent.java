/*
 * A stop event, type 4, carrying only receiver, sender and position.
 */
package com.welnoto.ischool.interactive.model.message;

public class StopMessageEvent extends MessageEvent {
    public StopMessageEvent(long receiver, long sender, long position) {
        super(receiver, sender, 4L, position);
    }
}
