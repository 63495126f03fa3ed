/*
 * Builds a compound row that shows a video thumbnail with file-size and length labels and a remove
 * icon, and forwards taps to three caller-set callbacks. The two-argument constructor inflates
 * view_video_listitem and looks up the child views. It then wires the thumbnail's click and the
 * remove icon's click to onClick, and the thumbnail's long click to the long-click callback; the
 * remove icon starts hidden. setVideo(Bitmap) wraps the thumbnail in a StateListDrawable whose
 * pressed state is a translucent redraw made by createDrawable. Each label setter keeps a String
 * copy that the matching getter returns.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;

public class VideoListItemView extends LinearLayout implements View.OnClickListener {
    private ImageViewButton mIv_Video;
    private ImageView mIv_RemoveVideo;
    private RelativeLayout mRL_Video;
    private TextView mTv_FileSize;
    /**
     * Cached text of the size label; it stays empty until setLeftText is called.
     */
    private String mFileSize = "";
    private TextView mTv_FileLength;
    private String mFileLength = "";
    private Context mContext;
    private OnVideoListItemViewClickListener mOnVideoListItemViewClickListener;
    private OnVideoListItemViewLongClickListener mOnVideoListItemViewLongClickListener;
    private OnRemoveVideoItemClickListener mOnRemoveVideoItemmClickListener;

    /**
     * This constructor inflates no layout, so all child view fields stay null, and only the
     * methods that check for null tolerate that.
     */
    public VideoListItemView(Context context) {
        super(context);
        mContext = context;
    }

    public VideoListItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The view is inflated without a parent and then added with MATCH_PARENT width and
        // WRAP_CONTENT height, so these LayoutParams, not the layout root's attributes, decide the
        // row size.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_video_listitem, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRL_Video = (RelativeLayout) view.findViewById(R.id.mRL_Video);
        mTv_FileSize = (TextView) view.findViewById(R.id.mTv_FileSize);
        mTv_FileLength = (TextView) view.findViewById(R.id.mTv_FileLength);
        mIv_RemoveVideo = (ImageView) view.findViewById(R.id.mIv_RemoveVideo);
        mIv_Video = (ImageViewButton) view.findViewById(R.id.mIv_Video);
        initView();
    }

    private void initView() {
        if (mIv_Video != null) {
            mIv_Video.setOnClickListener(this);
            mIv_Video.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnVideoListItemViewLongClickListener != null) {
                        mOnVideoListItemViewLongClickListener.onVideoListItemViewLongClick();
                    }
                    // Returning true consumes the long press, so no click callback follows it.
                    return true;
                }
            });
        }
        if (mIv_RemoveVideo != null) {
            // Hidden by default; callers reveal it with setRemoveButtonVisibility.
            mIv_RemoveVideo.setVisibility(View.GONE);
            mIv_RemoveVideo.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Both clickable children share this listener, so dispatch is by view id; callbacks left
        // null are skipped.
        switch (view.getId()) {
            case R.id.mIv_Video:
                if (mOnVideoListItemViewClickListener != null) {
                    mOnVideoListItemViewClickListener.onVideoListItemViewClick();
                }
                break;
            case R.id.mIv_RemoveVideo:
                if (mOnRemoveVideoItemmClickListener != null) {
                    mOnRemoveVideoItemmClickListener.onRemoveVideoItemClick();
                }
                break;
        }
    }


    public void setVideo(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The bitmap is wrapped in a BitmapDrawable because createSLD passes it to createDrawable,
        // which casts it back to BitmapDrawable.
        Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        StateListDrawable sld = createSLD(mContext, drawable);
        mIv_Video.setBackgroundDrawable(sld);
    }

    public void setVideo(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // A plain Drawable is used as is, without the pressed-state overlay.
        mIv_Video.setBackgroundDrawable(drawable);
    }

    public void setRemoveButtonVisibility(boolean visibility) {
        if (mIv_RemoveVideo != null) {
            if (visibility) {
                mIv_RemoveVideo.setVisibility(View.VISIBLE);
            } else {
                mIv_RemoveVideo.setVisibility(View.GONE);
            }
        }
    }

    public ImageView getImageRemove() {
        if (mIv_RemoveVideo != null) {
            return mIv_RemoveVideo;
        }
        return null;
    }

    /**
     * Takes a View visibility constant directly, so INVISIBLE is possible here; the boolean
     * overload only chooses between VISIBLE and GONE.
     */
    public void setRemoveButtonVisibility(int visibility) {
        if (mIv_RemoveVideo != null) {
            mIv_RemoveVideo.setVisibility(visibility);
        }
    }

    public String getFileSizeText() {
        return mFileSize;
    }

    public void setLeftText(CharSequence text) {
        // Stores a String copy, so getFileSizeText returns plain text even when a styled
        // CharSequence is displayed.
        mFileSize = text.toString();
        mTv_FileSize.setText(text);
    }

    public String getFileLengthText() {
        return mFileLength;
    }

    public void setFileLengthText(CharSequence text) {
        mFileLength = text.toString();
        mTv_FileLength.setText(text);
    }

    /**
     * 用画笔的透明度重绘原图，作为按下状态的图片
     */
    public Drawable createDrawable(Drawable drawable, Paint paint) {
        // Precondition: the drawable must be a BitmapDrawable, which setVideo(Bitmap) guarantees.
        BitmapDrawable originalBitmap = (BitmapDrawable) drawable;
        Bitmap originalPic = originalBitmap.getBitmap();
        // The new ARGB_8888 bitmap has the same intrinsic size and starts fully transparent, so
        // only the original drawn through the paint appears in it.
        Bitmap effectBitmap = Bitmap.createBitmap(originalBitmap.getIntrinsicWidth(), originalBitmap.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(effectBitmap);
        canvas.drawBitmap(originalPic, 0, 0, paint);
        Drawable effectDrawable = new BitmapDrawable(effectBitmap);
        return effectDrawable;
    }

    /**
     * 生成使用点选效果的背景
     */
    public StateListDrawable createSLD(Context context, final Drawable drawable) {
        StateListDrawable bg = new StateListDrawable();
        Paint paint = new Paint();
        // Only the alpha byte matters when drawBitmap uses this paint: 0x90 is 144 of 255, so the
        // pressed image is about 56% opaque.
        paint.setColor(0x90000000);
        Drawable pressed = createDrawable(drawable, paint);//按下状态使用的图片

        // StateListDrawable picks the first matching entry, so pressed+enabled must precede plain
        // enabled. The empty state set matches anything and acts as the fallback; for example, a
        // disabled view shows the original.
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                pressed);
        bg.addState(new int[]{android.R.attr.state_enabled}, drawable);
        bg.addState(new int[]{}, drawable);
        return bg;
    }

    public void setOnVideoListItemClickListener(OnVideoListItemViewClickListener onVideoListItemClickListener) {
        mOnVideoListItemViewClickListener = onVideoListItemClickListener;
    }

    public void setOnVideoListItemLongClickListener(OnVideoListItemViewLongClickListener onVideoListItemLongViewClickListener) {
        mOnVideoListItemViewLongClickListener = onVideoListItemLongViewClickListener;
    }

    public void setOnRemoveVideoItemClickListener(OnRemoveVideoItemClickListener OnRemoveVideoItemmClickListener) {
        mOnRemoveVideoItemmClickListener = OnRemoveVideoItemmClickListener;
    }

    /**
     * These callbacks carry no arguments, so a caller that needs to know which row was hit must
     * capture it when registering.
     */
    public interface OnVideoListItemViewClickListener {
        void onVideoListItemViewClick();
    }

    public interface OnVideoListItemViewLongClickListener {
        void onVideoListItemViewLongClick();
    }

    public interface OnRemoveVideoItemClickListener {
        void onRemoveVideoItemClick();
    }
}
