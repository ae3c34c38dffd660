package privaza.android.baselib;

import android.content.Context;

import com.squareup.picasso.Picasso;

/** Gives the app's Picasso instance (see PicassoProvider). */
public final class ImageLoaderHelper {

    private ImageLoaderHelper() {
    }

    public static Picasso getImageLoader(Context context) {
        return PicassoProvider.get(context);
    }
}
