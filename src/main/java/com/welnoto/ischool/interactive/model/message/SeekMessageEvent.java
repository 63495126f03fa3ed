/*
 * A seek event, type 8; pos is the target, copied from the message's pos.
 */
package com.welnoto.ischool.interactive.model.message;

public class SeekMessageEvent extends MessageEvent {
    public long pos;

    public SeekMessageEvent(long receiver, long sender, long position, long pos) {
        super(receiver, sender, 8L, position);
        this.pos = pos;
    }
}
