package com.welnoto.ischool.interactive.model.message;

/**
 * A red packet handed out in class: grabbed through the API path dst; style 1 is the gift icon.
 */
public class RedpackMessageEvent extends MessageEvent {
    public int id;
    public String dst;
    public int style;

    public RedpackMessageEvent(long receiver, long sender, long position, int id, String dst, int style) {
        // 16 is the red packet type. id comes from Message.rpId.
        super(receiver, sender, 16L, position);
        this.id = id;
        this.dst = dst;
        this.style = style;
    }
}
