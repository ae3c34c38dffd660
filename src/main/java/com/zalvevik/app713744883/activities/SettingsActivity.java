/*
 * Hosts one settings fragment in a FrameLayout built in code. The container's generated view id is
 * saved with the instance state and reused on re-creation, so the fragment manager can put the
 * restored fragment back into a view with the same id. The fragment is added only on a fresh
 * start, and the Up arrow finishes the activity.
 */
package com.zalvevik.app713744883.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.zalvevik.app713744883.R;

/**
 * The settings screen opened from the wishlist page's settings row: it shows SettingsFragment
 * (the notification switch), the same screen container "CONTAINER_SETTINGS" shows.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Bundle key under which the container id survives re-creation.
     */
    private static final String KEY_CONTAINER_ID = "settings_container_id";

    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.settings));
        }
        FrameLayout container = new FrameLayout(this);
        // A fresh start generates a new id. After re-creation the saved one is reused, because the
        // restored fragment goes back into its old container id, and a new id would leave no
        // matching view.
        containerId = savedInstanceState == null
                ? android.view.View.generateViewId()
                : savedInstanceState.getInt(KEY_CONTAINER_ID);
        container.setId(containerId);
        setContentView(container);
        // Only on a fresh start: after re-creation the fragment manager restores the earlier
        // fragment itself, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            // By name: the fragment joins the build with the first commit's screens.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), "com.zalvevik.app713744883.fragments.SettingsFragment");
            getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, containerId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled above closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
