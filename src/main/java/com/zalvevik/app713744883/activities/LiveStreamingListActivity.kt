/*
 * Shows live streams grouped by status, read as JSON from shared preferences once a service
 * request answers. onCreate keeps an optional stream_id and asks the service to refresh, and the
 * reply handler runs loadLiveStreams on the main thread. Before parseResponse rebuilds
 * displayItems with status header rows, loadLiveStreams snapshots the adapter's rows so
 * updateAdapter can decide whether to push new data. A stream matching stream_id is stored in
 * AppPreferences and opened in LiveStreamingActivity.
 */
package com.zalvevik.app713744883.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.adapter.LiveStreamAdapter
import com.zalvevik.app713744883.checkout.AppPreferences
import com.google.gson.Gson

import privaza.android.baselib.utils.Logger
import privaza.android.baselib.model.livestream.LiveStreamInfo
import privaza.android.baselib.model.livestream.LiveStreamResponse

class LiveStreamingListActivity : BaseActivity() {
    private val tag = LiveStreamingListActivity::class.java.simpleName
    private var adapter: LiveStreamAdapter? = null

    private var liveStreams: List<LiveStreamInfo> = ArrayList()
    /**
     * Rows given to the adapter: the streams plus header rows with view type 0, cleared and
     * refilled on each parse.
     */
    private var displayItems = mutableListOf<LiveStreamInfo>()

    /**
     * Id of the stream to open automatically; it is emptied on its first match, so later reloads
     * do not open it again.
     */
    private var streamId: String = ""

    /**
     * Snapshot of the adapter's rows taken just before a reparse, used only to detect changes.
     */
    private var previousItems = mutableListOf<LiveStreamInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_stream_list)

        val intent: Intent = intent
        if (intent.hasExtra("stream_id")) {
            streamId = intent.getStringExtra("stream_id").toString()
        }

        findViewById<ImageView>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }
        // The service fetches the streams from the app server (request 63) and stores them under
        // livestreamingresponse; the list reloads from there when it answers.
        sendServiceRequest(63, null, Messenger(Handler(Looper.getMainLooper()) { loadLiveStreams(); true }))
    }

    /**
     * Runs on each service reply; an empty or absent stored response shows the empty view instead
     * of the list.
     */
    override fun loadLiveStreams() {
        var response = sharedPreferences.getString("livestreamingresponse", "")
        Logger.log(tag, "response >> $response")
        if (response!!.length > 0) {
            var currentAdapter = adapter
            if (currentAdapter != null)
                // The snapshot is a new list, so clearing displayItems during the parse does not
                // alter it.
                previousItems = currentAdapter.getLiveStreams().toMutableList()
            parseResponse(response)
        } else {
            findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView).visibility =
                View.GONE
        }
    }

    lateinit var liveStreamResponse: LiveStreamResponse
    lateinit var responseJson: String

    private fun parseResponse(response: String) {
        liveStreamResponse = Gson().fromJson(response, LiveStreamResponse::class.java)
        liveStreams = liveStreamResponse.liveStreamList
        Logger.log(tag, "setButtonLiveStream size >> ${liveStreams.size}")
        if (liveStreams.size > 0) {
            findViewById<TextView>(R.id.emptyView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility =
                View.VISIBLE
            displayItems.clear()
            var selectedStreams: LiveStreamInfo? = null
            var lastStatus = ""
            for (stream in liveStreams) {
                // Only the first stream whose id matches is selected, since streamId is cleared on
                // that match.
                if (!TextUtils.isEmpty(streamId) && stream.getId().toString().equals(streamId)) {
                    streamId = ""
                    selectedStreams = stream
                }
                // A header row starts each new status group, except for streams in progress
                if (lastStatus.isEmpty() || !lastStatus.equals(stream.getStatus(), true)) {
                    lastStatus = stream.getStatus()
                    // Groups are compared ignoring case, but this check is case-sensitive.
                    // Example: statuses upcoming, upcoming, in_progress, ended give header, s1,
                    // s2, s3, header, s4, six rows.
                    if (!lastStatus.equals("in_progress", false)) {
                        var headerView = LiveStreamInfo()
                        headerView.setViewType(0)
                        headerView.setStatus(lastStatus)
                        displayItems.add(headerView)
                    }
                }
                displayItems.add(stream)
            }
            updateAdapter()
            responseJson = response
            // The selected stream is saved as JSON under a key built from livestreaming plus the
            // integrations string, then LiveStreamingActivity is started.
            if (selectedStreams != null) {
                var previousId: String =
                    "livestreaming" + getString(R.string.integrations)
                var option: String = Gson().toJson(selectedStreams).toString()
                AppPreferences.getInstance(applicationContext).putString(previousId, option)
                startActivity(Intent(this, LiveStreamingActivity::class.java))
            }
        } else {
            findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView).visibility =
                View.GONE
        }
        if (this::handler.isInitialized) handler.removeCallbacks(runnable)
    }

    /**
     * The first call creates the adapter over displayItems; after that, rows are pushed only when
     * the row count or the newest modification differs from the snapshot.
     */
    private fun updateAdapter() {
        if (adapter == null) {
            Logger.log(tag, "setAdapter")
            adapter = LiveStreamAdapter(this, displayItems)
            findViewById<RecyclerView>(R.id.recyclerView).adapter =
                adapter
        } else {
            if (previousItems.size != displayItems.size) {
                Logger.log(tag, "setAdapter: not same size reset")
                adapter!!.setLiveStreams(displayItems)
            } else if (getMaxLastModified(displayItems) != getMaxLastModified(previousItems)) {
                Logger.log(tag, "setAdapter: adapter data modified")
                adapter!!.setLiveStreams(displayItems)
            }
        }
    }

    lateinit var runnable: Runnable
    lateinit var handler: Handler

    /**
     * Header rows (view type 0) are skipped; returns 0 for an empty list or when no lastModified
     * exceeds 0.
     */
    private fun getMaxLastModified(items: List<LiveStreamInfo>): Int {
        var maxLastModified = 0
        for (stream in items) {
            if (stream.getViewType() != 0 && stream.getLastModified() > maxLastModified) {
                maxLastModified = stream.getLastModified()
            }
        }
        return maxLastModified
    }
}
