// Stand-in for lzy ImagePicker 0.6.x: the shape of the crop box, here only as the style ImagePicker crops to.
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
