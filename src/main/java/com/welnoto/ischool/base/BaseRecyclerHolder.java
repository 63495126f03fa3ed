/*
 * Wraps one RecyclerView row view and gives adapters id-based helpers to read and set its child
 * widgets. Each helper goes through getView, which finds a child by id with findViewById once and
 * keeps it in a SparseArray, so later binds of the same recycled holder skip the search. The
 * setters return the holder so that calls can be chained, and each one casts the found view to the
 * widget type it needs. The image helpers load URLs with Glide through the application context,
 * and first rewrite URLs of one form into thumbnail URLs through AttachHelper.
 */
package com.welnoto.ischool.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.model.AttachV2;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.ResourceHelper;
import com.welnoto.ischool.util.richtext.RichTextMovementMethod;
import com.welnoto.ischool.view.AttachLayout;
import com.welnoto.ischool.view.LinearLayoutListItemView;
import com.welnoto.ischool.view.MixtureTextView;
import com.welnoto.ischool.view.TextIconButton;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Recyclerview adapter holder基类的封装
 * 子类adapter中可以直接调用baseRecyclerHolder.setText(id,"id");
 */
public class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    //context
    private Context context;

    //集合用于保存控件
    private SparseArray<View> views;

    //封装构造方法
    private BaseRecyclerHolder(Context context, View view) {
        super(view);
        // Only the application context is kept, so a holder never keeps an Activity reachable.
        // Glide loads started with it follow the application's lifecycle rather than a screen's.
        this.context = context.getApplicationContext();
        // Starts with room for 8 ids and grows as more distinct ids are requested.
        views = new SparseArray<View>(8);
    }

    /**
     * The only way to build a holder, because the constructor is private; the adapter calls it for
     * both header rows and normal rows.
     */
    public static BaseRecyclerHolder getRecyclerHolder(Context context, View view) {
        return new BaseRecyclerHolder(context, view);
    }

    /**
     * 获取holder中的所有控件集合
     * @return
     */
    public SparseArray<View> getViews() {
        // Returns the live cache itself, which holds only the views already requested through
        // getView.
        return views;
    }

    /**
     * 获取当前View中特定id的控件
     *
     * @param viewId
     * @param <T>    返回泛型类型
     * @return
     */
    public <T extends View> T getView(int viewId) {
        //尝试去集合中寻找view
        View view = views.get(viewId);
        //如果没有找到则去布局中找，找到后将view存入集合
        if (view == null) {
            // On a miss the row's view tree is searched. If no child has the id, null is stored,
            // and because SparseArray.get also returns null for that entry, the search runs again
            // on every later call.
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }

        // Unchecked cast: the target type comes from the caller's assignment. Asking for the wrong
        // widget type fails with ClassCastException at the caller, and an id that is not in the
        // row gives null.
        return (T) view;
    }

    /**
     * 设置TextView的text
     * 返回this,主要是为了链式编成，一直.set*；
     *
     * @param viewId
     * @param text
     * @return
     */
    public BaseRecyclerHolder setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);

        return this;
    }

    /**
     * 设置TextView的text颜色
     * 返回this,主要是为了链式编成，一直.set*；
     *
     * @param viewId
     * @param color
     * @return
     */
    public BaseRecyclerHolder setTextColor(int viewId, int color) {
        TextView textView = getView(viewId);
        // color is a color value passed straight to the TextView, not a resource id.
        textView.setTextColor(color);

        return this;
    }

    /**
     * 以图片的id设置imageView背景
     * 返回this,主要是为了链式编成，一直.set*；
     *
     * @param viewId
     * @param resourceId
     * @return
     */
    public BaseRecyclerHolder setImageResource(int viewId, int resourceId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resourceId);

        return this;
    }

    /**
     * 以图片位图设置imageView背景
     * 返回this,主要是为了链式编成，一直.set*；
     *
     * @param viewId
     * @param bitmap
     * @return
     */
    public BaseRecyclerHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView imageView = getView(viewId);
        imageView.setImageBitmap(bitmap);

        return this;
    }


    /**
     * 设置imageView背景;
     * 返回this,主要是为了链式编成，一直.set*；
     *
     * @param viewId
     * @param url    URL符合资源格式时采用中缩略图，否则使用原图
     * @return
     */
    public BaseRecyclerHolder setImageByUrl(int viewId, String url) {
        final ImageView imageView = getView(viewId);
        //获取中缩略图的URL
        String middleUrl = url;
        // Only a non-empty URL that starts with "http" and ends in ".." or "./" is rewritten
        // through AttachHelper.getMiddleUrl. Any other value, null included, goes to Glide
        // unchanged.
        if ((!TextUtils.isEmpty(url)) && (url.startsWith("http")) && (url.endsWith("..") || url.endsWith("./"))) {
            middleUrl = AttachHelper.getMiddleUrl(url);
        }

        //使用Glide加载图片
        Glide.with(context).load(middleUrl)
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .into(imageView);
        return this;
    }

    /**
     * 设置头像图片;
     * 返回this,主要是为了链式编成，一直.set*；
     *
     * @param viewId
     * @param url    URL符合资源格式时采用小缩略图，否则使用原图
     * @return
     */
    public BaseRecyclerHolder setAvatarByUrl(int viewId, String url) {
        //获取小缩略图的URL
        String smallUrl = url;
        // Uses the same URL test as setImageByUrl but rewrites with getMmlogoUrl. Unlike that
        // method, no placeholder is set here, only an error image.
        if ((!TextUtils.isEmpty(url)) && (url.startsWith("http")) && (url.endsWith("..") || url.endsWith("./"))) {
            smallUrl = AttachHelper.getMmlogoUrl(url);
        }

        //使用Glide加载图片
        Glide.with(context).load(smallUrl)
                .error(R.drawable.def_user_icon)
                .into((ImageView) getView(viewId));

        return this;
    }

    /**
     * 将URL指向的图片加载为圆形，显示在viewId指向的imageView上；
     * 返回this,主要是为了链式编成，一直.set*；
     *
     * @param viewId
     * @param url    URL符合资源格式时采用小缩略图，否则使用原图
     * @return
     */
    public BaseRecyclerHolder setCircleAvatarByUrl(int viewId, String url) {
        //获取小缩略图的URL
        String smallUrl = url;
        // Uses the same URL rule as setAvatarByUrl. The image is then cropped to a circle with
        // CropCircleTransformation and faded in over 500 ms, and the default avatar shows while
        // loading and on error.
        if ((!TextUtils.isEmpty(url)) && (url.startsWith("http")) && (url.endsWith("..") || url.endsWith("./"))) {
            smallUrl = AttachHelper.getMmlogoUrl(url);
        }

        //使用Glide加载图片
        Glide.with(context).load(smallUrl)
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .bitmapTransform(new CropCircleTransformation(context))
                .crossFade(500)
                .into((ImageView) getView(viewId));


        return this;
    }


    /**
     * 设置imageView背景;
     * 返回this,主要是为了链式编成，一直.set*；
     *
     * @param viewId
     * @param url    URL符合资源格式时采用中缩略图，否则使用原图
     * @return
     */
    public BaseRecyclerHolder setImgByUrl(int viewId, String url) {
        final ImageView imageView = getView(viewId);
        //获取中缩略图的URL
        String middleUrl = url;
        // Uses the same URL rule as setImageByUrl. This version also cross-fades over 500 ms and
        // center-crops the image to fill the view.
        if ((!TextUtils.isEmpty(url)) && (url.startsWith("http")) && (url.endsWith("..") || url.endsWith("./"))) {
            middleUrl = AttachHelper.getMiddleUrl(url);
        }

        //使用Glide加载图片
        Glide.with(context).load(middleUrl)
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .crossFade(500)
                .centerCrop()
                .into(imageView);
        return this;
    }

    /**
     * 设置imageView背景;
     * 返回this,主要是为了链式编成，一直.set*；
     *
     * @param viewId
     * @param photoWidth  加载宽度
     * @param photoHeight 加载高度
     * @param url    URL符合资源格式时采用中缩略图，否则使用原图
     * @return
     */
    public BaseRecyclerHolder setImgByUrl(int viewId, int photoWidth, int photoHeight, String url) {
        //获取中缩略图的URL
        String middleUrl = url;
        // Works like the two-argument setImgByUrl, but override makes Glide size the image to
        // photoWidth by photoHeight pixels before center-cropping.
        if ((!TextUtils.isEmpty(url)) && (url.startsWith("http")) && (url.endsWith("..") || url.endsWith("./"))) {
            middleUrl = AttachHelper.getMiddleUrl(url);
        }

        //使用Glide加载图片
        Glide.with(context).load(middleUrl)
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .crossFade(500)
                .override(photoWidth, photoHeight)
                .centerCrop()
                .into((ImageView) getView(viewId));
        return this;
    }

    /**
     * 设置Mixture;
     * 返回this,主要是为了链式编成，一直.set*；
     *
     * @param viewId
     * @param mixture 内容
     * @return
     */
    public BaseRecyclerHolder setMixtureText(int viewId, String mixture) {
        // The id must belong to a MixtureTextView; any other widget type throws ClassCastException
        // here.
        MixtureTextView mixtureTextView = (MixtureTextView) getView(viewId);
        mixtureTextView.setText(mixture);

        return this;
    }

    /**
     * 绑定富文本按键数据
     *
     * @param viewId
     * @param iconText
     * @param titleText
     * @param color
     * @return
     */
    public BaseRecyclerHolder setIconButton(int viewId, String iconText, String titleText, int color) {
        TextIconButton textIconButton = (TextIconButton) getView(viewId);

        textIconButton.setIconText(iconText);
        textIconButton.setTitleText(titleText);
        // The color is a color value handed straight to the button. The three-argument overload
        // below leaves the color as it was.
        textIconButton.setTextColor(color);

        return this;
    }

    /**
     * 绑定富文本按键数据
     *
     * @param viewId
     * @param iconText
     * @param titleText
     * @return
     */
    public BaseRecyclerHolder setIconButton(int viewId, String iconText, String titleText) {
        TextIconButton textIconButton = (TextIconButton) getView(viewId);

        textIconButton.setIconText(iconText);
        textIconButton.setTitleText(titleText);

        return this;
    }

    /**
     * 设置富文本按键的字体色
     *
     * @param viewId
     * @param textColor
     * @return
     */
    public BaseRecyclerHolder setIconButtonColor(int viewId, int textColor) {
        TextIconButton textIconButton = (TextIconButton) getView(viewId);

        textIconButton.setTextColor(textColor);

        return this;
    }

    /**
     * 设置Mixture Text的字体颜色
     *
     * @param viewId
     * @param textColor
     * @return
     */
    public BaseRecyclerHolder setMixtureTextColor(int viewId, int textColor) {
        MixtureTextView mixtureTextView = (MixtureTextView) getView(viewId);
        mixtureTextView.setTextColor(textColor);

        return this;
    }

    /**
     * 也可以直接将控件注册给BaseRecyclerHolder,这样子类就不需要重新设置一个
     * holder；
     * 设置OnClick监听事件
     * 返回this,主要是为了链式编成，一直.set*；
     *
     * @param viewId
     * @param listener
     * @return
     */
    public BaseRecyclerHolder setViewOnClickListener(int viewId, View.OnClickListener listener) {
        // Replaces any click listener already on that child, including one left over from an
        // earlier bind of a recycled holder.
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * 设置长按监听事件
     *
     * @param viewId
     * @param listener
     * @return
     */
    public BaseRecyclerHolder setViewLongClickListener(int viewId, View.OnLongClickListener listener) {
        getView(viewId).setOnLongClickListener(listener);
        return this;
    }

    /**
     * 设置是否显示
     *
     * @param viewId
     * @param visibility
     * @return
     */
    public BaseRecyclerHolder setViewVisible(int viewId, int visibility) {
        // visibility takes View.VISIBLE, View.INVISIBLE or View.GONE.
        getView(viewId).setVisibility(visibility);
        return this;
    }

    /**
     * 设置控件背景色
     *
     * @param viewId
     * @param colorId
     * @return
     */
    public BaseRecyclerHolder setViewBackgroundColor(int viewId, int colorId) {
        // Unlike setTextColor, which takes a color value, colorId here is a resource id that
        // ResourceHelper.getColor resolves.
        getView(viewId).setBackgroundColor(ResourceHelper.getColor(colorId));
        return this;
    }

    /**
     * 设置控件背景
     *
     * @param viewId
     * @param drawable
     * @return
     */
    public BaseRecyclerHolder setViewBackground(int viewId, Drawable drawable) {
        getView(viewId).setBackgroundDrawable(drawable);
        return this;
    }

    /**
     * 获取View宽度
     *
     * @param viewId
     * @return
     */
    public int getViewWidth(int viewId) {
        // Before the row has been laid out, Android reports a width of 0, so a value read during a
        // first bind can be 0.
        return getView(viewId).getWidth();
    }

    /**
     * 设置文本最大行数
     *
     * @param viewId
     * @param maxLine
     * @return
     */
    public BaseRecyclerHolder setTextMaxLine(int viewId, int maxLine) {
        TextView tv = (TextView) getView(viewId);
        tv.setMaxLines(maxLine);
        return this;
    }

    /**
     * 设置附件布局
     *
     * @param viewId
     * @param activity
     * @param attach
     * @return
     */
    public BaseRecyclerHolder setAttach(int viewId, Activity activity, AttachV2 attach) {
        AttachLayout attachLayout = (AttachLayout) getView(viewId);
        // The Activity comes from the caller; the holder's own application context is not used for
        // the attachment layout.
        attachLayout.create(activity, attach);
        return this;
    }

    /**
     * 设置checked选中状态
     *
     * @param viewId
     * @param bChecked
     * @return
     */
    public BaseRecyclerHolder setChecked(int viewId, boolean bChecked) {
        CheckBox checkBox = (CheckBox) getView(viewId);
        // If a change listener is already set, setChecked fires it, and on a recycled holder that
        // can be the listener from an earlier bind. Calling this before setCheckChangeListener
        // keeps the bound state from being reported as a change.
        checkBox.setChecked(bChecked);
        return this;
    }

    /**
     * 获取checked选中状态
     *
     * @param viewId
     * @return
     */
    public boolean isChecked(int viewId) {
        CheckBox checkBox = (CheckBox) getView(viewId);
        return checkBox.isChecked();
    }

    /**
     * 设置checked状态改变监听
     *
     * @param viewId
     * @param listener
     * @return
     */
    public BaseRecyclerHolder setCheckChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox checkBox = (CheckBox) getView(viewId);
        // The listener stays on the box after the holder is recycled, until it is replaced.
        checkBox.setOnCheckedChangeListener(listener);
        return this;
    }

    /**
     * 设置文本显示
     * @param viewId
     * @param stringId
     * @return
     */
    public BaseRecyclerHolder setItemLeftIconText(int viewId, int stringId) {
        LinearLayoutListItemView edListItem = (LinearLayoutListItemView) getView(viewId);
        // stringId is a string resource id, which ResourceHelper.getString turns into text before
        // it reaches the item view.
        edListItem.setLeftIconText(ResourceHelper.getString(stringId));
        return this;
    }

    /**
     * 设置文本显示
     * @param viewId
     * @param stringId
     * @return
     */
    public BaseRecyclerHolder setItemLeftGradientIconText(int viewId, int stringId, int startColorId, int endColorId) {
        LinearLayoutListItemView edListItem = (LinearLayoutListItemView) getView(viewId);
        // Only the text is resolved here; the two color ids go to the item view as given.
        edListItem.setLeftGradientIconText(ResourceHelper.getString(stringId), startColorId, endColorId);
        return this;
    }

    /**
     * 设置文本显示
     * @param viewId
     * @param str
     * @return
     */
    public BaseRecyclerHolder setItemLeftText(int viewId, String str) {
        LinearLayoutListItemView edListItem = (LinearLayoutListItemView) getView(viewId);
        edListItem.setLeftText(str);
        return this;
    }

    /**
     * 设置文本显示
     *
     * @param viewId
     * @param str
     * @return
     */
    public BaseRecyclerHolder setItemRightText(int viewId, String str) {
        LinearLayoutListItemView edListItem = (LinearLayoutListItemView) getView(viewId);
        edListItem.setRightText(str);
        return this;
    }

    /**
     * 设置文本显示
     *
     * @param viewId
     * @param str
     * @return
     */
    public BaseRecyclerHolder setItemRight2Text(int viewId, String str) {
        LinearLayoutListItemView edListItem = (LinearLayoutListItemView) getView(viewId);
        edListItem.setRightText2(str);
        return this;
    }

    /**
     * 设置条目点击监听
     *
     * @param viewId
     * @param listener
     * @return
     */
    public BaseRecyclerHolder setLieanerItemClickListener(int viewId, LinearLayoutListItemView.OnLinearLayoutListItemClickListener listener) {
        LinearLayoutListItemView edListItem = (LinearLayoutListItemView) getView(viewId);
        edListItem.setOnLinearLayoutListItemClickListener(listener);
        return this;
    }

    /**
     * 设置文本支持RichTextView
     *
     * @param viewId
     * @return
     */
    public BaseRecyclerHolder setTextMovementMethod(int viewId) {
        //获取TextView
        TextView tv = (TextView) getView(viewId);
        //支持链接
        tv.setMovementMethod(RichTextMovementMethod.getInstance());
        return this;
    }

    /**
     * 设置textView 选中状态
     *
     * @param viewId
     * @param bSelected
     * @return
     */
    public BaseRecyclerHolder setTextSelected(int viewId, boolean bSelected) {
        //获取TextView
        TextView tv = (TextView) getView(viewId);
        //设置选中状态
        tv.setSelected(bSelected);
        return this;
    }

    /**
     * 设置RelativeLayout LayoutParams
     *
     * @param viewId
     * @param params
     * @return
     */
    public BaseRecyclerHolder setLayoutParams(int viewId, RelativeLayout.LayoutParams params) {
        View view = getView(viewId);
        // The given params replace the view's current ones; getLayoutParams below reads them back
        // as RelativeLayout params.
        view.setLayoutParams(params);
        return this;
    }

    /**
     * 获取 RelativeLayout.LayoutParams
     *
     * @param viewId
     */
    public RelativeLayout.LayoutParams getLayoutParams(int viewId) {
        View view = getView(viewId);

        // The cast succeeds only when the view's parent uses RelativeLayout.LayoutParams; params
        // of any other type throw ClassCastException.
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    /**
     * 为linearLayout添加其余子view
     *
     * @param viewId
     * @param childView
     * @return
     */
    public BaseRecyclerHolder linearLayoutAddView(int viewId, View childView) {
        // Each call appends a child, so a recycled holder keeps the children added in earlier
        // binds, and each new bind adds more unless they are removed.
        LinearLayout linearLayout = getView(viewId);

        //添加子View
        linearLayout.addView(childView);

        return this;
    }

}
