package com.welnoto.ischool.interactive.model.message;

public class HandwritingUrlMessageEvent extends MessageEvent {
    /**
     * API path whose reply carries the strokes (Message.image).
     */
    public String image_api;

    public HandwritingUrlMessageEvent(long receiver, long sender, long position, String image_api) {
        // 256 marks handwriting whose image comes from image_api, not from the message itself.
        super(receiver, sender, 256L, position);
        this.image_api = image_api;
    }
}
