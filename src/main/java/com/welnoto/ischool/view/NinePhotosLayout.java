/*
 * Shows a list of image paths as either one enlarged picture or a three-by-three grid and reports
 * taps on them. The constructor inflates the layout, binds the single view, nine cells and three
 * rows, and registers this object as the click listener for all ten images. setData stores the
 * list, sets which views are visible and loads images into them. onClick later reads the same list
 * to pass the tapped index, path and whole list to the Delegate.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.bumptech.glide.Glide;
import com.welnoto.ischool.R;
import com.welnoto.ischool.util.AttachHelper;
import com.welnoto.ischool.view.photolayout.BGAImage;

import java.util.List;

import jp.wasabeef.glide.transformations.CropSquareTransformation;

/**
 * 九宫格图片布局
 */
public class NinePhotosLayout extends LinearLayout implements View.OnClickListener {
    private TableLayout tableLayout;
    private ImageView oneImageView, imageView1, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7,
            imageView8, imageView9;
    /**
     * Kept as passed to setData; onClick indexes into it, so changing that list afterwards changes
     * what taps report.
     */
    private List<String> list;
    private Context context;
    private TableRow tableRow1, tableRow2, tableRow3;
    /**
     * Receiver of taps; while it is null, taps do nothing.
     */
    private Delegate mDelegate;

