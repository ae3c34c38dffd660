/*
 * Builds a circular drawable with centred text. The Builder collects text color, typeface, size,
 * bold and upper-case settings, buildRound passes them with the text and fill color into the
 * drawable, and at draw time ShapeDrawable paints the oval before the text is drawn over it.
 */
package com.zalvevik.app713744883.view.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A round avatar: a filled circle with a text (a chat user's initial) centred on it. Made through
 * builder().beginConfig() … endConfig().buildRound(text, color).
 */
public class AvatarDrawableBuilder extends ShapeDrawable {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int fontSize;

    private AvatarDrawableBuilder(Builder builder, String text, int color) {
        super(new OvalShape());
        getPaint().setColor(color);
        // A null text becomes an empty string, and upper-casing, with the default locale, is
        // applied only when the builder asked for it.
        this.text = builder.toUpperCase && text != null ? text.toUpperCase() : (text == null ? "" : text);
        this.fontSize = builder.fontSize;
        textPaint.setColor(builder.textColor);
        // Bold is faked on the paint, so it works even with a typeface that has no bold style.
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setTypeface(builder.font);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // With empty bounds the intrinsic size is used instead for the centre and the automatic
        // text size.
        int width = r.width() > 0 ? r.width() : getIntrinsicWidth();
        int height = r.height() > 0 ? r.height() : getIntrinsicHeight();
        // Without an explicit size the text is half the shorter side, e.g. 96×80 bounds give a
        // size of 40.
        int size = fontSize > 0 ? fontSize : Math.min(width, height) / 2;
        textPaint.setTextSize(size);
        float x = r.left + width / 2f;
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the glyphs' vertical middle sits on the centre.
        float y = r.top + height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, x, y, textPaint);
    }

    /** Collects the text style; every setter returns the builder itself. */
    public static class Builder {
        private int textColor = Color.WHITE;
        private Typeface font = Typeface.DEFAULT;
        /**
         * Any value of 0 or below means the size is derived from the bounds in draw.
         */
        private int fontSize = -1;
        private boolean bold;
        private boolean toUpperCase;

        /**
         * beginConfig and endConfig return the builder unchanged; they only frame the settings in
         * a call chain.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder useFont(Typeface typeface) {
            font = typeface;
            return this;
        }

        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder bold() {
            bold = true;
            return this;
        }

        public Builder toUpperCase() {
            toUpperCase = true;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /** A circle of that color with the text on it. */
        public AvatarDrawableBuilder buildRound(String text, int color) {
            return new AvatarDrawableBuilder(this, text, color);
        }
    }
}
