package com.welnoto.ischool.interactive.model.message;

/**
 * A slide that is a video; an empty url stops the one playing.
 */
public class SlideVideoMessageEvent extends MessageEvent {
    public String id;
    public String url;

    public SlideVideoMessageEvent(long receiver, long sender, long position, String id, String url) {
        // 4096 is the slide video type. id comes from Message.vid.
        super(receiver, sender, 4096L, position);
        this.id = id;
        this.url = url;
    }
}
