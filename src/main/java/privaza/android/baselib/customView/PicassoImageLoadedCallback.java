package privaza.android.baselib.customView;

import android.view.View;

import com.squareup.picasso.Callback;

/**
 * Picasso callback for an image shown with a loading indicator: the indicator is hidden when the
 * image has loaded or failed. Subclasses add what else should happen.
 */
public class PicassoImageLoadedCallback implements Callback {

    protected DotProgressBar progressBar;

    public PicassoImageLoadedCallback(DotProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public DotProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void onSuccess() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
