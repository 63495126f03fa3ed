/*
 * Wraps an inflated chat input bar: a toggle button switches between a text box and a hold-to-talk
 * voice button, with extra buttons for sending an image and sending text. Clicks and touches are
 * turned into calls on three listeners that the host registers through the setters. The voice
 * button's touch stream drives a small state machine (normal, recording, want-to-cancel) that
 * changes the button's background and label. Text is sent either by the send button or by the
 * keyboard's send action, and both pass the EditText itself to the text listener.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.util.ResourceHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ChatKeyboardView extends RelativeLayout implements View.OnClickListener {

    private static final int DISTANCE_Y_CANCEL = 50;//上下移动超出此距离视为取消
    private static final int STATE_NORMAL = 1;//初始状态
    private static final int STATE_RECORDING = 2;//正在录制状态
    private static final int STATE_WANT_TO_CANCEL = 3;//想要取消状态
    /**
     * Recording state of the voice button, changed only through changeState so that repeated
     * events with the same state cause no redraw.
     */
    private int mCurState = STATE_NORMAL;
    private static final int STYLE_VOICE = 1;//语音状态
    private static final int STYLE_TEXT = 2;//文本状态
    /**
     * Which input is visible; it starts as STYLE_TEXT, so the first left-button press switches to
     * voice.
     */
    private int editStyle = STYLE_TEXT;

    private Context mContext;
    //left_btn：语音切换键盘按钮
    private IconTextView mLeft_btn;
    //发送语音按钮
    private TextView mInput_editvoice;
    //发送文本输入框
    public EditText mInput_edittext;
    //发送图片按钮
    private IconTextView mSend_image_btn;
    //发送文本按钮
    private TextView mSend_message_btn;

    /**
     * Each listener may stay null; every call site checks for null first, so an unset listener
     * just makes that action do nothing.
     */
    private SendTextListenter textClickListenter;
    private View.OnClickListener imageClickListenter;
    private SendVoiceListenter sendVoiceListenter;

    /**
     * 发送文本监听
     */
    public interface SendTextListenter {
        void onTextClick(EditText editText);
    }

    /**
     * 发送语音监听
     */
    public interface SendVoiceListenter {
        /**
         * For one gesture the calls come in this order: onClickDown on press, onMove on each move
         * with cancel set when the finger is outside the cancel zone, then onClickUp on release or
         * cancel; onClickUp carries no cancel flag, so the receiver must remember the last onMove
         * value.
         */
        void onMove(View view, boolean cancel);

        void onClickDown(View view);

        void onClickUp(View view);
    }

    public ChatKeyboardView(Context context) {
        super(context);
        mContext = context;
    }

    public ChatKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater li = LayoutInflater.from(mContext);
        // The layout is inflated with no parent, so its root's layout_ attributes are ignored and
        // addView below gives it default layout params.
        View view = li.inflate(R.layout.view_chat_input, null);
        bindViews(view);
        addView(view);
    }

    private void bindViews(View view) {
        mLeft_btn = (IconTextView) view.findViewById(R.id.left_btn);
        mSend_image_btn = (IconTextView) view.findViewById(R.id.send_image_btn);

        // A vertical gradient from y 0 to the text size, running blue to green; CLAMP paints
        // anything below that height solid green.
        Shader mShader = new LinearGradient(0, 0, 0, mLeft_btn.getPaint().getTextSize(),
                ResourceHelper.getColor(R.color.blue),
                ResourceHelper.getColor(R.color.green),
                Shader.TileMode.CLAMP);

        // Both icon buttons share the one shader object.
        mLeft_btn.getPaint().setShader(mShader);
        mSend_image_btn.getPaint().setShader(mShader);

        mInput_edittext = (EditText) view.findViewById(R.id.input_edittext);
        mInput_editvoice = (TextView) view.findViewById(R.id.input_editvoice);
        mSend_message_btn = (TextView) view.findViewById(R.id.send_message_btn);
        mInput_editvoice.setOnClickListener(this);
        mLeft_btn.setOnClickListener(this);
        mSend_image_btn.setOnClickListener(this);
        mSend_message_btn.setOnClickListener(this);
        // This touch listener runs before the view's own handling, alongside the click listener
        // set above.
        mInput_editvoice.setOnTouchListener(new VoictTouchListenter());
        //软键盘发送键发送文本
        TextView.OnEditorActionListener sendTextListenter = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (textClickListenter != null) {
                        textClickListenter.onTextClick(mInput_edittext);
                    }
                }
                // Returning true for every action consumes it, so actions other than send do
                // nothing and skip the default IME handling.
                return true;
            }
        };
        mInput_edittext.setOnEditorActionListener(sendTextListenter);
    }

    /**
     * 点击按钮
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // Toggles editStyle and swaps which input is visible; the left button's icon is
                // set to the mode the next press will switch to.
                switch (editStyle) {
                    case STYLE_VOICE:
                        editStyle = STYLE_TEXT;
                        mInput_edittext.setVisibility(View.VISIBLE);
                        mInput_editvoice.setVisibility(View.GONE);
                        mLeft_btn.setText(getResources().getString(R.string.icon_voicemessage));
                        mInput_edittext.requestFocus();
                        //编辑框获取焦点，并显示软件盘
                        new Timer().schedule(new TimerTask() {
                            public void run() {
                                InputMethodManager inputManager = (InputMethodManager) mInput_edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(mInput_edittext, 0);
                            }
                        }, 200);
                        break;
                    case STYLE_TEXT:
                /*隐藏软件盘*/
                        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0);
                        editStyle = STYLE_VOICE;
                        mInput_edittext.setVisibility(View.GONE);
                        mInput_editvoice.setVisibility(View.VISIBLE);
                        mLeft_btn.setText(getResources().getString(R.string.icon_keyboard));
                        break;
                }
                break;
            case R.id.send_image_btn:
                // The keyboard is hidden only when an image listener is set; with none, the press
                // has no effect.
                if (imageClickListenter != null) {
                /*隐藏软件盘*/
                    InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(mInput_edittext.getWindowToken(), 0);
                    imageClickListenter.onClick(v);
                }
                break;

            case R.id.send_message_btn:
                if (textClickListenter != null) {
                    textClickListenter.onTextClick(mInput_edittext);
                }

                break;
        }

    }

    /**
     * 不想保存时移动手指，按钮文字修改
     */
    private boolean wantToCancel(int x, int y) {
        // x and y are relative to the voice button. Horizontally there is no margin, but
        // vertically 50 px is allowed: with height 100, y = -60 gives -60 < -50 and cancels, while
        // y = 140 is not over 150 and keeps recording.
        if (x < 0 || x > mInput_editvoice.getWidth()) {//x坐标在范围外
            return true;
        }
        // 上下移动反馈
        return y < -DISTANCE_Y_CANCEL || y > mInput_editvoice.getHeight() + DISTANCE_Y_CANCEL;
    }


    /**
     * 音频按钮事件监听
     */
    private class VoictTouchListenter implements OnTouchListener {
        /**
         * A press always enters RECORDING; each move picks RECORDING or WANT_TO_CANCEL from
         * wantToCancel; release or system cancel returns to NORMAL.
         */
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN://按下，正在录制状态
                    changeState(STATE_RECORDING);
                    if (sendVoiceListenter != null) {
                        sendVoiceListenter.onClickDown(view);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (wantToCancel(x, y)) {//取消录制
                        changeState(STATE_WANT_TO_CANCEL);
                        if (sendVoiceListenter != null) {
                            sendVoiceListenter.onMove(view, true);
                        }
                    } else {
                        changeState(STATE_RECORDING);
                        if (sendVoiceListenter != null) {
                            sendVoiceListenter.onMove(view, false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP://弹起，恢复初始状态
                    changeState(STATE_NORMAL);
                    if (sendVoiceListenter != null) {
                        sendVoiceListenter.onClickUp(view);
                    }
                    break;
            }
            // Returning false leaves the event to the view too; because it has a click listener it
            // is clickable, takes the press, and so later MOVE and UP events still reach this
            // listener.
            return false;
        }
    }
    /**
     * 使能语音输入按钮
     *
     * @param enable
     */
    public void enableVoiceButton(boolean enable) {
        // Disabling shows the same btn_recording background as the recording state; enabling
        // restores the normal background but not the label.
        mInput_editvoice.setEnabled(enable);
        mInput_editvoice.setClickable(enable);
        if (enable) {
            mInput_editvoice.setBackgroundResource(R.drawable.btn_recorder_normal);
        } else {
            mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
        }

    }

    /**
     * 改变按钮状态,录音不同状态的显示
     */
    private void changeState(int state) {
        // The early check means repeated MOVE events in the same zone change nothing.
        if (mCurState != state) {
            mCurState = state;
            switch (state) {
                //普通状态,初始化按钮状态
                case STATE_NORMAL:
                    mInput_editvoice.setBackgroundResource(R.drawable.btn_recorder_normal);
                    mInput_editvoice.setText(R.string.chat_click);
                    break;
                case STATE_RECORDING://录音状态
                    mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
                    mInput_editvoice.setText(R.string.chat_voice_finish);
                    break;
                // Looks the same as RECORDING here; the two states differ only through the cancel
                // flag passed to onMove.
                case STATE_WANT_TO_CANCEL://取消录音
                    mInput_editvoice.setBackgroundResource(R.drawable.btn_recording);
                    mInput_editvoice.setText(R.string.chat_voice_finish);
                    break;
            }
        }
    }

    public void setSendImageListenter(View.OnClickListener imageClickListenter) {
        this.imageClickListenter = imageClickListenter;
    }

    public void setSendTextListenter(SendTextListenter listenter) {
        this.textClickListenter = listenter;
    }

    public void setSendVoiceListenter(SendVoiceListenter listenter) {
        this.sendVoiceListenter = listenter;
    }

}
