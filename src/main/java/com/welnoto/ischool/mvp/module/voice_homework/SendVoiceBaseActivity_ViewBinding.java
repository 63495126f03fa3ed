/*
 * Butter Knife binding for SendVoiceBaseActivity, layered on the superclass binding. The parent
 * constructor binds the inherited views first. This one then finds the play button, time label,
 * audio panel and voice icon, and routes debounced clicks on the play button and the record image
 * to onViewClick. unbind clears these fields and listeners before handing off to the parent, and
 * throws if called twice.
 */
package com.welnoto.ischool.mvp.module.voice_homework;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.SendTopicBaseActivity_ViewBinding;
import com.welnoto.ischool.view.IconTextView;

public class SendVoiceBaseActivity_ViewBinding extends SendTopicBaseActivity_ViewBinding {
    private SendVoiceBaseActivity target;

    /**
     * Kept so unbind can detach the click listeners; the record image has no field on the
     * activity.
     */
    private View btnVoicePlayView;
    private View ivRecordView;

    @UiThread
    public SendVoiceBaseActivity_ViewBinding(SendVoiceBaseActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SendVoiceBaseActivity_ViewBinding(final SendVoiceBaseActivity target, View source) {
        // Parent bindings run first, so inherited fields are set before this class's fields.
        super(target, source);
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_voice_play, "field 'mBtnVoicePlay' and method 'onViewClick'");
        target.mBtnVoicePlay = Utils.castView(view, R.id.btn_voice_play, "field 'mBtnVoicePlay'", ImageView.class);
        btnVoicePlayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClick(clickedView);
            }
        });
        target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
        target.mLayoutAudio = Utils.findRequiredViewAsType(source, R.id.layout_voice, "field 'mLayoutAudio'", RelativeLayout.class);
        target.mIconVoice = Utils.findRequiredViewAsType(source, R.id.send_topic_voice, "field 'mIconVoice'", IconTextView.class);
        view = Utils.findRequiredView(source, R.id.iv_record, "method 'onViewClick'");
        ivRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        SendVoiceBaseActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnVoicePlay = null;
        target.mTvTime = null;
        target.mLayoutAudio = null;
        target.mIconVoice = null;

        // Removing the listeners drops their reference to the target activity.
        btnVoicePlayView.setOnClickListener(null);
        btnVoicePlayView = null;
        ivRecordView.setOnClickListener(null);
        ivRecordView = null;

        // The parent unbind runs last, after this class's fields are cleared.
        super.unbind();
    }
}
