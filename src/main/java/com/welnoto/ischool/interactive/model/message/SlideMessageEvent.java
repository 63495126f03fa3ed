/*
 * A slide change event, type 32; src is copied from the message's src, the slide image.
 */
package com.welnoto.ischool.interactive.model.message;

public class SlideMessageEvent extends MessageEvent {
    public String src;

    public SlideMessageEvent(long receiver, long sender, long position, String src) {
        super(receiver, sender, 32L, position);
        this.src = src;
    }
}
