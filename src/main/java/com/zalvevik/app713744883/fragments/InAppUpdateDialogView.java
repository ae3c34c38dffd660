package com.zalvevik.app713744883.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvevik.app713744883.R;

/**
 * The "new version available" bar of the profile page: a tap opens the app's store listing.
 */
public class InAppUpdateDialogView extends FrameLayout {

    public InAppUpdateDialogView(Context context) {
        this(context, null);
    }

    public InAppUpdateDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView message = new TextView(context);
        message.setText(R.string.msg_new_updates_available);
        message.setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels; for example, a density of 2.0 gives 24 px, and the int cast
        // truncates fractions.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> openStoreListing());
    }

    private void openStoreListing() {
        Context context = getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // The view's context need not be an Activity, and starting from a non-Activity context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            setVisibility(GONE);
        }
    }
}
