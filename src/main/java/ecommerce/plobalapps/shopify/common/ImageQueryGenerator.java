package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.text.TextUtils;

/** Shopify CDN image URLs for a wanted size ("width" query parameter of the image service). */
public final class ImageQueryGenerator {

    public static final ImageQueryGenerator INSTANCE = new ImageQueryGenerator();

    private ImageQueryGenerator() {
    }

    /** The image URL asking for the given width in pixels; the URL as it is when width is not positive. */
    public String getCustomImageURL(Context context, String src, int width) {
        if (TextUtils.isEmpty(src) || width <= 0) return src;
        String url = src.replaceAll("([?&])width=\\d+&?", "$1");
        if (url.endsWith("?") || url.endsWith("&")) url = url.substring(0, url.length() - 1);
        return url + (url.contains("?") ? "&" : "?") + "width=" + width;
    }
}
