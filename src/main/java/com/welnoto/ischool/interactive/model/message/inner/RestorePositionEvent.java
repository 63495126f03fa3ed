package com.welnoto.ischool.interactive.model.message.inner;

/**
 * The playback position to go back to after the screen was recreated.
 */
public class RestorePositionEvent {
    public long mPosition;

    /**
     * The position is kept as given, with no range check.
     */
    public RestorePositionEvent(long position) {
        mPosition = position;
    }
}
