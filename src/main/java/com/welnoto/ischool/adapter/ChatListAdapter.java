/*
 * Renders chat messages in a ListView, picking a sender or receiver layout by comparing each
 * message's from id with the logged-in user's uid. It then fills in text, image or voice content
 * according to contentType. getView keeps a row's child views in a Viewholder stored on the row's
 * tag. showMessage tags the image view with its message, so asynchronous image loads drop results
 * meant for a row that has since been reused. Sent messages in the failed state get a resend
 * handler, and playNextUnreadVoice finds the next unread voice row and clicks it. Every
 * notifyDataSetChanged also moves the list toward its end.
 */
package com.welnoto.ischool.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.MyHomePageActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.common.Convert;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.SendMessageHelper;
import com.welnoto.ischool.im.model.ChatMessage;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.listener.OnChatImageClickListenter;
import com.welnoto.ischool.listener.OnChatVoiceClickListenter;
import com.welnoto.ischool.listener.TopicCopyListenter;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ChatTimeHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.util.Utils;
import com.welnoto.ischool.util.richtext.RichTextMovementMethod;
import com.welnoto.ischool.view.CircleImageView;

import java.io.File;
import java.util.List;

/**
 * 聊天去适配器
 */
public class ChatListAdapter<T extends ChatMessage> extends BaseAdapter {
    /**
     * Shared with callers; getCount and getItem treat a null list as empty, but getView and
     * getItemViewType index into it directly.
     */
    public List<T> mChatMessages;
    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Read once in the constructor; the sender/receiver decision compares against this user's uid.
     */
    private LoginUser loginUser;
    public static final int TYPE_SENDER = 0;
    public static final int TYPE_RECEIVER = 1;
    private ListView mListView;
    /**
     * Screen width in pixels, used only to size voice bubbles in showMessage.
     */
    private int screen_width = 0;
    private boolean isfirst = false; // 初始加载为true
    /**
     * Holds the holder of the row bound most recently and is overwritten on each getView call; the
     * image callbacks capture the parameter passed to showMessage, not this field.
     */
    private Viewholder viewholder;

    /**
     * Child views of one inflated row, stored as the row's tag so a recycled row skips the
     * findViewById calls.
     */
    public static class Viewholder {
        public TextView mChar_system;
        public TextView mChar_system_time;
        public CircleImageView mChat_icon;
        public TextView mChat_name;
        public TextView mChat_message;
        public ImageView mChat_image;
        public ProgressBar mChat_progress;
        public TextView mChat_voice;
        public TextView mChar_send_error;
        public TextView mChar_read;
        public TextView mChar_voice_time;
        public TextView mChar_time;
        public LinearLayout mChat_timeBubble;

    }

