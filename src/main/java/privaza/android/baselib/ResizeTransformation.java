package privaza.android.baselib;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales an image to the given width, keeping its aspect ratio; the height is only a cap (0 or
 * less: no cap). Smaller images are scaled up too, so a row of images has one width.
 */
public class ResizeTransformation implements Transformation {

    private final int width;
    private final int height;

    public ResizeTransformation(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (width <= 0 || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return source;
        }
        double ratio = (double) source.getHeight() / source.getWidth();
        int targetWidth = width;
        int targetHeight = (int) Math.round(targetWidth * ratio);
        if (height > 0 && targetHeight > height) {
            targetHeight = height;
            targetWidth = (int) Math.round(targetHeight / ratio);
        }
        return ImageTransformation.scale(source, targetWidth, targetHeight);
    }

    @Override
    public String key() {
        return "resize_" + width + "x" + height;
    }
}
