/*
 * Translates a decoded class message into its typed event. toEvent switches on the message type
 * and copies receiver, sender and position into the event it builds, along with the fields that
 * type needs. post hands any non-null result to the default EventBus.
 */
package com.welnoto.ischool.interactive.model.message;

import com.welnoto.ischool.interactive.model.Message;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a message of the class's stream on the event bus as the event of its type:
 * 1 play, 2 pause, 4 stop, 8 seek, 16 red packet, 32 slide, 64 chat, 128 handwriting (base64),
 * 256 handwriting (API), 512 start, 1024 timer, 4096 slide video, 8192 slide video seek,
 * 16384 question, 32768 web page. Other types are not for this client and are dropped.
 */
public class MessageEventPoster {

    public static void post(Message message) {
        MessageEvent event = toEvent(message);
        // Types with no case give null and are not posted.
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    public static MessageEvent toEvent(Message m) {
        long receiver = m.receiver;
        long sender = m.sender;
        long position = m.position;
        // The long type is narrowed to int for the switch; every handled value, up to 32768, fits.
        switch ((int) m.type) {
            case 1:
                return new PlayMessageEvent(receiver, sender, position);
            case 2:
                return new PauseMessageEvent(receiver, sender, position);
            case 4:
                return new StopMessageEvent(receiver, sender, position);
            case 8:
                // pos is the seek target, separate from position on the timeline.
                return new SeekMessageEvent(receiver, sender, position, m.pos);
            case 16:
                return new RedpackMessageEvent(receiver, sender, position, m.rpId, m.dst, m.style);
            case 32:
                return new SlideMessageEvent(receiver, sender, position, m.src);
            case 64:
                // A chat starts as text (contentType 0) with empty url and file path; the
                // constructor takes no from, so it is set afterwards.
                ChatMessageEvent chat = new ChatMessageEvent(receiver, sender, 0, "", "",
                        m.avatar, m.name, m.content, position, m.color);
                chat.from = m.from;
                return chat;
            case 128:
                return new Handwriting64MessageEvent(receiver, sender, position, m.image);
            case 256:
                return new HandwritingUrlMessageEvent(receiver, sender, position, m.image_api);
            case 512:
                return new StartMessageEvent(receiver, sender, position, m.pos);
            case 1024:
                return new TimerMessageEvent(receiver, sender, position, m.pos);
            case 4096:
                return new SlideVideoMessageEvent(receiver, sender, position, m.vid, m.url);
            case 8192:
                return new SlideVideoSeekMessageEvent(receiver, sender, position, m.vid, m.pos);
            case 16384:
                // The question's title is taken from the message's content.
                return new QuestionMessageEvent(receiver, sender, position, m.qid, m.content, m.style, m.options);
            case 32768:
                return new WebviewMessageEvent(receiver, sender, position, m.url);
        }
        // Any other type, for example 2048, falls through to here.
        return null;
    }
}
