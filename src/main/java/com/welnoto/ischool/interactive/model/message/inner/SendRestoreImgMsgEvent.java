package com.welnoto.ischool.interactive.model.message.inner;

/**
 * The player is back at mPosition: an image picked before the screen was recreated can be sent.
 */
public class SendRestoreImgMsgEvent {
    /**
     * The player's position in milliseconds, as passed to MediaPlayer.seekTo.
     */
    public long mPosition;

    public SendRestoreImgMsgEvent(long position) {
        mPosition = position;
    }
}
