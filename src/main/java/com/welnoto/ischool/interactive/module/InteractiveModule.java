/*
 * Registers on the EventBus at init. For each question message addressed to its type, it replaces
 * any open dialog with a new one holding the title, an option list and one button. In STYLE_RADIO
 * the button checks that an option is picked and uploads it to the metadata's dst address, closing
 * only on a zero result code. In any other style the button just closes the dialog. The dialog is
 * sized for the current orientation when shown, and the two screen methods can be called again
 * when the screen rotates.
 */
package com.welnoto.ischool.interactive.module;

import android.app.Dialog;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.adapter.InteractiveOptAdapter;
import com.welnoto.ischool.api.ApiResult;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.IAsyncCallback;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.interactive.model.message.QuestionMessageEvent;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.ScreenUtil;
import com.welnoto.ischool.util.ToastyUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Questions put to the class, in a dialog: pick one option and answer (STYLE_RADIO), or see the
 * right answer and how the class chose (STYLE_RADIO_ANSWER). Answers go to metadata.dst.
 */
public class InteractiveModule implements Module {
    public static final int STYLE_RADIO = 1;
    public static final int STYLE_RADIO_ANSWER = 2;

    public ModuleCore mModuleCore = null;
    private ActivityBase mActivity;
    private String mUploadUrl;
    /**
     * The dialog last shown. It is kept after it is dismissed, so destroyModule and the next
     * question may dismiss it again.
     */
    private Dialog mDialog;

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        // Dialogs need the activity; the one-argument init leaves it null, and then every question
        // is ignored.
        mActivity = activity;
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        // 65536 is the type bit that question messages must address.
        mModuleCore = new ModuleCore(65536L, metadata.message_filter);
        mUploadUrl = metadata.dst;
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyModule() {
        // Unregistering first stops new questions from arriving once the dialog has closed.
        EventBus.getDefault().unregister(this);
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * A new question or answer replaces the one showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showQuestion(final QuestionMessageEvent event) {
        if (mActivity == null || !Filter.canProcess(event, mModuleCore)) {
            return;
        }
        // Only one question shows at a time.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        final Dialog dialog = new Dialog(mActivity, R.style.transparentFrameWindowStyle);
        dialog.setContentView(R.layout.view_interactive_question);
        ((TextView) dialog.findViewById(R.id.question_title)).setText(event.title);
        // The adapter is given the style so it can show either choosable options or the answer
        // view. It also tracks the id of the picked option.
        final InteractiveOptAdapter adapter = new InteractiveOptAdapter(mActivity, event.options, event.style);
        ((ListView) dialog.findViewById(R.id.question_options)).setAdapter(adapter);
        Button button = (Button) dialog.findViewById(R.id.question_btn);
        button.setText(event.style == STYLE_RADIO ? R.string.interactive_question_commit : R.string.redpack_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any style other than STYLE_RADIO, STYLE_RADIO_ANSWER included, just closes the
                // dialog.
                if (event.style != STYLE_RADIO) {
                    dialog.dismiss();
                } else if (TextUtils.isEmpty(adapter.getCurrentPosID())) {
                    ToastyUtil.showInfo(ResourceHelper.getString(R.string.interactive_question_choose));
                } else {
                    answer(dialog, event.id, adapter.getCurrentPosID());
                }
            }
        });
        // Stored before the sizing calls below, which read mDialog rather than the local.
        mDialog = dialog;
        dialog.show();
        // Landscape uses 60% of the screen width, e.g. 1920 px gives 1152 px. Portrait uses the
        // full width. Height always wraps the content.
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onScreenLandspace();
        } else {
            onScreenPortrait();
        }
    }

    /**
     * The body is {"answer": optionId}. JSONObject.put throws only for a null key or a non-finite
     * number, so it cannot throw with a String value here.
     */
    private void answer(final Dialog dialog, String questionId, String optionId) {
        JSONObject json = new JSONObject();
        try {
            json.put("answer", optionId);
        } catch (JSONException e) {
        }
        AppService.getInstance().uploadInteractiveResult(mUploadUrl, questionId, json.toString(), new IAsyncCallback<ApiResult>() {
            @Override
            public void onComplete(ApiResult result) {
                // Only result code 0 closes the dialog. Otherwise the server's message is shown
                // and the dialog stays, so the user can answer again.
                if (result.resultCode == 0) {
                    ToastyUtil.showSuccess(ResourceHelper.getString(R.string.interactive_question_sent));
                    dialog.dismiss();
                } else {
                    ToastyUtil.showError(result.resultMsg);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // A network failure also leaves the dialog open for another try.
                ToastyUtil.showError(ResourceHelper.getString(R.string.net_error));
            }
        });
    }

    public void onScreenLandspace() {
        // Both sizing methods do nothing without a dialog or before its window exists.
        if (mDialog != null && mDialog.getWindow() != null) {
            mDialog.getWindow().setLayout((int) (ScreenUtil.getScreenWidth(mActivity) * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void onScreenPortrait() {
        if (mDialog != null && mDialog.getWindow() != null) {
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
