/*
 * A play event, type 1, carrying only receiver, sender and position.
 */
package com.welnoto.ischool.interactive.model.message;

public class PlayMessageEvent extends MessageEvent {
    public PlayMessageEvent(long receiver, long sender, long position) {
        super(receiver, sender, 1L, position);
    }
}
