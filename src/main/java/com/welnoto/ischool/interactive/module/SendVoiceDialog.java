/*
 * A dialog with an icon, a label and a level bar, switched between three states by the public
 * methods. Only the recording state shows the level bar, and updateVoiceLevel sets it. The views
 * are looked up once in the constructor, so the layout must contain all three ids.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * The popup of a voice message being recorded: recording with the voice's level, "release to
 * cancel" once the finger left the button, or "too short".
 */
public class SendVoiceDialog extends Dialog {

    private ImageView mIcon;
    private TextView mLabel;
    private ProgressBar mLevel;

    public SendVoiceDialog(Activity activity) {
        super(activity, R.style.transparentFrameWindowStyle);
        setContentView(R.layout.view_send_voice_dialog);
        mIcon = (ImageView) findViewById(R.id.voice_icon);
        mLabel = (TextView) findViewById(R.id.voice_label);
        mLevel = (ProgressBar) findViewById(R.id.voice_level);
    }

    public void showRecordingPopup() {
        // These methods change only the content; the dialog is displayed separately with
        // Dialog.show().
        show(R.drawable.interactive_voice_recording, R.string.interactive_voice_recording, View.VISIBLE);
    }

    public void showWantToCancelPopup() {
        show(R.drawable.interactive_voice_cancel, R.string.interactive_voice_cancel, View.GONE);
    }

    public void showTooShortPopup() {
        show(R.drawable.interactive_voice_short, R.string.interactive_voice_short, View.GONE);
    }

    /**
     * level runs from 1 to 7.
     */
    public void updateVoiceLevel(int level) {
        // Sets the bar's progress; the bar's maximum comes from the layout.
        mLevel.setProgress(level);
    }

    /**
     * A private overload of show: it swaps the icon, label and bar visibility and does not display
     * the dialog.
     */
    private void show(int icon, int label, int levelVisibility) {
        mIcon.setImageResource(icon);
        mLabel.setText(label);
        mLevel.setVisibility(levelVisibility);
    }
}
