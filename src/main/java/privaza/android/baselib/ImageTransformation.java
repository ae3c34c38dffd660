package privaza.android.baselib;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales an image down so that it fits in width x height, keeping its aspect ratio. Images that
 * already fit are left as they are. A size of 0 or less puts no limit on that side.
 */
public class ImageTransformation implements Transformation {

    private final int width;
    private final int height;

    public ImageTransformation(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (w <= 0 || h <= 0) {
            return source;
        }
        double factor = 1.0;
        if (width > 0 && w > width) {
            factor = Math.min(factor, (double) width / w);
        }
        if (height > 0 && h > height) {
            factor = Math.min(factor, (double) height / h);
        }
        if (factor >= 1.0) {
            return source;
        }
        return scale(source, (int) Math.round(w * factor), (int) Math.round(h * factor));
    }

    @Override
    public String key() {
        return "fit_" + width + "x" + height;
    }

    /** Scales source to the size and recycles it, as Picasso expects of a transformation. */
    static Bitmap scale(Bitmap source, int width, int height) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        if (width == source.getWidth() && height == source.getHeight()) {
            return source;
        }
        Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }
}
