/*
 * Sends chat text, image and voice messages from a chat screen or from any Context. The instance
 * methods first add the message to the on-screen list, then store it through UserDbService, upload
 * any attached file through AppService, and pass the message to sendMessage. The static variants
 * skip the list and the first store. For attachments each step starts in the previous step's
 * completion callback, so the order is store, upload, then send. sendMessage is the common end
 * point: it stores a message not yet saved with text and hands it to NettyPushService, or re-sends
 * only a stored copy whose local state is failed.
 */
package com.welnoto.ischool.im;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.welnoto.ischool.R;
import com.welnoto.ischool.adapter.ChatListAdapter;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.compresimage.BitmapCompresUtil;

import java.io.File;

public class SendMessageHelper {

    private static final String TAG = "Netty: " + SendMessageHelper.class.getSimpleName();

    /**
     * These three references tie the instance to one chat screen, so outgoing messages can be
     * shown in its list before any storage or network step finishes.
     */
    private ChatListAdapter mListAdapter;
    private ListView mChatListView;
    private Activity mActivity;

    /**
     * No null checks are made here; every instance method dereferences the adapter and list view,
     * so both must be non-null.
     */
    public SendMessageHelper(Activity activity, ListView listView, ChatListAdapter listAdapter) {
        mActivity = activity;
        mChatListView = listView;
        mListAdapter = listAdapter;
    }

    /**
     * 发送文本消息
     *
     * @param chatMessage 一条聊天消息
     */
    public void sendTextMessage(ChatMessage chatMessage) {
        // Adds straight to the adapter's public list and refreshes it, so the message appears at
        // once. A text message has nothing to upload, so storing and sending are both left to
        // sendMessage.
        mListAdapter.mChatMessages.add(chatMessage);
        mListAdapter.notifyDataSetChanged();
        mChatListView.setSelection(130);
        SendMessageHelper.sendMessage(mActivity, chatMessage);
    }

