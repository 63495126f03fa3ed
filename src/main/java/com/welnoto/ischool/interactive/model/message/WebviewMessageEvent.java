package com.welnoto.ischool.interactive.model.message;

/**
 * A page the teacher opens for the class.
 */
public class WebviewMessageEvent extends MessageEvent {
    public String url;

    public WebviewMessageEvent(long receiver, long sender, long position, String url) {
        // 32768 is the web page type. url comes from Message.url.
        super(receiver, sender, 32768L, position);
        this.url = url;
    }
}
