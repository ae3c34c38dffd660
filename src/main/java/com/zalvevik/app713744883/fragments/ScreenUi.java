/*
 * Static factories that build and set up single views in code. Sizes go through dp, text views and
 * buttons get their size and padding, images are loaded with Picasso, and price formats an amount
 * for display. The builders keep no state, and each call returns a new view for the caller to add.
 */
package com.zalvevik.app713744883.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/** Small builders for the plain views of the screens written in code (no own layout file). */
public final class ScreenUi {

    private ScreenUi() {
    }

    /**
     * Converts density-independent pixels to pixels for this screen and truncates the result; at
     * density 2.0, dp(context, 16) gives 32.
     */
    public static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /** A padded vertical column. */
    public static LinearLayout column(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 16);
        column.setPadding(pad, pad, pad, pad);
        return column;
    }

    /** A scroll view holding content, filling its parent. */
    public static ScrollView scroll(Context context, View content) {
        ScrollView scroll = new ScrollView(context);
        // fillViewport stretches short content to the scroll view's full height instead of leaving
        // it at its wrapped size.
        scroll.setFillViewport(true);
        scroll.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return scroll;
    }

    public static TextView text(Context context, CharSequence text, int sizeSp, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        if (bold) view.setTypeface(Typeface.DEFAULT_BOLD);
        int pad = dp(context, 4);
        // Only vertical padding is set, so the text lines up with the column's left edge.
        view.setPadding(0, pad, 0, pad);
        return view;
    }

    public static Button button(Context context, CharSequence label, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(label);
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        return button;
    }

    public static EditText edit(Context context, CharSequence hint, int inputType) {
        EditText edit = new EditText(context);
        edit.setHint(hint);
        // An inputType of 0 falls back to plain text.
        edit.setInputType(inputType == 0 ? InputType.TYPE_CLASS_TEXT : inputType);
        // Only the exact flag pair TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE allows several
        // lines; every other type, 0 included, gives a single-line field.
        edit.setSingleLine(inputType != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE));
        return edit;
    }

    public static ProgressBar progress(Context context) {
        ProgressBar bar = new ProgressBar(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These are LinearLayout params, so the centring takes effect when the bar is placed in a
        // LinearLayout such as the one column() returns.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        bar.setLayoutParams(params);
        return bar;
    }

    /** An image of the given height loaded from url (nothing when url is empty). */
    public static ImageView image(Context context, String url, int heightDp) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The height goes through dp, so a heightDp of 160 becomes 320 pixels at density 2.0,
        // while the width fills the parent.
        image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, heightDp)));
        load(context, url, image);
        return image;
    }

    public static void load(Context context, String url, ImageView into) {
        // An empty or null url leaves the ImageView blank, and any exception thrown by the Picasso
        // call is caught and dropped.
        if (!TextUtils.isEmpty(url)) {
            try {
                Picasso.with(context).load(url).into(into);
            } catch (Exception ignored) {
            }
        }
    }

    /** The amount with two decimals, prefixed by the currency code when one is known. */
    public static String price(String currency, double amount) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale; price("EUR",
        // 3.5) gives "EUR 3.50", and with an empty currency just "3.50".
        String value = String.format(java.util.Locale.US, "%.2f", amount);
        return TextUtils.isEmpty(currency) ? value : currency + " " + value;
    }
}
