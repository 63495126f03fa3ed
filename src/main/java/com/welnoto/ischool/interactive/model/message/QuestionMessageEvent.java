package com.welnoto.ischool.interactive.model.message;

import com.welnoto.ischool.interactive.model.InteractiveOption;

import java.util.List;

/**
 * A question put to the class (style InteractiveModule.STYLE_RADIO), or its answer with each
 * option's result (STYLE_RADIO_ANSWER).
 */
public class QuestionMessageEvent extends MessageEvent {
    public String id;
    public String title;
    public int style;
    public List<InteractiveOption> options;

    public QuestionMessageEvent(long receiver, long sender, long position, String id, String title, int style,
                                List<InteractiveOption> options) {
        // 16384 is the question type. title is filled from Message.content.
        super(receiver, sender, 16384L, position);
        this.id = id;
        this.title = title;
        this.style = style;
        this.options = options;
    }
}
