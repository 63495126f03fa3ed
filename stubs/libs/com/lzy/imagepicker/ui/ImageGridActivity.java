// Stand-in for lzy ImagePicker 0.6.x's picker: a grid of the images found through MediaStore and in the
// public Pictures, DCIM and Movies folders; the user ticks up to the select limit (or takes a photo) and
// the picks go back as ImageItems with result code 1004. The Matisse stand-in's picker builds on it
// through the protected methods.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ImageGridActivity extends Activity {

    private static final int RESULT_CODE_ITEMS = 1004;
    private static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final int REQUEST_CAPTURE = 1;

    private final List<File> mMedia = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private BaseAdapter mAdapter;
    private Button mDoneButton;
    private File mCaptureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagepicker_activity_grid);
        mMedia.addAll(findMedia());
        final int thumbnailSize = getResources().getDisplayMetrics().widthPixels / 3;
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mMedia.size();
            }

            @Override
            public Object getItem(int position) {
                return mMedia.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.imagepicker_item_grid, parent, false);
                final File file = mMedia.get(position);
                displayThumbnail(file, (ImageView) view.findViewById(R.id.imagepicker_thumbnail), thumbnailSize);
                CheckBox check = (CheckBox) view.findViewById(R.id.imagepicker_check);
                int order = mSelected.indexOf(file.getAbsolutePath());
                check.setChecked(order >= 0);
                check.setText(countable() && order >= 0 ? (order + 1) + ". " + file.getName() : file.getName());
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(file);
                    }
                });
                return view;
            }
        };
        GridView grid = (GridView) findViewById(R.id.imagepicker_grid);
        grid.setEmptyView(findViewById(R.id.imagepicker_empty));
        grid.setAdapter(mAdapter);

        mDoneButton = (Button) findViewById(R.id.imagepicker_done);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver(mSelected);
            }
        });
        View cameraButton = findViewById(R.id.imagepicker_camera);
        cameraButton.setVisibility(captureDirectory() != null ? View.VISIBLE : View.GONE);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        updateDoneButton();
    }

    private List<File> findMedia() {
        Set<File> found = new LinkedHashSet<>();
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                found.add(new File(cursor.getString(0)));
            }
        }
        for (String folder : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MOVIES}) {
            collect(Environment.getExternalStoragePublicDirectory(folder), found);
        }
        List<File> media = new ArrayList<>();
        for (File file : found) {
            if (file.isFile() && accepts(file)) {
                media.add(file);
            }
        }
        Collections.sort(media, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return media;
    }

    private void collect(File directory, Set<File> found) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    collect(file, found);
                } else {
                    found.add(file);
                }
            }
        }
    }

    /**
     * Picking an image here always takes a tick and then the done button, whereas in the library's
     * single-pick mode a tap on an image picks it at once.
     */
    private void toggle(File file) {
        String path = file.getAbsolutePath();
        if (!mSelected.remove(path)) {
            String refusal = mSelected.size() >= selectLimit() ? "最多选择" + selectLimit() + "个" : refuseReason(file);
            if (refusal != null) {
                Toast.makeText(this, refusal, Toast.LENGTH_SHORT).show();
            } else {
                mSelected.add(path);
            }
        }
        mAdapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        mDoneButton.setText("完成(" + mSelected.size() + "/" + selectLimit() + ")");
        mDoneButton.setEnabled(!mSelected.isEmpty());
    }

    private void capture() {
        boolean video = captureVideo();
        File directory = captureDirectory();
        directory.mkdirs();
        mCaptureFile = new File(directory, (video ? "VID_" : "IMG_")
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + (video ? ".mp4" : ".jpg"));
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri(mCaptureFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && mCaptureFile.exists()) {
            ArrayList<String> captured = new ArrayList<>();
            captured.add(mCaptureFile.getAbsolutePath());
            deliver(captured);
        }
    }

    /** Whether the picker lists this file: images. */
    protected boolean accepts(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : new String[]{".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"}) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    protected int selectLimit() {
        return ImagePicker.getInstance().getSelectLimit();
    }

    /** Whether ticked files show the order they were ticked in. */
    protected boolean countable() {
        return false;
    }

    /** Why this file may not be picked, or null when it may. */
    protected String refuseReason(File file) {
        return null;
    }

    protected void displayThumbnail(File file, ImageView imageView, int size) {
        ImagePicker.getInstance().getImageLoader().displayImage(this, file.getAbsolutePath(), imageView, size, size);
    }

    /** Where a photo taken from the picker goes, or null for no camera. */
    protected File captureDirectory() {
        return ImagePicker.getInstance().isShowCamera()
                ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera") : null;
    }

    /** Whether the camera records a video rather than a photo. */
    protected boolean captureVideo() {
        return false;
    }

    protected Uri captureUri(File file) {
        return Uri.fromFile(file);
    }

    /** Hands the picked files back to the caller and closes. */
    protected void deliver(ArrayList<String> paths) {
        ArrayList<ImageItem> items = new ArrayList<>();
        try {
            for (String path : paths) {
                ImageItem item = new ImageItem();
                // Unlike the library, which opens its own crop screen so the user can place the
                // crop box, this stub crops each path itself, from the image's centre, with no
                // screen shown.
                item.path = ImagePicker.getInstance().crop(path, getCacheDir());
                items.add(item);
            }
        } catch (IOException e) {
            Toast.makeText(this, "图片裁剪失败", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, items));
        finish();
    }
}
