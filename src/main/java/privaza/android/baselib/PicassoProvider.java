package privaza.android.baselib;

import android.content.Context;

import com.squareup.picasso.Picasso;

/** The app's one Picasso instance, used to load every remote image. */
public final class PicassoProvider {

    private PicassoProvider() {
    }

    public static Picasso get(Context context) {
        return Picasso.with(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static Picasso getInstance(Context context) {
        return get(context);
    }

    public static Picasso getPicasso(Context context) {
        return get(context);
    }
}
