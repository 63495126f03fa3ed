/*
 * A seek within a slide video, type 8192; id comes from the message's vid and pos is the seek
 * target from its pos.
 */
package com.welnoto.ischool.interactive.model.message;

public class SlideVideoSeekMessageEvent extends MessageEvent {
    public String id;
    public long pos;

    public SlideVideoSeekMessageEvent(long receiver, long sender, long position, String id, long pos) {
        super(receiver, sender, 8192L, position);
        this.id = id;
        this.pos = pos;
    }
}
