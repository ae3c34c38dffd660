package com.zalvevik.app713744883.checkout;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Small text and keyboard helpers. */
public final class StringUtils {

    private StringUtils() {
    }

    /** The index of [part] in [text]; -1 when either is null or [part] is not there. */
    public static int indexOf(String text, String part) {
        if (text == null || part == null) {
            return -1;
        }
        return text.indexOf(part);
    }

    /** Hides the soft keyboard that [view]'s window shows. */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
