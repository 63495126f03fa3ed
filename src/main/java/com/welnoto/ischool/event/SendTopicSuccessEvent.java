package com.welnoto.ischool.event;

/**
 * A topic was posted; the circle pager turns to the page of this type.
 */
public class SendTopicSuccessEvent {
    /**
     * Picks the circle pager page that becomes current after posting.
     */
    private int circleType;

    public SendTopicSuccessEvent(int circleType) {
        this.circleType = circleType;
    }

    public int getCircleType() {
        return circleType;
    }
}
