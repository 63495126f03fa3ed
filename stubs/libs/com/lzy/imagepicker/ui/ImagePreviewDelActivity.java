// Stand-in for lzy ImagePicker 0.6.x's preview: lists the images passed in "extra_image_items", from
// "selected_image_position" on, each with a delete button. Going back returns the images left in the form
// they came: ImageItems with result code 1005 under "extra_image_items", or plain paths with RESULT_OK
// under "EXTRA_IMAGE_PATH".
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class ImagePreviewDelActivity extends Activity {

    private static final int RESULT_CODE_BACK = 1005;
    private static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    private static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    private static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    private ArrayList<Object> mItems;
    private boolean mPlainPaths;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItems = (ArrayList<Object>) getIntent().getSerializableExtra(EXTRA_IMAGE_ITEMS);
        mPlainPaths = !mItems.isEmpty() && mItems.get(0) instanceof String;
        final int width = getResources().getDisplayMetrics().widthPixels;
        // The library's preview pages through the images one at a time, while this stub lists them
        // all in one scrolling list with a delete button on each row.
        ListView list = new ListView(this);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.imagepicker_item_preview, parent, false);
                String path = pathAt(position);
                ImagePicker.getInstance().getImageLoader().displayImagePreview(ImagePreviewDelActivity.this, path,
                        (ImageView) view.findViewById(R.id.imagepicker_preview_image), width, width);
                ((TextView) view.findViewById(R.id.imagepicker_preview_name)).setText(path != null ? new File(path).getName() : "");
                view.findViewById(R.id.imagepicker_preview_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is deleted at once, whereas the library's preview first asks the
                        // user to confirm the deletion.
                        mItems.remove(position);
                        notifyDataSetChanged();
                    }
                });
                return view;
            }
        });
        setContentView(list);
        list.setSelection(getIntent().getIntExtra(EXTRA_SELECTED_IMAGE_POSITION, 0));
    }

    private String pathAt(int position) {
        Object item = mItems.get(position);
        return item instanceof ImageItem ? ((ImageItem) item).path : (String) item;
    }

    @Override
    public void onBackPressed() {
        if (mPlainPaths) {
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < mItems.size(); i++) {
                paths.add(pathAt(i));
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_IMAGE_PATH, paths));
        } else {
            setResult(RESULT_CODE_BACK, new Intent().putExtra(EXTRA_IMAGE_ITEMS, mItems));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ImagePicker.getInstance().getImageLoader().clearMemoryCache();
        super.onDestroy();
    }
}
