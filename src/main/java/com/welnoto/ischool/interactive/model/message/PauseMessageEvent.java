/*
 * A pause event, type 2, carrying only receiver, sender and position.
 */
package com.welnoto.ischool.interactive.model.message;

public class PauseMessageEvent extends MessageEvent {
    public PauseMessageEvent(long receiver, long sender, long position) {
        super(receiver, sender, 2L, position);
    }
}
