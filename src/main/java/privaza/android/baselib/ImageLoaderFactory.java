package privaza.android.baselib;

import android.content.Context;

import com.squareup.picasso.Picasso;

/** Gives the app's Picasso instance (see PicassoProvider). */
public final class ImageLoaderFactory {

    private ImageLoaderFactory() {
    }

    public static Picasso create(Context context) {
        return PicassoProvider.get(context);
    }
}
