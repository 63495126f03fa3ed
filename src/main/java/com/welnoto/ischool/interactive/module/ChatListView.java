package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.activity.ImagesActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.interactive.model.message.SeekMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.ShowTitleBarEvent;
import com.welnoto.ischool.listener.OnInteractiveChatVoiceClickListener;
import com.welnoto.ischool.listener.TopicCopyListenter;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.net.volley.DataDownloader;
import com.welnoto.ischool.ubb.Ubb;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.util.richtext.RichTextMovementMethod;
import com.welnoto.ischool.view.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatListView extends ListView implements Module{

    public ModuleCore mModuleCore = null;

    private ActivityBase mActivity = null;
    private String mFrom = null;

    private ChatListAdapter mChatListAdapter;

    public ChatListView(Context context) {
        super(context);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        // mActivity must be set before the adapter is built in initModule(metadata), because the
        // adapter keeps it for its inflater, Glide calls and starting activities.
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(128L, metadata.message_filter);
        mFrom = metadata.from;
        mChatListAdapter = new ChatListAdapter<ChatMessageEvent>(mActivity, new ArrayList<ChatMessageEvent>(), this);
        this.setAdapter(mChatListAdapter);
        // Returns false so the list still scrolls and handles the touch after the listener is
        // forwarded and the title bar check is made.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != mTouchListener) {
                    mTouchListener.onTouch(v, event);
                }

                //触摸位置在屏幕上方1/5高度内时显示标题栏
                if (event.getRawY() < ScreenUtil.getScreenHeight(mActivity) / 5) {
                    EventBus.getDefault().post(new ShowTitleBarEvent());
                }

                return false;
            }
        });
        // Registered last, after the adapter exists, so no event handler runs against a null
        // adapter. destroyModule must be called to balance this registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule(){
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addChatMsg(ChatMessageEvent chatMessage) {
        if (null == mModuleCore)
            return;

        if (Filter.canProcess(chatMessage, mModuleCore)) {
            // Only messages whose from differs from the value given at init are added. A message
            // with an empty from passes this check and is then given mFrom, so getItemViewType
            // later lays it out as TYPE_SENDER, not TYPE_RECEIVER.
            if (!mFrom.equals(chatMessage.from)) {
                // 学生聊天消息from无值 从初始化传入
                if (TextUtils.isEmpty(chatMessage.from)) {
                    chatMessage.from = mFrom;
                }
                // 设置不同语言 内容解析
                chatMessage.setContentFromUbb(chatMessage.content);
                mChatListAdapter.mChatMessages.add(chatMessage);
                mChatListAdapter.notifyDataSetChanged();
                // setSelection takes an adapter position, so getBottom(), a pixel coordinate, is
                // used here as a position past the end; the adapter's own notifyDataSetChanged
                // already does the same jump to the bottom.
                setSelection(getBottom());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void seekChatMsg(SeekMessageEvent messageEvent) {
        if (null == mModuleCore)
            return;

        if (Filter.canProcess(messageEvent, mModuleCore)) {
            // Keeps only the messages up to and including the first whose position exceeds the
            // seek target. For example, with positions 10, 20, 30 and a target of 25, the list
            // becomes the first two. If no message exceeds the target, the list is left unchanged.
            for (int i = 0; i < mChatListAdapter.mChatMessages.size(); i ++) {
                ChatMessageEvent chatMessageEvent = (ChatMessageEvent) mChatListAdapter.mChatMessages.get(i);
                if (messageEvent.pos < chatMessageEvent.position) {
                    // The adapter list is replaced by a subList view of the old list, so later
                    // adds in addChatMsg go through that view.
                    mChatListAdapter.mChatMessages = mChatListAdapter.mChatMessages.subList(0, i);
                    mChatListAdapter.notifyDataSetChanged();
                    setSelection(getBottom());
                    break;
                }
            }
        }
    }

    private OnTouchListener mTouchListener;
    public void setTouchListener (View.OnTouchListener touchListener) {
        mTouchListener = touchListener;
    }

    /**
     * Always returns 0.
     */
    public static int getViewHeight() {
        return 0;
    }


    public class ChatListAdapter<T extends ChatMessageEvent> extends BaseAdapter{

        /**
         * 发送 type = 0  收到 type =1
         */
        public static final int TYPE_SENDER = 0;
        public static final int TYPE_RECEIVER = 1;

        private LayoutInflater mInflater;
        /**
         * This list is public and is mutated directly by ChatListView. Changes must be followed by
         * notifyDataSetChanged on the main thread.
         */
        public List<T> mChatMessages;
        private Viewholder viewholder;
        private ListView mListView;
        private Activity mActivity;
        private int screen_width = 0;
        private LoginUser loginUser;

        private boolean isfirst = false;

        public ChatListAdapter(Activity ctx, List<T> chatMessages, ListView listview) {

            mInflater = LayoutInflater.from(ctx);
            mChatMessages = chatMessages;
            mActivity = ctx;
            mListView = listview;

            // The current user is read once, when the adapter is built.
            loginUser= AppService.getInstance().getCurrentUser();

            // The screen width is cached here and used for voice bubble sizing. It is not
            // refreshed if the screen width changes later.
            screen_width = ScreenUtil.getScreenWidth(ctx);
            isfirst = true;
        }

        public int getCount() {
            return mChatMessages != null ? mChatMessages.size() : 0;
        }

        public Object getItem(int position) {
            return mChatMessages != null ? mChatMessages.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        public int getViewTypeCount() {
            // Five view types are declared, but getItemViewType only returns TYPE_SENDER or
            // TYPE_RECEIVER. Any value it returns must stay below this count.
            return 5;
        }

        public int getItemViewType(int position) {

            // A null entry is laid out as a sender row.
            if (mChatMessages.get(position) == null) {
                return TYPE_SENDER;
            }
            else {
                ChatMessageEvent chatMessage = mChatMessages.get(position);
                // 判断 from 是 服务器 学生
                if (mFrom.equals(chatMessage.from)) {
                    return TYPE_SENDER;
                } else {
                    return TYPE_RECEIVER;
                }
            }
        }

        /**
         * Every data change scrolls the attached list to its end, so new or truncated chats show
         * their latest row.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (mListView != null) {
                mListView.setSelection(mListView.getBottom());
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);
            // A recycled view is only reused for rows of the same view type, so the holder's views
            // always match the inflated layout.
            if (convertView == null) {
                viewholder = new Viewholder();
                switch (type) {
                    case TYPE_SENDER:
                        convertView = mInflater.inflate(R.layout.view_interactive_chat_message_sender, null);
                        break;
                    case TYPE_RECEIVER:
                        convertView = mInflater.inflate(R.layout.view_interactive_chat_message_receiver,  null);
                        break;
                    default:
                        return convertView;
                }
                viewholder.mChat_icon = (CircleImageView) convertView.findViewById(R.id.chat_icon);
                viewholder.mChat_name = (TextView) convertView.findViewById(R.id.chat_name);
                viewholder.mChat_message = (TextView) convertView.findViewById(R.id.chat_message);
                viewholder.mChat_image = (ImageView) convertView.findViewById(R.id.chat_image);
                viewholder.mChat_voice = (TextView) convertView.findViewById(R.id.chat_voice);
                viewholder.mChar_read = (TextView) convertView.findViewById(R.id.char_read);
                viewholder.mChar_voice_time = (TextView) convertView.findViewById(R.id.char_voice_time);
                viewholder.mRedpack_layout = (LinearLayout) convertView.findViewById(R.id.redpack_layout);
                viewholder.mRedpack_content = (TextView) convertView.findViewById(R.id.redpack_content);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            // Every field set below is written again on each bind, because recycled rows still
            // hold the text, listeners and visibility of an earlier message.
            final ChatMessageEvent chatMessage = mChatMessages.get(position);

            // 加载头像
            Glide.with((Activity) mActivity).load(chatMessage.avater).error(ResourceHelper.getDrawable(R.drawable.def_user_icon)).into(viewholder.mChat_icon);
            // 名字
            viewholder.mChat_name.setText(chatMessage.name);
            //复制(长按)点击事件
            viewholder.mChat_message.setOnLongClickListener(new TopicCopyListenter(mActivity, viewholder.mChat_message, chatMessage.content));

            // 根据message type 控制消息显示
            setShowChatStype(viewholder, chatMessage.contentType);
            // 显示消息
            showMessage(viewholder, chatMessage, position, mListView);

            return convertView;
        }

        /**
         * 根据 contentType 控制消息显示
         * @param viewholder
         * @param messageType
         */
        private void setShowChatStype(Viewholder viewholder, int messageType) {

            switch (messageType) {
                // type = 0 文本
                case 0:
                    viewholder.mChat_message.setVisibility(View.VISIBLE);
                    viewholder.mChat_image.setVisibility(View.GONE);
                    viewholder.mChat_voice.setVisibility(View.GONE);
                    viewholder.mChar_read.setVisibility(View.GONE);
                    viewholder.mChar_voice_time.setVisibility(View.GONE);
                    viewholder.mRedpack_layout.setVisibility(View.GONE);
                    break;
                // type = 1 图片
                case 1:
                    viewholder.mChat_message.setVisibility(View.GONE);
                    viewholder.mChat_image.setVisibility(View.VISIBLE);
                    viewholder.mChat_voice.setVisibility(View.GONE);
                    viewholder.mChar_read.setVisibility(View.GONE);
                    viewholder.mChar_voice_time.setVisibility(View.GONE);
                    viewholder.mRedpack_layout.setVisibility(View.GONE);
                    break;
                // type = 2 语音
                case 2:
                    viewholder.mChat_message.setVisibility(View.GONE);
                    viewholder.mChat_image.setVisibility(View.GONE);
                    viewholder.mChat_voice.setVisibility(View.VISIBLE);
                    viewholder.mChar_read.setVisibility(View.VISIBLE);
                    viewholder.mChar_voice_time.setVisibility(View.VISIBLE);
                    viewholder.mRedpack_layout.setVisibility(View.GONE);
                    break;
                // type = 3 混合
                case 3:
                    viewholder.mChat_message.setVisibility(View.VISIBLE);
                    viewholder.mChat_image.setVisibility(View.GONE);
                    viewholder.mChat_voice.setVisibility(View.GONE);
                    viewholder.mChar_read.setVisibility(View.GONE);
                    viewholder.mChar_voice_time.setVisibility(View.GONE);
                    viewholder.mRedpack_layout.setVisibility(View.GONE);
                    break;
                // type = 4 红包
                case 4:
                    viewholder.mChat_message.setVisibility(View.GONE);
                    viewholder.mChat_image.setVisibility(View.GONE);
                    viewholder.mChat_voice.setVisibility(View.GONE);
                    viewholder.mChar_read.setVisibility(View.GONE);
                    viewholder.mChar_voice_time.setVisibility(View.GONE);
                    viewholder.mRedpack_layout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        /**
         * 显示消息
         * @param viewholder
         * @param chatMessage
         */
        private void showMessage(final Viewholder viewholder, final ChatMessageEvent chatMessage, int postion, ListView listView){

            switch (chatMessage.contentType) {
                // type = 0 文本
                case 0:
                    viewholder.mChat_message.setMovementMethod(RichTextMovementMethod.getInstance());
                    Log.e("Walker", String.valueOf(chatMessage.color));
                    if (!TextUtils.isEmpty(chatMessage.color)) {
                        // Color.parseColor throws IllegalArgumentException on a string it cannot
                        // parse, such as one without a leading '#'.
                        viewholder.mChat_message.setTextColor(Color.parseColor(chatMessage.color));
                    }
                    viewholder.mChat_message.setText(Ubb.fromUbb(chatMessage.content));
                    break;
                // type = 1 图片
                case 1:
                    if (chatMessage.hasLocalCache()) {
                        String imagePath = chatMessage.filePath;
                        if (imagePath.startsWith("/")) {
                            imagePath = "file://" + imagePath;
                        }
                        Glide.with( (Activity) mActivity).load(imagePath).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                viewholder.mChat_image.setImageBitmap(resource);
                                // Only the first image that finishes loading in this adapter's
                                // lifetime scrolls to the bottom. Later loads leave the scroll
                                // position alone, so the view does not jump while the user reads.
                                if (isfirst) {
                                    mListView.setSelection(mListView.getBottom());
                                    isfirst = false;
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                viewholder.mChat_image.setImageDrawable(ResourceHelper.getDrawable(R.drawable.image_error));
                            }
                        });
                    }
                    else {
                        // With no local copy, the large image is downloaded into a new file. The
                        // path is recorded on the message only after the download finishes, so
                        // until then hasLocalCache and the click handler still fall back to the
                        // remote url.
                        final File file = LocalStorageHelper.createChatImageFile(chatMessage.from);
                        DataDownloader.downloadFileAsync(AttachHelper.getBigUrl(chatMessage.url), file, new AsyncCallbackWrapper<Void>(){
                            @Override
                            public void onComplete(Void v) {
                                chatMessage.filePath = file.getPath();
                                String imagePath = chatMessage.filePath;
                                if (imagePath.startsWith("/")) {
                                    imagePath = "file://" + imagePath;
                                }
                                Glide.with((Activity) mActivity).load(imagePath).asBitmap().into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource,GlideAnimation<? super Bitmap> glideAnimation) {
                                        // viewholder is captured, so if the row has since been
                                        // recycled, the bitmap lands in whichever message now owns
                                        // that holder.
                                        viewholder.mChat_image.setImageBitmap(resource);
                                        if (isfirst) {
                                            mListView.setSelection(mListView.getBottom());
                                            isfirst = false;
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                        viewholder.mChat_image.setImageDrawable(ResourceHelper.getDrawable(R.drawable.image_error));
                                    }
                                });
                                super.onComplete(v);
                            }
                        });
                    }

                    // 图片点击事件
                    viewholder.mChat_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, ImagesActivity.class);
                            ArrayList<String> images = new ArrayList<String>();

                            String path = chatMessage.filePath;
                            // The local file is preferred, and the remote url is used while no
                            // file path exists.
                            images.add((TextUtils.isEmpty(path) ? chatMessage.url : path));
                            intent.putStringArrayListExtra("extra_images", images);
                            intent.putExtra("image_index", 0);
                            mActivity.startActivity(intent);
                        }
                    });
                    break;
                // type = 2 音频
                case 2:
                    // The duration is shown as seconds followed by a double quote, e.g. 12".
                    viewholder.mChar_voice_time.setText(chatMessage.duration + "\"");
                    if (chatMessage.isReaded) {
                        viewholder.mChar_read.setVisibility(View.GONE);
                    }
                    else {
                        viewholder.mChar_read.setVisibility(View.VISIBLE);
                    }
                    ViewGroup.LayoutParams params = viewholder.mChat_voice.getLayoutParams();
                    // 最短时长为 1 - 3秒
                    if (chatMessage.duration <= 3) {
                        params.width = (int) (screen_width * 0.7) / 4;
                    }
                    else if(chatMessage.duration > 3){
                        double length = screen_width / 4 + (chatMessage.duration - 3) * UnitUtil.px2dip(3);
                        if (length > screen_width * 0.7) {
                            length = screen_width * 0.7;
                        }
                        params.width = (int) length;
                    }
                    viewholder.mChat_voice.setLayoutParams(params);
                    //语音点击事件
                    OnInteractiveChatVoiceClickListener l = new OnInteractiveChatVoiceClickListener(mActivity, chatMessage, listView, postion, this);
                    viewholder.mChat_voice.setOnClickListener(l);
                    break;
                // type = 3 混合（文本）
                case 3:
                    viewholder.mChat_message.setMovementMethod(RichTextMovementMethod.getInstance());
                    Log.e("Walker", String.valueOf(chatMessage.color));
                    if (!TextUtils.isEmpty(chatMessage.color)) {
                        viewholder.mChat_message.setTextColor(Color.parseColor(chatMessage.color));
                    }
                    viewholder.mChat_message.setText(Ubb.fromUbb(chatMessage.content));
                    break;
                // type = 4 红包
                case 4:
                    Map<String, String> map = Ubb.fromRedpackUbb(chatMessage.content);
                    // The red packet text is set only when the parsed map has entries, so an empty
                    // parse keeps whatever text the row showed before.
                    if (0 != map.size()) {
                        viewholder.mRedpack_content.setText(map.get("content"));
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * 获取指定位置的ListView的View
         * @param pos
         * @param listView
         * @return
         */
        public View getViewByPosition(int pos, ListView listView) {
            // A row that is on screen returns its attached child. For an off-screen row, a fresh
            // view is built with no convertView. It is not part of the list, so clicks on it do
            // not change any visible row.
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
            if (pos < firstListItemPosition || pos > lastListItemPosition) {
                return listView.getAdapter().getView(pos, null, listView);
            } else {
                final int childIndex = pos - firstListItemPosition;
                return listView.getChildAt(childIndex);
            }
        }

        /**
         * 播放下一条未读语音
         * @param curPos
         * @param listView
         */
        public void playNextUnreadVoice(int curPos, ListView listView) {
            // Scans forward from the row after curPos and starts only the first unread voice
            // message, by simulating a click on its bubble. Read voices and other content types
            // are skipped. Nothing happens if curPos is the last row.
            for (int i = curPos + 1; i < getCount(); i++) {
                ChatMessageEvent message = (ChatMessageEvent)getItem(i);
                // type = 2 音频
                if (message.contentType == 2) {
                    if (!message.isReaded) {
                        // play
                        Viewholder viewholderTemp = (Viewholder) getViewByPosition(i, listView).getTag();
                        viewholderTemp.mChat_voice.performClick();
                        break;
                    }
                }
            }
        }

        public class Viewholder{
            public CircleImageView mChat_icon;
            public TextView mChat_name;
            public TextView mChat_message;
            public ImageView mChat_image;
            public TextView mChat_voice;
            public TextView mChar_read;
            public TextView mChar_voice_time;
            public TextView mRedpack_content;
            public LinearLayout mRedpack_layout;
        }
    }
}
