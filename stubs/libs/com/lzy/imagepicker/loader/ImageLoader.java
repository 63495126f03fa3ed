// Stand-in for lzy ImagePicker 0.6.x (com.lzy.widget:imagepicker): how the picker loads images into views.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {

    /** A thumbnail of the image at path, at most width x height (0 for the view's size). */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    /** The image at path, whole, for previewing it. */
    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);

    /** Frees the images held in memory, when the previews close. */
    void clearMemoryCache();
}
