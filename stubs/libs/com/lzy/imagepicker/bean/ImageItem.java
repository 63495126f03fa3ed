// Stand-in for lzy ImagePicker 0.6.x: one picked image.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    /**
     * This stub holds only the path; the library's ImageItem also has the name, size, width,
     * height, MIME type and time added.
     */
    public String path;
}