    public NinePhotosLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_nine_photos, this);
        // The lookups and casts need layout_nine_photos to contain these ids with these view
        // types.
        tableLayout = (TableLayout) findViewById(R.id.imageView_table);
        oneImageView = (ImageView) findViewById(R.id.imageView_one);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView3 = (ImageView) findViewById(R.id.imageView3);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        imageView5 = (ImageView) findViewById(R.id.imageView5);
        imageView6 = (ImageView) findViewById(R.id.imageView6);
        imageView7 = (ImageView) findViewById(R.id.imageView7);
        imageView8 = (ImageView) findViewById(R.id.imageView8);
        imageView9 = (ImageView) findViewById(R.id.imageView9);
        tableRow1 = (TableRow) findViewById(R.id.tableRow1);
        tableRow2 = (TableRow) findViewById(R.id.tableRow2);
        tableRow3 = (TableRow) findViewById(R.id.tableRow3);

        // One listener serves all ten images; onClick tells them apart by view id.
        oneImageView.setOnClickListener(this);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);
        imageView5.setOnClickListener(this);
        imageView6.setOnClickListener(this);
        imageView7.setOnClickListener(this);
        imageView8.setOnClickListener(this);
        imageView9.setOnClickListener(this);
    }

    public NinePhotosLayout(Context context) {
        this(context, null);
    }

    /**
     * photoMax is the cell side in pixels. An empty list hides everything, a list of exactly one
     * uses only the single view, and longer lists use the grid. The list must not be null.
     */
    public void setData(List<String> list, int photoMax) {
        this.list = list;

        if (list.size() == 0) {
            tableLayout.setVisibility(View.GONE);
            oneImageView.setVisibility(View.GONE);
        } else if (list.size() > 1) {
            // Cells fill in list order, three per row. A cell past the end is INVISIBLE so it
            // keeps its place in the row, while a row with no entries is GONE; with five paths,
            // row one is full, row two shows cells four and five with the sixth blank, and row
            // three is gone. At most nine paths are shown, and the ninth cell only when the list
            // has exactly nine.
            tableLayout.setVisibility(View.VISIBLE);
            oneImageView.setVisibility(View.GONE);

            if (list.size() == 1) {
                imageView1.setVisibility(View.VISIBLE);
                int max = photoMax * 2 + photoMax / 4;
                showImage(list.get(0), imageView1, max);
                tableRow1.setVisibility(View.VISIBLE);
            }

            if (list.size() >= 1) {
                imageView1.setVisibility(View.VISIBLE);
                showImage(list.get(0), imageView1, photoMax);
                tableRow1.setVisibility(View.VISIBLE);
            } else {
                imageView1.setVisibility(View.INVISIBLE);
                tableRow1.setVisibility(View.GONE);
            }
            if (list.size() >= 2) {
                imageView2.setVisibility(View.VISIBLE);
                showImage(list.get(1), imageView2, photoMax);
            } else {
                imageView2.setVisibility(View.INVISIBLE);
            }
            if (list.size() >= 3) {
                imageView3.setVisibility(View.VISIBLE);
                showImage(list.get(2), imageView3, photoMax);
            } else {
                imageView3.setVisibility(View.INVISIBLE);
            }
            if (list.size() >= 4) {
                imageView4.setVisibility(View.VISIBLE);
                showImage(list.get(3), imageView4, photoMax);
                tableRow2.setVisibility(View.VISIBLE);
            } else {
                imageView4.setVisibility(View.INVISIBLE);
                tableRow2.setVisibility(View.GONE);
            }
            if (list.size() >= 5) {
                imageView5.setVisibility(View.VISIBLE);
                showImage(list.get(4), imageView5, photoMax);
            } else {
                imageView5.setVisibility(View.INVISIBLE);
            }
            if (list.size() >= 6) {
                imageView6.setVisibility(View.VISIBLE);
                showImage(list.get(5), imageView6, photoMax);
            } else {
                imageView6.setVisibility(View.INVISIBLE);
            }
            if (list.size() >= 7) {
                imageView7.setVisibility(View.VISIBLE);
                showImage(list.get(6), imageView7, photoMax);
                tableRow3.setVisibility(View.VISIBLE);
            } else {
                tableRow3.setVisibility(View.GONE);
                imageView7.setVisibility(View.INVISIBLE);
            }
            if (list.size() >= 8) {
                imageView8.setVisibility(View.VISIBLE);
                showImage(list.get(7), imageView8, photoMax);
            } else {
                imageView8.setVisibility(View.INVISIBLE);
            }
            if (list.size() == 9) {
                imageView9.setVisibility(View.VISIBLE);
                showImage(list.get(8), imageView9, photoMax);
            } else {
                imageView9.setVisibility(View.INVISIBLE);
            }
        } else {
            tableLayout.setVisibility(View.GONE);
            oneImageView.setVisibility(View.VISIBLE);
            // The single picture gets a larger bound: for photoMax 100 this is 200 + 100/4 = 225
            // pixels, using integer division.
            int max = photoMax * 2 + photoMax / 4;
            showImage(list.get(0), oneImageView, max, max);
        }
    }

    private void showImage(String path, ImageView imageView) {
        Glide.with(context).load(AttachHelper.getMiddleUrl(path)).placeholder(R.mipmap.default_image)
                .error(R.mipmap.default_image).bitmapTransform(new CropSquareTransformation(context)).centerCrop()
                .into(imageView);
    }

    /**
     * Forces the cell to a photoMax by photoMax square through its layout params, which must be
     * LinearLayout params (TableRow params extend them). It then asks Glide for a square-cropped
     * bitmap of that size, showing the default image while loading and on error.
     */
    private void showImage(String path, ImageView imageView, int photoMax) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.height = photoMax;
        params.width = photoMax;
        imageView.setLayoutParams(params);
        Glide.with(context).load(AttachHelper.getMiddleUrl(path)).placeholder(R.mipmap.default_image)
                .error(R.mipmap.default_image).override(photoMax, photoMax)
                .bitmapTransform(new CropSquareTransformation(context)).centerCrop().into(imageView);
    }

    /**
     * Only caps the view's size; fitting the picture is left to BGAImage.display, which receives
     * the width cap.
     */
    private void showImage(String path, ImageView imageView, int maxWidth, int maxHeight) {
        imageView.setMaxWidth(maxWidth);
        imageView.setMaxHeight(maxHeight);

        BGAImage.display(imageView, R.mipmap.default_image, AttachHelper.getMiddleUrl(path), maxWidth);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onClick(View v) {
        // The position is the index in the list, and imageView_one and imageView1 both report 0.
        // Each get stays in range while only cells backed by the list are visible, as setData
        // arranges.
        switch (v.getId()) {
        case R.id.imageView_one:
            if (mDelegate != null) {
                mDelegate.onClickNinePhotoItem(v, 0, list.get(0), list);
            }

            break;
        case R.id.imageView1:
            if (mDelegate != null) {
                mDelegate.onClickNinePhotoItem(v, 0, list.get(0), list);
            }
            break;

        case R.id.imageView2:
            if (mDelegate != null) {
                mDelegate.onClickNinePhotoItem(v, 1, list.get(1), list);
            }
            break;
        case R.id.imageView3:
            if (mDelegate != null) {
                mDelegate.onClickNinePhotoItem(v, 2, list.get(2), list);
            }
            break;
        case R.id.imageView4:
            if (mDelegate != null) {
                mDelegate.onClickNinePhotoItem(v, 3, list.get(3), list);
            }
            break;
        case R.id.imageView5:
            if (mDelegate != null) {
                mDelegate.onClickNinePhotoItem(v, 4, list.get(4), list);
            }
            break;
        case R.id.imageView6:
            if (mDelegate != null) {
                mDelegate.onClickNinePhotoItem(v, 5, list.get(5), list);
            }
            break;
        case R.id.imageView7:
            if (mDelegate != null) {
                mDelegate.onClickNinePhotoItem(v, 6, list.get(6), list);
            }
            break;
        case R.id.imageView8:
            if (mDelegate != null) {
                mDelegate.onClickNinePhotoItem(v, 7, list.get(7), list);
            }
            break;
        case R.id.imageView9:
            if (mDelegate != null) {
                mDelegate.onClickNinePhotoItem(v, 8, list.get(8), list);
            }
            break;
        }
    }

    /**
     * Callback for taps; position is zero-based, model is the tapped path and models is the list
     * given to setData.
     */
    public interface Delegate {
        void onClickNinePhotoItem(View view, int position, String model, List<String> models);
    }
}
