// Stand-in for Matisse 0.5.x's picker: the ImagePicker stand-in's grid, offering the chosen types up to
// maxSelectable, checking the filters, and returning the picks as paths and file Uris with RESULT_OK.
package com.zhihu.matisse;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zhihu.matisse.filter.Filter;

import java.io.File;
import java.util.ArrayList;

public class MatisseActivity extends ImageGridActivity {

    private final SelectionCreator mSpec = SelectionCreator.sCurrent;

    @Override
    protected boolean accepts(File file) {
        return mSpec.mMimeTypes.contains(MimeType.of(file));
    }

    @Override
    protected int selectLimit() {
        return mSpec.mMaxSelectable;
    }

    @Override
    protected boolean countable() {
        return mSpec.mCountable;
    }

    @Override
    protected String refuseReason(File file) {
        for (Filter filter : mSpec.mFilters) {
            String refusal = filter.filter(this, MimeType.of(file), file);
            if (refusal != null) {
                return refusal;
            }
        }
        return null;
    }

    @Override
    protected void displayThumbnail(File file, ImageView imageView, int size) {
        mSpec.mImageEngine.loadThumbnail(this, size, null, imageView, Uri.fromFile(file));
    }

    @Override
    protected File captureDirectory() {
        if (!mSpec.mCapture) {
            return null;
        }
        return mSpec.mCaptureStrategy.isPublic ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    @Override
    protected boolean captureVideo() {
        // The library's capture always takes a photo; this records a video instead when every
        // chosen type is a video type.
        return MimeType.ofVideo().containsAll(mSpec.mMimeTypes);
    }

    @Override
    protected Uri captureUri(File file) {
        return FileProvider.getUriForFile(this, mSpec.mCaptureStrategy.authority, file);
    }

    @Override
    protected void deliver(ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // The library returns MediaStore content Uris, while this builds file Uris from the
            // picked paths.
            uris.add(Uri.fromFile(new File(path)));
        }
        setResult(RESULT_OK, new Intent()
                .putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths)
                .putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris));
        finish();
    }
}
