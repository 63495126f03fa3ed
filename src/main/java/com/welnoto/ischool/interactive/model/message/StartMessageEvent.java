/*
 * A start event, type 512, built from a message with its pos copied in.
 */
package com.welnoto.ischool.interactive.model.message;

public class StartMessageEvent extends MessageEvent {
    public long pos;

    public StartMessageEvent(long receiver, long sender, long position, long pos) {
        super(receiver, sender, 512L, position);
        this.pos = pos;
    }
}
