/*
 * Reads one live stream saved as JSON in AppPreferences, parses it with Gson into LiveStreamInfo,
 * and lists its name, status, start time and hosts in a scrolling column. Missing or unparseable
 * JSON shows the no-live-streams message instead.
 */
package com.zalvevik.app713744883.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AppPreferences;
import com.zalvevik.app713744883.fragments.ScreenUi;

import java.text.DateFormat;
import java.util.Date;

import privaza.android.baselib.model.livestream.LiveStreamInfo;

/**
 * One live stream. The list screen and its adapter store the chosen stream as JSON in
 * AppPreferences under "livestreaming" + R.string.integrations before starting this screen;
 * its name, status, start time and hosts are shown.
 */
public class LiveStreamingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.layouts_a_live_streams));
        }
        LinearLayout column = ScreenUi.column(this);
        // The column is attached first so the early return for a missing stream still shows its
        // message.
        setContentView(ScreenUi.scroll(this, column));
        String json = AppPreferences.getInstance(getApplicationContext())
                .getString("livestreaming" + getString(R.string.integrations), "");
        LiveStreamInfo stream = null;
        try {
            // Malformed JSON is swallowed here and leaves stream null, which leads to the empty
            // message below.
            stream = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, LiveStreamInfo.class);
        } catch (Exception ignored) {
        }
        if (stream == null) {
            column.addView(ScreenUi.text(this, getString(R.string.layouts_a_no_live_streams), 16, false));
            return;
        }
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(stream.getName());
        column.addView(ScreenUi.text(this, stream.getName(), 22, true));
        if (!TextUtils.isEmpty(stream.getStatus())) {
            column.addView(ScreenUi.text(this, stream.getStatus().toUpperCase(), 14, true));
        }
        if (stream.getStartTime() > 0) {
            // Start times come in seconds or milliseconds since the epoch.
            long millis = stream.getStartTime() < 100000000000L ? stream.getStartTime() * 1000L : stream.getStartTime();
            // Values under 100,000,000,000 are taken as seconds, so 1,600,000,000 becomes
            // 1,600,000,000,000 ms, while a value that is already that large is used as is; the
            // result is formatted as date and time in the device's default locale.
            column.addView(ScreenUi.text(this, "Starts " + DateFormat.getDateTimeInstance().format(new Date(millis)), 15, false));
        }
        if (stream.getInfluencers() != null) {
            for (LiveStreamInfo.Influencer influencer : stream.getInfluencers()) {
                String line = influencer.getName()
                        + (TextUtils.isEmpty(influencer.getDesignation()) ? "" : " · " + influencer.getDesignation());
                column.addView(ScreenUi.text(this, line, 15, false));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes without a transition override, unlike the other screens.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
