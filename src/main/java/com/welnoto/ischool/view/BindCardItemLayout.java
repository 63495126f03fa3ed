/*
 * A card row made of an image, a description line and an icon-text button, built from
 * layout_bind_card_item. Its initial content can come from XML styled attributes in the
 * constructor or from the setters later. The image can also be loaded from a URL through Glide.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.util.Utils;

public class BindCardItemLayout extends LinearLayout {

    private ImageView mImageView;
    private TextView mTextView;
    private IconTextView mIconTextView;

    public BindCardItemLayout(Context context) {
        this(context, null);
    }

    public BindCardItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run before the attributes are read, because the setters below write into the
     * views it finds. Attributes are read by position in the BindCardItemLayout styleable array: 2
     * is the image, 3 the description, 1 the button text and 0 the button background. Missing or
     * empty values leave the layout's defaults in place.
     */
    public BindCardItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BindCardItemLayout);
        Drawable srcDrawable = ta.getDrawable(2);
        String text = ta.getString(3);
        String iconText = ta.getString(1);
        Drawable background = ta.getDrawable(0);
        if (srcDrawable != null) {
            mImageView.setImageDrawable(srcDrawable);
        }
        if (!TextUtils.isEmpty(text)) {
            mTextView.setText(text);
        }
        if (!TextUtils.isEmpty(iconText)) {
            mIconTextView.setText(iconText);
        }
        if (background != null) {
            // setBackground exists only from API 16, so older releases use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                mIconTextView.setBackground(background);
            } else {
                mIconTextView.setBackgroundDrawable(background);
            }
        }
        // The TypedArray is released only after every value has been read from it.
        ta.recycle();
    }

    /**
     * Inflating with this as the root attaches the row's children directly to this LinearLayout.
     */
    private void initView(Context context) {
        inflate(context, R.layout.layout_bind_card_item, this);
        mImageView = (ImageView) findViewById(R.id.imageView);
        mTextView = (TextView) findViewById(R.id.tv_direction);
        mIconTextView = (IconTextView) findViewById(R.id.btn_take_picture);
    }

    /**
     * 设置图片
     *
     * @param resId
     */
    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    /**
     * 设置图片
     *
     * @param drawable
     */
    public void setImageDrawble(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    /**
     * 设置图片
     *
     * @param url
     */
    public void setImageFromUrl(final String url) {
        // The URL is switched to its middle form only when it is non-empty, starts with http, and
        // ends in ".." or "./". Every other URL, including null, is loaded unchanged.
        String middleUrl = url;
        if (!TextUtils.isEmpty(url)
                && url.startsWith("http")
                && (url.endsWith("..") || url.endsWith("./"))) {
            middleUrl = AttachHelper.getMiddleUrl(url);
        }

        // There is no placeholder and animation is off, so the previous image stays until the new
        // drawable arrives and is then swapped in directly. Nothing happens on failure.
        Glide.with(Utils.getContext())
                .load(middleUrl)
                .dontAnimate()
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mImageView.setImageDrawable(resource);
                    }
                });
    }

    /**
     * 设置描述
     *
     * @param text 描述文本
     */
    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }

    public void setIconText(CharSequence text) {
        mIconTextView.setText(text);
    }

    public void setIconText(int resId) {
        mIconTextView.setText(resId);
    }

    public void setIconTextBackground(int resId) {
        mIconTextView.setBackgroundResource(resId);
    }

    public void setIconTextBackground(Drawable drawable) {
        mIconTextView.setBackgroundDrawable(drawable);
    }

    public void setIconBtnOnClickListener(View.OnClickListener listener) {
        mIconTextView.setOnClickListener(listener);
    }
}
