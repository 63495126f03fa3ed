/*
 * Renders the metadata's content as HTML in a padded TextView that scrolls within its own bounds;
 * it takes no messages. getViewHeight returns a fixed 120 dp converted to pixels.
 */
package com.welnoto.ischool.interactive.module;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.welnoto.ischool.activity.ActivityBase;
import com.welnoto.ischool.interactive.model.Metadata;
import com.welnoto.ischool.util.UnitUtil;

/**
 * The class's introduction (metadata.content, simple HTML).
 */
public class DetailView extends TextView implements Module {

    public ModuleCore mModuleCore = null;

    public DetailView(Context context) {
        super(context);
        int padding = UnitUtil.dip2px(12);
        setPadding(padding, padding, padding, padding);
        // Lets long text scroll inside the fixed height without a surrounding ScrollView.
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void initModule(ActivityBase activity, Metadata metadata) {
        initModule(metadata);
    }

    @Override
    public void initModule(Metadata metadata) {
        mModuleCore = new ModuleCore(512L, metadata.message_filter);
        // Null or empty content gives an empty text instead of calling Html.fromHtml.
        setText(TextUtils.isEmpty(metadata.content) ? "" : Html.fromHtml(metadata.content));
    }

    @Override
    public void destroyModule() {
    }

    public static int getViewHeight() {
        return UnitUtil.dip2px(120);
    }
}