    /**
     * isfirst starts true so that the first image to finish loading moves the list toward its end
     * once.
     */
    public ChatListAdapter(Activity activity, List<T> chatMessages, ListView listView) {
        mInflater = LayoutInflater.from(activity);
        mChatMessages = chatMessages;
        mActivity = activity;
        mListView = listView;
        loginUser = AppService.getInstance().getCurrentUser();
        screen_width = ScreenUtil.getScreenWidth(activity);
        isfirst = true;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * A null entry counts as sent by the current user; otherwise the from value, converted to a
     * long, is matched with the login uid, e.g. from 1024 and uid 1024 gives TYPE_SENDER.
     */
    @Override
    public int getItemViewType(int position) {
        if (mChatMessages.get(position) == null){
            return TYPE_SENDER;
        }
        if (Long.valueOf(mChatMessages.get(position).from).longValue() == loginUser.uid) {
            return TYPE_SENDER;
        }
        return TYPE_RECEIVER;
    }

    @Override
    public int getCount() {
        if (mChatMessages != null)
            return mChatMessages.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mChatMessages != null)
            return mChatMessages.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row: layout by view type, sender info, long-press copy, time, content visibility
     * by type, send state, content, then the time bubble.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        // A new row is inflated for the type of this position; a recycled row is taken as is,
        // since the ListView only passes back rows of the same view type.
        if (convertView == null) {
            viewholder = new Viewholder();
            switch (itemViewType) {
                case TYPE_SENDER:
                    convertView = mInflater.inflate(R.layout.view_chat_message_sender, null);
                    break;
                case TYPE_RECEIVER:
                    convertView = mInflater.inflate(R.layout.view_chat_message_receiver, null);
                    break;
                default:
                    return convertView;
            }
            viewholder.mChat_icon = (CircleImageView) convertView.findViewById(R.id.chat_icon);
            viewholder.mChat_name = (TextView) convertView.findViewById(R.id.chat_name);
            viewholder.mChat_message = (TextView) convertView.findViewById(R.id.chat_message);
            viewholder.mChat_image = (ImageView) convertView.findViewById(R.id.chat_image);
            viewholder.mChat_voice = (TextView) convertView.findViewById(R.id.chat_voice);
            viewholder.mChat_progress = (ProgressBar) convertView.findViewById(R.id.chat_progress);
            viewholder.mChar_send_error = (TextView) convertView.findViewById(R.id.char_send_error);
            viewholder.mChar_read = (TextView) convertView.findViewById(R.id.char_read);
            viewholder.mChar_voice_time = (TextView) convertView.findViewById(R.id.char_voice_time);
            viewholder.mChar_time = (TextView) convertView.findViewById(R.id.char_time);
            viewholder.mChat_timeBubble = (LinearLayout) convertView.findViewById(R.id.chat_timebubble);
            // The holder goes into the tag so the reuse branch below and getViewByPosition callers
            // can read it back.
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        final ChatMessage message = mChatMessages.get(position);// viewholder.fromUser属性可能为空
        final User user = message.fromUser;//发送者，可以是自己
        // The icon, name and profile click come from the sender, and are reset when it is unknown.
        if (user != null) {
            Glide.with(App.getAppContext())
                    .load(message.fromUser.icon)
                    .error(ResourceHelper.getDrawable(R.drawable.def_user_icon))
                    .into(viewholder.mChat_icon);

            // INVISIBLE rather than GONE hides the name in private chats while keeping its space
            // in the layout.
            if (message instanceof PrivateChatMessage) {
                viewholder.mChat_name.setVisibility(View.INVISIBLE);
            } else {
                viewholder.mChat_name.setVisibility(View.VISIBLE);
            }
            viewholder.mChat_name.setText(user.userName);
            // Tapping the avatar opens the sender's home page, passing the sender's uid.
            viewholder.mChat_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, MyHomePageActivity.class);
                    intent.putExtra("EXTRA_DATA_UID", user.uid);
                    mActivity.startActivity(intent);
                }
            });

        } else {
            // Clearing Glide on the reused icon cancels any pending load from the row's previous
            // message, so an earlier sender's picture cannot replace the default icon afterwards.
            Glide.clear(viewholder.mChat_icon);
            viewholder.mChat_icon.setImageDrawable(ResourceHelper.getDrawable(R.drawable.def_user_icon));
            viewholder.mChat_name.setText("");
            viewholder.mChat_icon.setOnClickListener(null);
        }
        // 长按复制
        viewholder.mChat_message.setOnLongClickListener(new TopicCopyListenter(mActivity, viewholder.mChat_message,
                message.msg));

        // 处理聊天时间
        viewholder.mChar_time.setText(Convert.toTime(message.ts * 1000L));

        // 根据内容类型设置不同显示交互
        setShowChatStype(viewholder, message.contentType);

        // Sender rows show their real local state; receiver rows are forced to state 1, which
        // hides both the progress bar and the error mark.
        switch (itemViewType) {
            case TYPE_SENDER:
                // 处理发送状态
                setSendState(viewholder, message.localStats);
                // The resend listener is attached only for state 2; on a reused row an older
                // listener may remain, but its error view is hidden unless the state is 2.
                if (message.localStats == 2) {
                    setResendListener(viewholder, message);
                }
                break;
            case TYPE_RECEIVER:
                setSendState(viewholder, 1);
                break;
        }
        // 显示消息
        showMessage(viewholder, message, position, mListView);
        // 显示时间气泡
        ChatTimeHelper.getTimeBubble((List<ChatMessage>) mChatMessages, mInflater, position,
                viewholder.mChat_timeBubble);
        // The returned row may be a recycled one whose views were all reset above for this
        // message.
        return convertView;
    }

    /**
     * Type 0 shows text, 1 the image and 2 the voice bar with its read mark and duration; any
     * other type leaves the visibility a recycled row already had.
     */
    private void setShowChatStype(Viewholder v, int type) {
        switch (type) {
            case 0:
                v.mChat_message.setVisibility(View.VISIBLE);
                v.mChat_image.setVisibility(View.GONE);
                v.mChat_voice.setVisibility(View.GONE);
                v.mChar_read.setVisibility(View.GONE);
                v.mChar_voice_time.setVisibility(View.GONE);
                break;
            case 1:
                v.mChat_message.setVisibility(View.GONE);
                v.mChat_image.setVisibility(View.VISIBLE);
                v.mChat_voice.setVisibility(View.GONE);
                v.mChar_read.setVisibility(View.GONE);
                v.mChar_voice_time.setVisibility(View.GONE);
                break;
            case 2:
                v.mChat_message.setVisibility(View.GONE);
                v.mChat_image.setVisibility(View.GONE);
                v.mChat_voice.setVisibility(View.VISIBLE);
                v.mChar_read.setVisibility(View.VISIBLE);
                v.mChar_voice_time.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 重发监听
     *
     * @param viewholder
     * @param message
     */
    public void setResendListener(Viewholder viewholder, final ChatMessage message) {
        // On tap the state goes to 0 before notifyDataSetChanged, so the redraw shows the progress
        // bar instead of the error mark. Media messages with an empty msg are resent from their
        // local file path (plus duration for voice); every other message goes through sendMessage.
        viewholder.mChar_send_error.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                message.localStats = 0;
                notifyDataSetChanged();
                // 判断是文字还是语音
                if (message.contentType != 0 && TextUtils.isEmpty(message.msg)) {
                    // 图片
                    if (message.contentType == 1)
                        SendMessageHelper.sendImageMessage(mActivity, message,
                                ((ChatMessage.MediaContent) message.getContent()).filePath);
                    else if (message.contentType == 2) {
                        // 语音
                        SendMessageHelper.sendVoiceMessage(mActivity, message,
                                ((ChatMessage.MediaContent) message.getContent()).filePath,
                                ((ChatMessage.MediaContent) message.getContent()).duration);
                    }
                } else {
                    SendMessageHelper.sendMessage(mActivity, message);
                }
            }
        });
    }

    /**
     * 发送状态
     *
     * @param viewholder
     * @param localStats
     */
    public void setSendState(Viewholder viewholder, int localStats) {
        // 0 means sending (progress shown), 1 sent (nothing shown), 2 failed (error mark shown);
        // other values leave both views as they were.
        switch (localStats) {
            case 0:
                viewholder.mChat_progress.setVisibility(View.VISIBLE);
                viewholder.mChar_send_error.setVisibility(View.GONE);
                break;
            case 1:
                viewholder.mChat_progress.setVisibility(View.GONE);
                viewholder.mChar_send_error.setVisibility(View.GONE);
                break;
            case 2:
                viewholder.mChat_progress.setVisibility(View.GONE);
                viewholder.mChar_send_error.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 不同类型聊天显示效果
     *
     * @param viewholder
     * @param chatMessage
     */
    private void showMessage(final Viewholder viewholder, final ChatMessage chatMessage, final int position,
                             final ListView listView) {
        // The message is stored under the image view's id so each load callback can check that the
        // view still shows this message before drawing.
        viewholder.mChat_image.setTag(R.id.chat_image, chatMessage);
        switch (chatMessage.contentType) {
            case 0:
                // The movement method lets spans produced from the UBB text react to touches.
                viewholder.mChat_message.setMovementMethod(RichTextMovementMethod.getInstance());
                viewholder.mChat_message.setText(Ubb.fromUbb((String) chatMessage.getContent()));
                break;
            case 1:
                final com.welnoto.ischool.im.model.ChatMessage.MediaContent mediaContent_image = (ChatMessage.MediaContent) chatMessage
                        .getContent();
                if (mediaContent_image.hasLocalCache()) {
                    String filePath = mediaContent_image.filePath;
                    if (filePath.startsWith("/")) {
                        filePath = "file://" + filePath;
                    }
                    Glide.with(mActivity).load(filePath).asBitmap().into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // If the row was reused for another message while loading, the bitmap
                            // is discarded.
                            if (viewholder.mChat_image.getTag(R.id.chat_image) != chatMessage) {
                                return;
                            }
                            BitmapDrawable bd = new BitmapDrawable(resource);
                            viewholder.mChat_image.setImageDrawable(bd);
                            // Only the first image to load, across the whole adapter, calls
                            // setSelection with the list's bottom edge; later images leave the
                            // scroll position alone.
                            if (isfirst) {
                                mListView.setSelection(mListView.getBottom());
                                isfirst = false;
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (viewholder.mChat_image.getTag(R.id.chat_image) != chatMessage) {
                                return;
                            }
                            viewholder.mChat_image.setImageDrawable(ResourceHelper.getDrawable(R.drawable.image_error));
                        }
                    });
                } else {
                    // Without a local copy the large-size URL is downloaded into a new chat image
                    // file created from the sender id; on completion the path is saved to the
                    // message and the database before the image is loaded.
                    final File file = LocalStorageHelper
                            .createChatImageFile(chatMessage.from);
                    DataDownloader.downloadFileAsync(AttachHelper.getBigUrl(mediaContent_image.url), file,
                            new AsyncCallbackWrapper<Void>() {
                                @Override
                                public void onComplete(Void result) {
                                    // 更新本地数据库
                                    mediaContent_image.filePath = file.getPath();
                                    chatMessage.setContent(mediaContent_image, 1, false);
                                    UserDbService.getCurrentUserInstance()
                                            .updateChatMessageContentReadedAsync(chatMessage, null);

                                    String filePath = mediaContent_image.filePath;
                                    if (filePath.startsWith("/")) {
                                        filePath = "file://" + filePath;
                                    }
                                    // The application context is used here because the download
                                    // callback can run after the activity has gone.
                                    Glide.with(Utils.getContext()).load(filePath).asBitmap().into(new SimpleTarget<Bitmap>() {

                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            if (viewholder.mChat_image.getTag(R.id.chat_image) != chatMessage) {
                                                return;
                                            }
                                            BitmapDrawable bd = new BitmapDrawable(resource);
                                            viewholder.mChat_image.setImageDrawable(bd);
                                            if (isfirst) {
                                                mListView.setSelection(mListView.getBottom());
                                                isfirst = false;
                                            }
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            if (viewholder.mChat_image.getTag(R.id.chat_image) != chatMessage) {
                                                return;
                                            }
                                            viewholder.mChat_image.setImageDrawable(ResourceHelper.getDrawable(R.drawable.image_error));
                                        }
                                    });

                                    super.onComplete(result);
                                }
                            });
                }
                // The image click handler is set on every image row, whether the picture came from
                // cache or is still downloading.
                viewholder.mChat_image.setOnClickListener(new OnChatImageClickListenter(mActivity, chatMessage));
                break;
            case 2:
                final com.welnoto.ischool.im.model.ChatMessage.MediaContent mediaContent_voice = (ChatMessage.MediaContent) chatMessage
                        .getContent();
                // The duration is shown with a trailing quote mark, e.g. 12 becomes 12".
                viewholder.mChar_voice_time.setText(mediaContent_voice.duration + "\"");

                if (chatMessage.isReaded) {
                    viewholder.mChar_read.setVisibility(View.GONE);
                } else {
                    viewholder.mChar_read.setVisibility(View.VISIBLE);
                }
                // 语音条宽度随时长增加，最宽为屏幕宽度的70%
                ViewGroup.LayoutParams voice_mParam = viewholder.mChat_voice.getLayoutParams();
                // For 3 seconds or less the width is 70% of the screen divided by four, e.g. 1080
                // px gives 756 / 4 = 189 px. Longer clips start from a quarter of the screen and
                // grow by px2dip(3) per extra second, capped at 756 px.
                int voice_width = (int) (screen_width * 0.7);
                if (mediaContent_voice.duration <= 3) {
                    voice_width = voice_width / 4;
                } else if (mediaContent_voice.duration > 3) {
                    voice_width = (int) (screen_width / 4 + (mediaContent_voice.duration - 3) * UnitUtil.px2dip(3));
                    if (voice_width > screen_width * 0.7) {
                        voice_width = (int) (screen_width * 0.7);
                    }
                }
                voice_mParam.width = voice_width;
                viewholder.mChat_voice.setLayoutParams(voice_mParam);

                // The listener receives the list, the position and this adapter, so playback code
                // can reach back into the adapter for this row.
                viewholder.mChat_voice.setOnClickListener(new OnChatVoiceClickListenter(mActivity, chatMessage,
                        listView, position, ChatListAdapter.this));
                break;
            default:
                break;
        }
    }

    /**
     * Positions on screen return the live child, e.g. first visible 10 with 5 children covers 10
     * to 14, so position 12 is child 2. Other positions get a freshly built row that is not
     * attached to the list.
     */
    public View getViewByPosition(int pos, ListView listView) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Scans forward from the next position and skips non-voice messages. It stops at the first
     * voice message: if that message is unread, its voice view is clicked; if it is already read,
     * nothing plays. For example, from position 3 with a text at 4 and a read voice at 5, the scan
     * ends at 5 without playing.
     */
    public void playNextUnreadVoice(int position, ListView listView) {
        for (int i = position + 1; i < getCount(); i++) {
            ChatMessage msg = (ChatMessage) getItem(i);
            // 跳过非语音聊天信息
            if (msg.contentType != 2) {
                continue;
            }

            // 当前聊天信息是否已读
            if (!msg.isReaded) {
                View nextView = getViewByPosition(i, listView);
                // The tag read here is the Viewholder set in getView, for both live and freshly
                // built rows.
                Viewholder nextholder = (Viewholder) nextView.getTag();
                nextholder.mChat_voice.performClick();
            }

            break;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh, including the one the resend handler triggers, also calls setSelection
        // with the list's bottom edge.
        super.notifyDataSetChanged();
        if (mListView != null)
            mListView.setSelection(mListView.getBottom());
    }
}
