/*
 * A timer event, type 1024, which MessageEventPoster builds from messages of that type with their
 * pos copied in.
 */
package com.welnoto.ischool.interactive.model.message;

public class TimerMessageEvent extends MessageEvent {
    /**
     * The player's position, in ms.
     */
    public long pos;

    public TimerMessageEvent(long receiver, long sender, long position, long pos) {
        super(receiver, sender, 1024L, position);
        this.pos = pos;
    }
}