    /**
     * 发送图片消息
     *
     * @param chatMessage 要发送的ChatMessage
     */
    public void sendImageMessage(final ChatMessage chatMessage, Uri uri) {
        // A target file for the sender is created first. If that fails, the method stops with a
        // toast before anything is shown or stored. On successful compression the variable is
        // replaced by the compressed output file.
        File imageFile = LocalStorageHelper.createChatImageFile(chatMessage.from);
        if (imageFile == null) {
            Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
            return;
        }
        // This resolved original path, not the compressed copy, is what mediaContent.filePath
        // records below.
        String filePath = PhotoUtil.getImageUrlFromActivityResult(mActivity, uri);
        boolean success = false;
        String createFilePath = null;
        try {
            // Any Throwable from compressing, and also a null result, leaves success false. That
            // ends the method with the compress-failure toast, so nothing is listed, stored or
            // uploaded.
            BitmapCompresUtil mBitmapCompresUtil = new BitmapCompresUtil(mActivity);
            createFilePath = mBitmapCompresUtil.reSizeBitmap2File(filePath, mActivity);
            if (createFilePath != null) {
                success = true;
                imageFile = new File(createFilePath);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!success) {
            //压缩失败
            Toast.makeText(mActivity, ResourceHelper.getString(R.string.photo_compress_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        // content type 1: image
        final ChatMessage.MediaContent mediaContent = new ChatMessage.MediaContent();
        mediaContent.filePath = filePath;
        // The third argument stays false until an upload returns a url; only the success branch in
        // the upload callback passes true.
        chatMessage.setContent(mediaContent, 1, false);
        mListAdapter.mChatMessages.add(chatMessage);
        mListAdapter.notifyDataSetChanged();
        mChatListView.setSelection(130);

        Log.d(TAG, "ImageSize:" + imageFile.length());
        // the compressed image is uploaded
        final File uploadFile = imageFile;
        // With no current-user database instance, the image remains in the list but is never
        // stored, uploaded or sent.
        UserDbService userDbService =  UserDbService.getCurrentUserInstance();

        if(userDbService != null) {
            //先插入一条数据
            if (chatMessage instanceof PrivateChatMessage) {
                // The upload starts only inside the insert's completion callback, so the stored
                // row already exists when sendMessage later looks it up by sid.
                userDbService.insertUMSGAsync((PrivateChatMessage) chatMessage, true, false,
                        new AsyncCallbackWrapper<Void>() {
                            @Override
                            public void onComplete(Void info) {
                                // All outcomes end in sendMessage: an error, or a result with no
                                // data or an empty url, still sends the message, with only the
                                // local file path in its content.
                                AppService.getInstance().uploadAttachAsync(uploadFile, "im", "im",
                                        new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                                            @Override
                                            public void onError(ErrorInfo errorInfo) {
                                                chatMessage.setContent(mediaContent, 1, false);
                                                SendMessageHelper.sendMessage(mActivity, chatMessage);
                                            }

                                            @Override
                                            public void onComplete(ApiDataResult<UploadAttachResult> apiDataResult) {
                                                if ((apiDataResult == null) || (apiDataResult.data == null) || TextUtils.isEmpty(apiDataResult.data.url)) {
                                                    chatMessage.setContent(mediaContent, 1, false);
                                                    SendMessageHelper.sendMessage(mActivity, chatMessage);
                                                    return;
                                                }

                                                // Only a non-empty url from the server is copied
                                                // into the content and flips the third setContent
                                                // argument to true.
                                                mediaContent.url = apiDataResult.data.url;
                                                chatMessage.setContent(mediaContent, 1, true);
                                                SendMessageHelper.sendMessage(mActivity, chatMessage);
                                            }
                                        });
                            }
                        });
            } else if (chatMessage instanceof GroupChatMessage) {
                GroupChatMessage gMsg = (GroupChatMessage) chatMessage;
                userDbService.insertGMSGAsync(gMsg, true, false,
                        new AsyncCallbackWrapper<Void>() {
                            @Override
                            public void onComplete(Void info) {
                                AppService.getInstance().uploadAttachAsync(uploadFile, "im", "im",
                                        new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                                            @Override
                                            public void onError(ErrorInfo errorInfo) {
                                                chatMessage.setContent(mediaContent, 1, false);
                                                SendMessageHelper.sendMessage(mActivity, chatMessage);
                                            }

                                            @Override
                                            public void onComplete(ApiDataResult<UploadAttachResult> apiDataResult) {
                                                if ((apiDataResult == null) || (apiDataResult.data == null) || TextUtils.isEmpty(apiDataResult.data.url)) {
                                                    chatMessage.setContent(mediaContent, 1, false);
                                                    SendMessageHelper.sendMessage(mActivity, chatMessage);
                                                    return;
                                                }

                                                mediaContent.url = apiDataResult.data.url;
                                                chatMessage.setContent(mediaContent, 1, true);
                                                SendMessageHelper.sendMessage(mActivity, chatMessage);
                                            }
                                        });
                            }
                        });
            }
        }
    }

    /**
     * 发送图片消息
     *
     * @param chatMessage 要发送的ChatMessage
     */
    public static void sendImageMessage(final Context context, final ChatMessage chatMessage, String filePath) {
        // Unlike the instance overload, this one shows nothing in a list and does no insert before
        // the upload. Storing is left to sendMessage, which inserts when no stored copy with text
        // exists for the sid.
        File imageFile = LocalStorageHelper.createChatImageFile(chatMessage.from);
        if (imageFile == null) {
            Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean success = false;
        String createFilePath = null;
        try {
            // The casts to Activity sit inside the try. A Context that is not an Activity throws
            // ClassCastException here, which is caught and ends in the compression-failure toast.
            BitmapCompresUtil mBitmapCompresUtil = new BitmapCompresUtil((Activity) context);
            createFilePath = mBitmapCompresUtil.reSizeBitmap2File(filePath, (Activity) context);
            if (createFilePath != null) {
                success = true;
                imageFile = new File(createFilePath);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!success) {
            //压缩失败
            Toast.makeText(context, ResourceHelper.getString(R.string.photo_compress_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        // content type 1: image
        final ChatMessage.MediaContent mediaContent = new ChatMessage.MediaContent();
        mediaContent.filePath = filePath;
        chatMessage.setContent(mediaContent, 1, false);

        Log.d(TAG, "ImageSize:" + imageFile.length());
        // The upload begins immediately, with no prior insert. Each callback path calls
        // sendMessage exactly once, with or without a url.
        AppService.getInstance().uploadAttachAsync(imageFile, "im", "im",
                new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        chatMessage.setContent(mediaContent, 1, false);
                        SendMessageHelper.sendMessage(context, chatMessage);
                    }

                    @Override
                    public void onComplete(ApiDataResult<UploadAttachResult> apiDataResult) {
                        if ((apiDataResult == null) || (apiDataResult.data == null) || TextUtils.isEmpty(apiDataResult.data.url)) {
                            chatMessage.setContent(mediaContent, 1, false);
                            SendMessageHelper.sendMessage(context, chatMessage);
                            return;
                        }

                        mediaContent.url = apiDataResult.data.url;
                        chatMessage.setContent(mediaContent, 1, true);
                        SendMessageHelper.sendMessage(context, chatMessage);
                    }
                });
    }

    /**
     * 发送语音消息
     *
     * @param chatMessage 要发送的ChatMessage
     */
    public void sendVoiceMessage(ChatMessage chatMessage, File chatVoiceFile, int time) {
        // chatVoiceFile must be non-null, since getPath is read without a check. Unlike the static
        // overload, this method does not check that the file exists.
        final File voiceFile = chatVoiceFile;
        // content type 2: voice
        final ChatMessage.MediaContent mediaContent = new ChatMessage.MediaContent();
        mediaContent.filePath = voiceFile.getPath();
        mediaContent.duration = (int) time;
        chatMessage.setContent(mediaContent, 2, false);
        mListAdapter.mChatMessages.add(chatMessage);
        mListAdapter.notifyDataSetChanged();
        // The message is shown before storage, so it stays visible even when no current-user
        // database instance exists below.
        mChatListView.setSelection(130);

        UserDbService userDbService =  UserDbService.getCurrentUserInstance();

        if (userDbService != null) {
            final ChatMessage msg = chatMessage;
            if (chatMessage instanceof PrivateChatMessage) {
                //先插入一条数据
                userDbService.insertUMSGAsync((PrivateChatMessage) msg, true, false,
                        new AsyncCallbackWrapper<Void>() {
                            @Override
                            public void onComplete(Void info) {
                                // Voice uses the two-argument upload overload, while images pass
                                // "im" twice. As with images, failure still sends the message with
                                // only the local path.
                                AppService.getInstance().uploadAttachAsync(voiceFile, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                                            @Override
                                            public void onError(ErrorInfo errorInfo) {
                                                msg.setContent(mediaContent, 2, false);
                                                SendMessageHelper.sendMessage(mActivity, msg);
                                            }

                                            @Override
                                            public void onComplete(ApiDataResult<UploadAttachResult> apiDataResult) {
                                                if ((apiDataResult == null) || (apiDataResult.data == null) || TextUtils.isEmpty(apiDataResult.data.url)) {
                                                    msg.setContent(mediaContent, 2, false);
                                                    SendMessageHelper.sendMessage(mActivity, msg);
                                                    return;
                                                }

                                                // Only here is the content marked with true, after
                                                // the server returned a non-empty url.
                                                mediaContent.url = apiDataResult.data.url;
                                                msg.setContent(mediaContent, 2, true);
                                                SendMessageHelper.sendMessage(mActivity, msg);
                                            }
                                        });
                            }
                        });
            } else if (msg instanceof GroupChatMessage) {
                GroupChatMessage gMsg = (GroupChatMessage) msg;
                userDbService.insertGMSGAsync(gMsg, true, false,
                        new AsyncCallbackWrapper<Void>() {
                            @Override
                            public void onComplete(Void info) {
                                AppService.getInstance().uploadAttachAsync(voiceFile, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
                                            @Override
                                            public void onError(ErrorInfo errorInfo) {
                                                msg.setContent(mediaContent, 2, false);
                                                SendMessageHelper.sendMessage(mActivity, msg);
                                            }

                                            @Override
                                            public void onComplete(ApiDataResult<UploadAttachResult> apiDataResult) {
                                                if ((apiDataResult == null) || (apiDataResult.data == null) || TextUtils.isEmpty(apiDataResult.data.url)) {
                                                    msg.setContent(mediaContent, 2, false);
                                                    SendMessageHelper.sendMessage(mActivity, msg);
                                                    return;
                                                }

                                                mediaContent.url = apiDataResult.data.url;
                                                msg.setContent(mediaContent, 2, true);
                                                SendMessageHelper.sendMessage(mActivity, msg);
                                            }
                                        });
                            }
                        });
            }
        }
    }

    /**
     * 发送语音消息
     *
     * @param chatMessage 要发送的ChatMessage
     */
    public static void sendVoiceMessage(final Context context, final ChatMessage chatMessage, String voicePath, int time) {
        // Returns silently when the file is missing, so the caller gets no message content set,
        // nothing uploaded and nothing sent.
        File chatVoiceFile = new File(voicePath);
        if ((voicePath == null) || !chatVoiceFile.exists()) {
            return;
        }
        final File voiceFile = chatVoiceFile;
        // content type 2: voice
        final ChatMessage.MediaContent mediaContent = new ChatMessage.MediaContent();
        mediaContent.filePath = voiceFile.getPath();
        mediaContent.duration = (int) time;
        chatMessage.setContent(mediaContent, 2, false);

        final ChatMessage msg = chatMessage;
        // The upload starts straight away, as in the static image overload; storing happens inside
        // sendMessage.
        AppService.getInstance().uploadAttachAsync(voiceFile, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                msg.setContent(mediaContent, 2, false);
                SendMessageHelper.sendMessage(context, msg);
            }

            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> apiDataResult) {
                if ((apiDataResult == null) || (apiDataResult.data == null) || TextUtils.isEmpty(apiDataResult.data.url)) {
                    msg.setContent(mediaContent, 2, false);
                    SendMessageHelper.sendMessage(context, msg);
                    return;
                }

                mediaContent.url = apiDataResult.data.url;
                msg.setContent(mediaContent, 2, true);
                SendMessageHelper.sendMessage(context, msg);
            }
        });
    }

