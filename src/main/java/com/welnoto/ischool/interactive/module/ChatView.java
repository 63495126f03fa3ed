/*
 * Provides the chat input bar of an interactive session, which switches between a text field and a
 * hold-to-talk voice button and offers an attachment panel for gallery or camera photos. Text,
 * voice and image messages end in the same way: the content, wrapped in a JSON object with
 * version, content and from, is sent through AppService.uploadChatAsync to mUploadUrl, and a
 * ChatMessageEvent is posted on EventBus so the local chat list shows the message. Voice and image
 * files are first uploaded with uploadAttachAsync, and only a returned URL is sent as chat
 * content. initModule must run before use, because it stores the activity, the sender details and
 * the upload URL and registers this view on EventBus. destroyModule unregisters it. Timer events
 * keep mPos current, and mPos timestamps outgoing messages.
 */
package com.welnoto.ischool.interactive.module;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.api.UploadAttachResult;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.ChatMessageEvent;
import com.welnoto.ischool.interactive.model.message.TimerMessageEvent;
import com.welnoto.ischool.interactive.model.message.inner.HideAttachEvent;
import com.welnoto.ischool.interactive.model.message.inner.ShowAttachEvent;
import com.welnoto.ischool.media.AmrRecorder;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.RedpackMetadata;
import com.welnoto.ischool.util.LocalStorageHelper;
import com.welnoto.ischool.util.PhotoUtil;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.UnitUtil;
import com.welnoto.ischool.util.compresimage.BitmapCompresUtil;
import com.welnoto.ischool.view.IconTextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatView extends RelativeLayout implements View.OnClickListener, Module {
    public String mUname;
    public String mAvatar;
    public EditText mInput_edittext;
    private IconTextView mSend_btn, mAttach_btn, mLeft_btn, mImage_btn, mCapture_btn, mRedpack_btn;
    private TextView mInput_editvoice;
    private LinearLayout mRedpack_layout, mAttach_layout;
    private Context mContext;
    private SendVoiceListenter sendVoiceListenter;
    /**
     * Set by ACTION_CANCEL and by onMove, and reset on each ACTION_DOWN. The recorder's onComplete
     * reads it to decide whether to discard the recording.
     */
    private boolean mCancelVoice;
    public ModuleCore mModuleCore = null;
    private ActivityBase mActivity = null;
    private ScrollView mScrollView = null;
    public String mUploadUrl = "";
    /**
     * Holds one of the STATE_ values; changeState only restyles the voice button when this
     * actually changes.
     */
    private int mCurState = STATE_NORMAL;
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;
    private static final int STYLE_VOICE = 1;
    private static final int STYLE_TEXT = 2;
    /**
     * Compared with MotionEvent.getY, so the unit is pixels, not dp.
     */
    private static final int DISTANCE_Y_CANCEL = 50;
    /**
     * Last position received from TimerMessageEvent. It stays 0 until the first event arrives and
     * stamps every outgoing message.
     */
    private long mPos = 0;
    /**
     * Records whether the text field or the voice button is showing; left_btn toggles between the
     * two.
     */
    private int editStyle = STYLE_TEXT;
    public String mFrom;
    public RedpackMetadata mRedpack;
    /**
     * Read once when the view is constructed; its uid names the chat audio and image files.
     */
    LoginUser loginUser = AppService.getInstance().getCurrentUser();
    /**
     * Non-null only between a press that started recording and the following release or cancel.
     */
    AmrRecorder amrRecorder = null;
    /**
     * Camera output URI, stored by chooseCap or setTempUri and read by sendImageMsg.
     */
    private Uri mTempuri;
    /**
     * Popup callbacks supplied by the host. Every call site checks for null, so a host may leave
     * this unset and recording still works without popups.
     */
    public interface SendVoiceListenter{
        void showRecordingPopup();
        void updateVoiceLevel(int volume);
        void showWantToCancelPopup();
        void showTooShortPopup();
        void hidePopup();
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public ChatView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    /**
     * Inflates with no parent, so the layout root's layout_ attributes from XML are not applied,
     * and then adds the result as this layout's only child.
     */
    private void initView() {

        View view;
            view = LayoutInflater.from(mContext).inflate(R.layout.view_chat_input_interactive, null);


        bindViews(view);

        addView(view);
    }

    private void bindViews(View view) {
        mLeft_btn = (IconTextView) view.findViewById(R.id.left_btn);
        mInput_edittext = (EditText) view.findViewById(R.id.input_edittext);
        mInput_editvoice = (TextView) view.findViewById(R.id.input_editvoice);
        mAttach_btn = (IconTextView) view.findViewById(R.id.attach_btn);
        mSend_btn = (IconTextView) view.findViewById(R.id.send_btn);
        mAttach_layout = (LinearLayout) view.findViewById(R.id.attach_layout);
        mImage_btn = (IconTextView) view.findViewById(R.id.image_btn);
        mCapture_btn = (IconTextView) view.findViewById(R.id.capture_btn);
        mRedpack_btn = (IconTextView) view.findViewById(R.id.redpack_btn);
        mRedpack_layout = (LinearLayout) view.findViewById(R.id.redpack_layout);
        mInput_editvoice.setOnClickListener(this);
        mLeft_btn.setOnClickListener(this);
        mAttach_btn.setOnClickListener(this);
        mSend_btn.setOnClickListener(this);
        mImage_btn.setOnClickListener(this);
        mCapture_btn.setOnClickListener(this);
        mRedpack_btn.setOnClickListener(this);
        // INVISIBLE rather than GONE, so the button still takes up its space and the other buttons
        // in the row keep their positions.
        mRedpack_btn.setVisibility(INVISIBLE);
        mInput_editvoice.setOnTouchListener(new VoictTouchListenter());
        TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Send action sends, but true is returned for every action, so the
                // editor's default handling never runs for any of them.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendTextMsg();
                    // Cleared after sendTextMsg has read the text. Clearing also fires
                    // afterTextChanged, which swaps the send button back to the attach button.
                    mInput_edittext.setText("");
                    InputMethodManager manager = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
                    manager.hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0);
                }
                return true;
            }
        };
        mInput_edittext.setOnEditorActionListener(editorListener);
        mInput_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send and attach buttons share one slot. Empty text shows attach. Any
                // character, even whitespace alone, shows send, although sendTextMsg later ignores
                // whitespace-only text.
                if (TextUtils.isEmpty(mInput_edittext.getText().toString())) {
                    mSend_btn.setVisibility(GONE);
                    mAttach_btn.setVisibility(VISIBLE);
                } else {
                    mAttach_btn.setVisibility(GONE);
                    mSend_btn.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * Treats the keyboard as open when the root view's bottom lies more than 100 dp below the
     * visible window frame. For example, at density 3.0 the threshold is 300 px, so a 700 px gap
     * returns true and a 250 px gap returns false.
     */
    private boolean keyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm;
        switch (v.getId()) {
            case R.id.left_btn:
                // Any tap on the left button closes the attachment panel first, whichever mode it
                // switches to.
                if(mAttach_layout != null){
                    mAttach_layout.setVisibility(GONE);
                }
                switch (editStyle) {
                    case STYLE_VOICE:
                        editStyle = STYLE_TEXT;
                        mInput_edittext.setVisibility(VISIBLE);
                        mInput_editvoice.setVisibility(GONE);
                        mLeft_btn.setText(ResourceHelper.getString(R.string.icon_voicemessage));
                        mInput_edittext.requestFocus();
                        // The keyboard is requested 200 ms later on the Timer's own thread, which
                        // gives the EditText that has just become visible time to take focus
                        // first.
                        Timer timer=new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                InputMethodManager inputManager = (InputMethodManager) mInput_edittext.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(mInput_edittext, 0);
                            }
                        };
                        timer.schedule(task, 200);
                        break;
                    case STYLE_TEXT:
                        // Hides the keyboard before swapping the views, so it does not stay open
                        // over the voice button.
                        imm = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
                        imm.hideSoftInputFromWindow(
                                mInput_edittext.getWindowToken(), 0);
                        editStyle = STYLE_VOICE;
                        mInput_edittext.setVisibility(GONE);
                        mInput_editvoice.setVisibility(VISIBLE);
                        mLeft_btn.setText(ResourceHelper.getString(R.string.icon_keyboard));
                        break;
                    default:
                        break;
                }
                break;
            case R.id.send_btn:
                sendTextMsg();
                mInput_edittext.setText("");
                imm = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0);
                break;
            case R.id.attach_btn:
                // From voice mode this only returns to the text field without opening the
                // keyboard. From text mode it hides the keyboard so the panel is not covered.
                if (editStyle == STYLE_VOICE) {
                    editStyle = STYLE_TEXT;
                    mInput_edittext.setVisibility(VISIBLE);
                    mInput_editvoice.setVisibility(GONE);
                    mLeft_btn.setText("\ue926");
                } else if (editStyle == STYLE_TEXT) {
                    imm = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(
                            mInput_edittext.getWindowToken(), 0);
                }
                // ShowAttachEvent is posted only when the panel actually opens. A tap while the
                // panel is open does nothing; the panel closes through the left button or a
                // HideAttachEvent.
                if (mAttach_layout.getVisibility() == GONE) {
                    mAttach_layout.setVisibility(VISIBLE);
                    EventBus.getDefault().post(new ShowAttachEvent());
                }

                break;
            case R.id.image_btn:
                // If permission is missing, the request goes out with code 3, and the result
                // reaches mActivity's permission-result callback; the gallery is not opened here.
                // mActivity comes only from initModule(ActivityBase, Metadata).
                if(ContextCompat.checkSelfPermission( mActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(mActivity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                }else {
                    choosePic();
                }
                break;
            case R.id.capture_btn:
                // The camera path checks storage first (code 1) and then the camera (code 2), one
                // request per tap. With both permissions missing, the user may need to tap twice
                // before chooseCap runs.
                if(ContextCompat.checkSelfPermission( mActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(mActivity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }else if(ContextCompat.checkSelfPermission( mActivity,
                        Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(mActivity, new String[]{
                            Manifest.permission.CAMERA}, 2);
                }else {
                    chooseCap();
                }
                break;
            default:
                break;
        }
    }


    /**
     * x and y are relative to the voice button. Horizontally there is no slack. Vertically there
     * is 50 px on each side, so for a 40 px tall button y = -60 or y = 95 cancels, while y = -50
     * or y = 90 does not.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > mInput_editvoice.getWidth()) {
            return true;
        }
        if (y < -DISTANCE_Y_CANCEL || y > mInput_editvoice.getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }
        return false;
    }
    private class VoictTouchListenter implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Stops an enclosing ScrollView from taking the hold-and-drag as a scroll, which would
            // otherwise send ACTION_CANCEL and end the recording.
            if (mScrollView != null) {
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
            switch (action) {
				case MotionEvent.ACTION_DOWN:
					changeState(STATE_RECORDING);
					onClickDown(v);
					break;

				case MotionEvent.ACTION_MOVE:
					if (wantToCancel(x, y)) {
						changeState(STATE_WANT_TO_CANCEL);
						onMove(v,true);
					} else {
						changeState(STATE_RECORDING);
						onMove(v,false);
					}
					break;

				case MotionEvent.ACTION_UP:
					changeState(STATE_NORMAL);
					onClickUp(v);
					break;

				case MotionEvent.ACTION_CANCEL:
					// A system cancel counts as a user cancel: the recording is stopped and
					// onComplete then deletes the file without sending it.
					mCancelVoice = true;
					changeState(STATE_NORMAL);
					onClickUp(v);
					break;
            }
            // Returning false lets the TextView go on handling the event itself after this
            // listener.
            return false;
        }
    }
    /**
     * Called with false during the one-second lockout after a too-short recording; mHandler turns
     * the button back on.
     */
    public void enableVoiceButton(boolean enable) {
        mInput_editvoice.setEnabled(enable);
        mInput_editvoice.setClickable(enable);
        if (enable) {
            mInput_editvoice.setBackgroundResource(R.drawable.btn_recorder_normal);
        } else {
            mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
        }
    }
    /**
     * Repeated ACTION_MOVE events with the same state do nothing. RECORDING and WANT_TO_CANCEL
     * share the same background and text, so the popup listener is what shows the difference.
     */
    private void changeState(int state) {
        if (mCurState != state) {
            mCurState = state;
            switch (state) {
				case STATE_NORMAL:
					mInput_editvoice.setBackgroundResource(R.drawable.btn_recorder_normal);
					mInput_editvoice.setText(R.string.chat_click);
					break;
				case STATE_RECORDING:
					mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
					mInput_editvoice.setText(R.string.chat_voice_finish);
					break;
				case STATE_WANT_TO_CANCEL:
					mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
					mInput_editvoice.setText(R.string.chat_voice_finish);
					break;
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. Any message
     * it receives re-enables the voice button and hides the popup.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            enableVoiceButton(true);
            if (sendVoiceListenter != null) {
                sendVoiceListenter.hidePopup();
            }
        }
    };
    /**
     * The file of the current or latest recording. Each successful press replaces it, and
     * deleteAudioFile sets it back to null.
     */
    File audioFile;

    /**
     * Stopping the recorder leads to its onComplete callback, where sending or discarding is
     * decided. Nulling the field makes a second release or cancel only hide the popup.
     */
    private void onClickUp(View v) {

        if (sendVoiceListenter != null) {
            sendVoiceListenter.hidePopup();
        }

        if (amrRecorder != null) {
            amrRecorder.stopRecord();
            amrRecorder = null;
        }
    }

    private void onClickDown(View v) {
        // Each new press starts out as not cancelled, whatever the previous gesture ended with.
        mCancelVoice = false;


        // Without microphone permission the request goes out with code 0 and nothing is recorded.
        // amrRecorder stays null, so the release that follows only hides the popup.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED) {



            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            return;
        }
        audioFile = LocalStorageHelper.createChatAudioFile(loginUser.uid);

        if (audioFile == null) {
            Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
            return;
        }


        amrRecorder = new AmrRecorder();
        amrRecorder.startRecord(audioFile.getPath(), 60);
        amrRecorder.setRecorderListener(new AmrRecorder.RecorderListener() {

            // Music stream volume saved in onStart before muting it, and put back in onComplete.
            int mCurrentVolume = 0;
            @Override
            public void onDurationChanged(int durtaion) {

            }

            @Override
            public void onStart() {
                if (sendVoiceListenter != null) {
                    sendVoiceListenter.showRecordingPopup();
                    AudioManager mAudiomanage = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    mCurrentVolume = mAudiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }
            }

            @Override
            public void onVolumeLevelChanged(int level) {
                if (sendVoiceListenter != null) {
                    sendVoiceListenter.updateVoiceLevel(level);
                }
            }

            @Override
            public void onComplete(int durtaion) {
                AudioManager mAudiomanage = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                mAudiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);

                // A recording of duration 1 or less that was not cancelled counts as too short.
                // The button is disabled, the too-short popup shows, the file is deleted, and 1000
                // ms later mHandler re-enables the button. A cancelled recording of any length
                // skips the popup and is only deleted.
                if (durtaion <= 1 && !mCancelVoice) {
                    enableVoiceButton(false);
                    if (sendVoiceListenter != null) {
                        sendVoiceListenter.showTooShortPopup();
                    }
                    deleteAudioFile();
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    if (sendVoiceListenter != null) {
                        sendVoiceListenter.hidePopup();
                    }

                    if (mCancelVoice) {
                        deleteAudioFile();
                    } else {
                        sendVoiceMsg(durtaion);
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (sendVoiceListenter != null) {
                    sendVoiceListenter.hidePopup();
                }
            }
        });
    }

    /**
     * Runs on every ACTION_MOVE, so the flag and popup follow the finger's latest position;
     * sliding back inside the bounds undoes a pending cancel.
     */
    private void onMove(View v,boolean iscancel) {

		if(iscancel){
			mCancelVoice = true;
			if (sendVoiceListenter != null) {
				sendVoiceListenter.showWantToCancelPopup();
			}
		}else {
			mCancelVoice = false;
			if (sendVoiceListenter != null) {
				sendVoiceListenter.showRecordingPopup();
			}
		}

    }

    public void setSendVoiceListenter(SendVoiceListenter sendVoiceListenter) {
        this.sendVoiceListenter = sendVoiceListenter;
    }

    /**
     * Errors from deleting are ignored, and the field is cleared either way, so a later call does
     * nothing.
     */
    private void deleteAudioFile() {
        try {
            if (audioFile != null && audioFile.exists()) {
                audioFile.delete();
            }
        } catch (Exception ex) {

        }

        audioFile = null;
    }

    @Override
    public void initModule(ActivityBase activity, Metadata message) {
        this.mActivity = activity;
        initModule(message);
    }

    @Override
    public void initModule(Metadata message) {
        // Uses the same 256L value that the locally posted ChatMessageEvents carry, together with
        // the metadata's message filter.
        mModuleCore = new ModuleCore(256L, message.message_filter);
        this.mFrom = message.from;
        this.mUname = message.uname;
        this.mAvatar = message.avatar;
        this.mUploadUrl = message.dst;
        this.mRedpack = message.redpacket;
        // The red-packet row is hidden when the metadata carries no red packet or an empty one.
        if((mRedpack == null || mRedpack.isEmpty()) && mRedpack_layout != null){
            mRedpack_layout.setVisibility(GONE);
        };
        // Registration here must be balanced by destroyModule; until then, timer and hide-attach
        // events keep reaching this view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {

         EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; it only refreshes the timestamp for later messages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimer(TimerMessageEvent event) {
        this.mPos = event.pos;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideAttachLayout(HideAttachEvent event) {
        if (mAttach_layout != null) {
            mAttach_layout.setVisibility(GONE);
        }
    }

    /**
     * Fixed bar height of 46 dp converted to pixels; because it is static, it needs no instance.
     */
    public static int getViewHeight() {
            return UnitUtil.dip2px(46);
    }

    private void sendTextMsg() {
        String mContent = mInput_edittext.getText().toString();
        // Empty text and whitespace-only text send nothing. Any other text is sent exactly as
        // typed, without trimming.
        if (!TextUtils.isEmpty(mContent)) {
            if (!TextUtils.isEmpty(mContent.trim())) {
                final String avatar = mAvatar;
                final String name = mUname;
                final long ts = mPos;
                JSONObject extensions = new JSONObject();
                try {
                    extensions.put("version", 1);
                    extensions.put("content", mContent);
                    extensions.put("from", mFrom);
                } catch (JSONException ex) {

                }
                // The chat upload has no callback, and the local echo below is posted right away,
                // so the message appears locally whatever the server result.
                AppService.getInstance().uploadChatAsync(mUploadUrl, mPos, extensions.toString(), null);
                // Local echo with contentType 0 for text, already marked as read, and the fixed
                // colour #4d4d4d.
                ChatMessageEvent event = new ChatMessageEvent(-1L, 256L,
                        0, "", "",
                        avatar, name, mContent, mPos, "#4d4d4d");
                event.isReaded = true;
                event.contentType = 0;
                EventBus.getDefault().post(event);
            }

        }
    }

    /**
     * The upload is asynchronous. The callbacks use the file captured when the upload started, so
     * a new recording made in the meantime, or a delete that clears the field, does not change
     * which file they see.
     */
    private void sendVoiceMsg(final int duration) {
        final String avatar = mAvatar;
        final String name = mUname;
        final long ts = mPos;
        final File voiceFile = audioFile;
        AppService.getInstance().uploadAttachAsync(voiceFile, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> result) {
                // On a null result, missing data or empty URL, a local voice event is still posted
                // with empty content and the local file path, but nothing is sent to the chat
                // endpoint.
                if (result == null || result.data == null ||TextUtils.isEmpty(result.data.url)) {
                    ChatMessageEvent event = new ChatMessageEvent(-1L, 256L,
                            0, "", "",
                            avatar, name, "", ts, "#4d4d4d");
                    event.duration = duration;
                    event.filePath = voiceFile.getPath();
                    event.isReaded = true;
                    event.contentType = 2;
                    EventBus.getDefault().post(event);
                    return;
                }

                // For example, URL U and duration 4 give "[audio=U,4/]", which is what the chat
                // upload and the local event carry.
                String content = getVoiceContent(result.data.url, duration);
                JSONObject extensions = new JSONObject();
                try {
                    extensions.put("version", 1);
                    extensions.put("content", content);
                    extensions.put("from", mFrom);
                } catch (JSONException ex) {

                }
                AppService.getInstance().uploadChatAsync(mUploadUrl, mPos, extensions.toString(), null);
                ChatMessageEvent event = new ChatMessageEvent(-1L, 256L,
                        0, "", "",
                        avatar, name, content, ts, "#4d4d4d");
                event.duration = duration;
                event.filePath = voiceFile.getPath();
                event.url = result.data.url;
                event.isReaded = true;
                event.contentType = 2;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onError(ErrorInfo error) {
                // A failed upload posts the same empty-content local event as a missing URL does.
                ChatMessageEvent event = new ChatMessageEvent(-1L, 256L,
                        0, "", "",
                        avatar, name, "", ts, "#4d4d4d");
                event.duration = duration;
                event.filePath = voiceFile.getPath();
                event.isReaded = true;
                event.contentType = 2;
                EventBus.getDefault().post(event);
            }
        });
    }
    public void sendImageMsg() {
        sendImageMsg(this.mPos);
    }
    /**
     * Runs after the gallery or camera returns. The image path comes from mTempuri, and the image
     * is compressed and then uploaded. A null from createChatImageFile aborts with a Toast.
     * Otherwise photoFile is replaced by the compressed file.
     */
    public void sendImageMsg(final long ts) {

        final String avatar = mAvatar;
        final String name = mUname;
        File photoFile = LocalStorageHelper.createChatImageFile(loginUser.uid);
        if (photoFile == null) {
            Toast.makeText(mActivity, "error", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean success = false;

        String filePath = PhotoUtil.getImageUrlFromActivityResult(mActivity, mTempuri);
        BitmapCompresUtil util = null;
        // Any Throwable, or a null compressed path, counts as a compression failure: a Toast is
        // shown and nothing is uploaded.
        try {
            util = new BitmapCompresUtil(mActivity);
            String compresPath = util.reSizeBitmap2File(filePath, mActivity);
            if(compresPath != null){
                success = true;
                photoFile = new File(compresPath);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            success = false;
        }
        if (!success) {
            Toast.makeText(mActivity, ResourceHelper.getString(R.string.photo_compress_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        final File imgFile = photoFile;
        AppService.getInstance().uploadAttachAsync(imgFile, new IAsyncCallback<ApiDataResult<UploadAttachResult>>() {
            @Override
            public void onComplete(ApiDataResult<UploadAttachResult> result) {
                // Without a usable URL, a local image event with empty content and the compressed
                // file's path is posted, and no chat upload is made.
                if (result == null || result.data == null ||TextUtils.isEmpty(result.data.url)) {
                    ChatMessageEvent event = new ChatMessageEvent(-1L, 256L,
                            0, "", "",
                            avatar, name, "", ts, "#4d4d4d");
                    event.filePath = imgFile.getPath();
                    event.isReaded = true;
                    event.contentType = 1;
                    EventBus.getDefault().post(event);
                    return;
                }

                // For example, URL U gives "[img=U/]".
                String content = getImageContent(result.data.url);
                JSONObject extensions = new JSONObject();
                try {
                    extensions.put("version", 1);
                    extensions.put("content", content);
                    extensions.put("from", mFrom);
                } catch (JSONException ex) {

                }
                // The server copy uses the timestamp passed in, the same ts as the local event.
                AppService.getInstance().uploadChatAsync(mUploadUrl, ts, extensions.toString(), null);
                ChatMessageEvent event = new ChatMessageEvent(-1L, 256L,
                        0, "", "",
                        avatar, name, content, ts, "#4d4d4d");
                event.filePath = imgFile.getPath();
                event.url = result.data.url;
                event.isReaded = true;
                event.contentType = 1;
                EventBus.getDefault().post(event);
            }

            // Upload errors post the same empty-content local image event as a missing URL does.
            @Override
            public void onError(ErrorInfo error) {
                ChatMessageEvent event = new ChatMessageEvent(-1L, 256L,
                        0, "", "",
                        avatar, name, "", ts, "#4d4d4d");
                event.filePath = imgFile.getPath();
                event.isReaded = true;
                event.contentType = 1;
                EventBus.getDefault().post(event);
            }
        });
    }
    private String getVoiceContent(String url, int duration) {
        return "[audio=" + url + "," + duration + "/]";
    }
    private String getImageContent(String url) {
        return String.format("[img=%s/]", url);
    }

    /**
     * Replaces the camera URI that sendImageMsg reads.
     */
    public void setTempUri(Uri uri) {

        mTempuri = uri;
    }
    public Uri getTempUri() {

        return mTempuri;
    }
    public void choosePic() {
        PhotoUtil.getIconFromPhoto(mActivity);
    }
    /**
     * The URI returned by PhotoUtil.camera is kept so sendImageMsg can find the photo once the
     * camera returns.
     */
    public void chooseCap() {
        mTempuri=PhotoUtil.camera(mActivity);

    }
    /**
     * Optional; when set, voice-button touches stop this ScrollView from intercepting the gesture.
     */
    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }
}
