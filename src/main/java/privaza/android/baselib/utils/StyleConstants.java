package privaza.android.baselib.utils;

import android.graphics.Typeface;

/** Typeface of error messages. */
public class StyleConstants {

    public static Typeface ERROR_STYLE = Typeface.DEFAULT;
}
