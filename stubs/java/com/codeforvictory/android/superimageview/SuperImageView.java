/*
 * Stand-in for codeforvictory's SuperImageView (not served here): an ImageView that carries features;
 * the app uses only its CroppedImage feature.
 */
package com.codeforvictory.android.superimageview;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;
import com.codeforvictory.android.superimageview.crop.CroppedImage;

public class SuperImageView extends AppCompatImageView {
    private final CroppedImage croppedImage = new CroppedImage(this);

    public SuperImageView(Context context) {
        super(context);
    }

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public <T> T getFeature(Class<T> feature) {
        return feature == CroppedImage.class ? (T) croppedImage : null;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        croppedImage.apply();
        return changed;
    }
}
