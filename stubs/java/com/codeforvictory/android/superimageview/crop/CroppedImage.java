/*
 * Stand-in for SuperImageView's crop feature (not served here): scales the drawable to fill the view and
 * keeps the side the crop type names. Types: 1 left, 4 right, 6 centre, 7 bottom; others keep the view's
 * own scale type.
 */
package com.codeforvictory.android.superimageview.crop;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CroppedImage {
    private final ImageView view;
    private int cropType = -1;

    public CroppedImage(ImageView view) {
        this.view = view;
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
        apply();
    }

    public void apply() {
        Drawable d = view.getDrawable();
        int vw = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int vh = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if (cropType < 0 || d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float scale = Math.max(vw / dw, vh / dh);
        float extraX = dw * scale - vw, extraY = dh * scale - vh;
        float dx = -extraX / 2, dy = -extraY / 2;
        if (cropType == 1) dx = 0;
        else if (cropType == 4) dx = -extraX;
        else if (cropType == 7) dy = -extraY;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(matrix);
    }
}
