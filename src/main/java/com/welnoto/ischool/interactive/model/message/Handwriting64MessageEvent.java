package com.welnoto.ischool.interactive.model.message;

public class Handwriting64MessageEvent extends MessageEvent {
    /**
     * The strokes on the current slide, a base64 PNG.
     */
    public String image;

    public Handwriting64MessageEvent(long receiver, long sender, long position, String image) {
        // 128 is the base64 handwriting type.
        super(receiver, sender, 128L, position);
        this.image = image;
    }
}
