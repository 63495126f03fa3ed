package com.welnoto.ischool.event;

/**
 * A topic was posted; the circle tab with this tag (or every tab, for
 * CirclePagerFragment.CIRCLE_TAB_ALL_UPDATE) reloads.
 */
public class SendCircleEvent {
    /**
     * A single tab's tag, or CirclePagerFragment.CIRCLE_TAB_ALL_UPDATE for every tab.
     */
    private int circleTag;

    public SendCircleEvent(int circleTag) {
        this.circleTag = circleTag;
    }

    public int getCircleTag() {
        return circleTag;
    }
}
