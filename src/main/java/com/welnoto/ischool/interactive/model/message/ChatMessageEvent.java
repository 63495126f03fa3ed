package com.welnoto.ischool.interactive.model.message;

import android.text.TextUtils;

import com.welnoto.ischool.ubb.Ubb;

import java.io.File;

/**
 * A chat line. contentType: 0 text, 1 image, 2 voice, 3 mixed text, 4 red packet. from is the
 * sender's id in the class (Metadata.from); the lines of the stream carry it, local echoes get
 * it from the list.
 */
public class ChatMessageEvent extends MessageEvent {
    public int contentType;
    public String url;
    public String filePath;
    public String avater;
    public String name;
    public String content;
    public String color;
    public String from;
    public int duration;
    public boolean isReaded;

    public ChatMessageEvent(long receiver, long sender, int contentType, String url, String filePath,
                            String avater, String name, String content, long position, String color) {
        // 64 is the chat type in MessageEventPoster.
        super(receiver, sender, 64L, position);
        this.contentType = contentType;
        this.url = url;
        this.filePath = filePath;
        this.avater = avater;
        this.name = name;
        this.content = content;
        this.color = color;
    }

    /**
     * A cache counts only when the path is set and the file still exists on disk.
     */
    public boolean hasLocalCache() {
        return !TextUtils.isEmpty(filePath) && new File(filePath).exists();
    }

    /**
     * An image or voice UBB ([img=url/], [audio=url,seconds/]) gives the type and the file's url,
     * a red packet UBB the red packet type; other text keeps the type it has. Empty content (an
     * echo of a file that could not be sent) keeps type and file.
     */
    public void setContentFromUbb(String ubb) {
        if (TextUtils.isEmpty(ubb)) {
            return;
        }
        // Both are parsed up front. An image match wins over audio.
        String image = Ubb.fromImageUbb(ubb);
        String audio = Ubb.fromAudioUbb(ubb);
        if (!TextUtils.isEmpty(image)) {
            contentType = 1;
            url = image;
        } else if (!TextUtils.isEmpty(audio)) {
            contentType = 2;
            // duration is set only when the value splits into exactly two parts, e.g. "x,12" gives
            // 12. Otherwise duration keeps its value. A non-numeric seconds part throws
            // NumberFormatException.
            String[] parts = audio.split(",");
            url = parts[0];
            if (parts.length == 2) {
                duration = Integer.parseInt(parts[1]);
            }
        } else if (Ubb.fromRedpackUbb(ubb).size() != 0) {
            contentType = 4;
        }
    }
}