    /**
     * Requires a current-user UserDbService, because it is dereferenced here without a null check.
     * A message whose target is neither 1 nor 2 is ignored.
     */
    public static void sendMessage(final Context context, final ChatMessage chatMessage) {
        // target 1: private chat, 2: group chat
        if (chatMessage.target == 1) {
            // A stored copy counts as already saved only if its msg text is non-empty. Otherwise
            // the passed message is inserted, and it is sent only after the insert completes. For
            // example, a new sid finds no row, is inserted, then sent.
            ChatMessage msg = UserDbService.getCurrentUserInstance().getUMSGBySid(chatMessage.sid);
            if (msg == null || TextUtils.isEmpty(msg.msg)) {
                //先插入一条数据
                UserDbService.getCurrentUserInstance().insertUMSGAsync((PrivateChatMessage) chatMessage, true, false,
                        new AsyncCallbackWrapper<Void>() {
                            @Override
                            public void onComplete(Void info) {
                                Log.e(TAG, "Send message");
                                NettyPushService.send(context, chatMessage);
                            }
                        });
            } else {
                // resend a stored message whose local state is failed (2)
                if (msg.localStats == 2) {
                    // The stored copy, not the passed message, is re-sent, so changes made to
                    // chatMessage since it was stored are not sent. A stored message in any state
                    // other than 2 is neither stored again nor sent.
                    NettyPushService.send(context, msg);
                }
            }
        } else if (chatMessage.target == 2) {

            // Group messages are checked the same way, against the group table by sid.
            ChatMessage msg = UserDbService.getCurrentUserInstance().getGMSGBySid(chatMessage.sid);
            if (msg == null || TextUtils.isEmpty(msg.msg)) {
                // The group is looked up first so that it can be attached to the message before it
                // is stored. A null group ends the chain, and the message is neither stored nor
                // sent.
                AsyncCallbackWrapper groupCallback = new AsyncCallbackWrapper<ChatGroup>() {
                    @Override
                    public void onComplete(final ChatGroup chatGroup) {
                        if (chatGroup == null)
                            return;
                        ((GroupChatMessage) chatMessage).group = chatGroup;
                        //先插入一条数据
                        UserDbService.getCurrentUserInstance().insertGMSGAsync((GroupChatMessage) chatMessage, true, false,
                                new AsyncCallbackWrapper<Void>() {
                                    @Override
                                    public void onComplete(Void info) {
                                        NettyPushService.send(context, chatMessage);
                                    }
                                });
                    }
                };
                // chatMessage.to must hold the group id as decimal digits; text such as "12a"
                // makes Long.parseLong throw NumberFormatException before any lookup.
                ChatGroupManager.safeGetChatGroupByGidAsync(Long.parseLong(chatMessage.to), groupCallback);
            } else {
                // resend a stored message whose local state is failed (2)
                if (msg.localStats == 2) {
                    NettyPushService.send(context, msg);
                }
            }
        }
    }
}
