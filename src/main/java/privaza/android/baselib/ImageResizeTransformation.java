package privaza.android.baselib;

import android.content.Context;

/** Scales an image to the given width, like ResizeTransformation. */
public class ImageResizeTransformation extends ResizeTransformation {

    public ImageResizeTransformation(Context context, int width, int height) {
        super(context, width, height);
    }
}
