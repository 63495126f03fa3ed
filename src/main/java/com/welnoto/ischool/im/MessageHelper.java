/*
 * Builds the one-line preview text for a chat item, choosing a summary or a bracketed placeholder
 * based on the item's class and content type.
 */
package com.welnoto.ischool.im;

import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.model.ServiceChatMessage;
import com.welnoto.ischool.ubb.Ubb;

import java.io.Serializable;

public class MessageHelper {

    /**
     * 辅助工具，获取消息的摘要文本
     */
    public static String getImMessageText(Serializable item) {

        // This default is returned unchanged for null, for any class other than the two checked
        // below, and for a ChatMessage content type outside 0 to 3.
        String messageText = "[未知]";

        if (item instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) item;
            switch (message.contentType) {
                case 0:
                    // Type 0 is text, so Ubb reduces the raw message to a summary. Types 1 to 3
                    // use fixed placeholders.
                    String converTxt = Ubb.toSummaryString(message.msg);
                    messageText = converTxt;
                    break;
                case 1:
                    messageText = "[图片]";
                    break;
                case 2:
                    messageText = "[语音]";
                    break;
                case 3:
                    messageText = "[视频]";
                    break;

            }
        } else if (item instanceof ServiceChatMessage) {
            ServiceChatMessage message = (ServiceChatMessage) item;
            // Only the first entry's summary is used. A null or empty list gives an empty string,
            // not the unknown placeholder.
            if (message.messageList != null && message.messageList.size() > 0) {
                messageText = message.messageList.get(0).summary;

            } else {
                messageText = "";
            }
        }

        return messageText;
    }

}
