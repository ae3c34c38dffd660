/*
 * Lists live streams in a RecyclerView that mixes section header rows with stream cards, and each
 * item's own viewType field chooses the row kind. setLiveStreams swaps in a new list and redraws
 * everything. A stream card shows a status-based thumbnail color and play icon, the title, the
 * start time and the first influencer. Tapping a card stores the stream as JSON and its
 * lastModified value in AppPreferences, then starts LiveStreamingActivity, which can read them
 * back.
 */
package com.zalvevik.app713744883.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.activities.LiveStreamingActivity
import com.zalvevik.app713744883.checkout.AppPreferences
import com.zalvevik.app713744883.common.TimeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.gson.Gson
import privaza.android.baselib.utils.AppConstants
import privaza.android.baselib.model.livestream.LiveStreamInfo

class LiveStreamAdapter(private val context: Context, livestreamList : List<LiveStreamInfo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the caller's list reference, not a copy, so both this list and setLiveStreams'
     * argument must stay unchanged while shown.
     */
    private var liveStreams: List<LiveStreamInfo> = livestreamList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType 0 marks a section header row. Any other value builds a stream card.
        return if(viewType == 0) {
            val view = LayoutInflater.from(context).inflate(R.layout.adapter_live_stream_section, parent, false)
            SectionViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.adapter_live_stream, parent, false)
            LiveStreamViewHolder(view)
        }
    }

    fun setLiveStreams(templivestreamList: List<LiveStreamInfo>) {
        liveStreams = templivestreamList
        notifyDataSetChanged()
    }

    fun getLiveStreams() : List<LiveStreamInfo>{
        return liveStreams
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val liveStream = liveStreams[position]

        if (holder is LiveStreamViewHolder) {
            holder.bind(liveStream)
        }else if(holder is SectionViewHolder) {
            holder.bind(liveStream)
        }
    }

    /**
     * The row kind comes from the data, so header rows are LiveStreamInfo entries too, and their
     * status picks the heading text.
     */
    override fun getItemViewType(position: Int): Int {
        return liveStreams[position].viewType
    }

    override fun getItemCount(): Int {
        return liveStreams.size
    }

    class SectionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.tvSeparateTitle)

        /**
         * Compares status without regard to case: "in_progress" gives "Live Streams", "ended"
         * gives "Ended Streams", and any other value gives "Upcoming Streams". A null item throws.
         */
        fun bind(liveStream: LiveStreamInfo?) {
                titleView.text =
                    if(liveStream!!.status.equals("in_progress", true))
                        "Live Streams"
                    else if(liveStream.status.equals("ended", true))
                        "Ended Streams"
                    else
                        "Upcoming Streams"
        }
    }

    class LiveStreamViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        private val context = itemView.context
        private val thumbnail : ImageView = itemView.findViewById(R.id.viewStreamPlayBg)
        private val playIcon: ImageView = itemView.findViewById(R.id.ivPlay)
        private val titleView : TextView = itemView.findViewById(R.id.tvStreamTitle)
        private val timeView : TextView = itemView.findViewById(R.id.tvStreamTime)
        private val ownerNameView : TextView = itemView.findViewById(R.id.tvStreamOwnerName)
        private val ownerRoleView : TextView = itemView.findViewById(R.id.tvStreamOwnerRole)
        private val moderateGroup : Group = itemView.findViewById(R.id.groupModerate)

        fun bind(liveStream: LiveStreamInfo?){
            // Gray is the default. Only an in-progress stream turns the thumbnail red and shows
            // the play icon.
            var thumbnailColor = R.color.gray_color

            if (liveStream != null) {
                if(liveStream.status.equals("in_progress", true)){
                    thumbnailColor = R.color.red_circle
                    playIcon.visibility = View.VISIBLE
                }else{
                    playIcon.visibility = View.GONE
                }
                titleView.text = liveStream.name
                // startTime is read as seconds. It is cut to Int and multiplied by 1000L in Long
                // to get milliseconds, so 1,700,000,000 becomes 1,700,000,000,000.
                timeView.text = TimeUtils.formatTimestamp(liveStream.startTime.toInt() * 1000L)

                // Only the first influencer is shown. A null or empty list hides the owner group.
                if(liveStream.influencers!= null && liveStream.influencers.size > 0) {
                    moderateGroup.visibility = View.VISIBLE
                    val influencer = liveStream.influencers[0]
                    ownerRoleView.text = influencer.designation
                    ownerNameView.text = influencer.name
                }else{
                    moderateGroup.visibility = View.GONE
                }
            }

            // The listener is set again on every bind, so a recycled row opens the stream it is
            // showing now.
            itemView.setOnClickListener {
                openStream(this, liveStream)
            }

            // The thumbnail is a flat color drawable sent through Glide, which center-crops it and
            // rounds the corners by 14 px.
            val drawable = ColorDrawable(ContextCompat.getColor(context, thumbnailColor))
            Glide.with(context).load(drawable).transform(CenterCrop(), RoundedCorners(14)).into(thumbnail)
        }

        companion object {
            // Stores the selected stream and its last-modified time before opening the player screen.
            private fun openStream(viewHolder: LiveStreamViewHolder, liveStream: LiveStreamInfo?) {
                // The key is "livestreaming" plus the integrations string resource, so any reader
                // must build the same key.
                val key = "livestreaming" + viewHolder.context.getString(R.string.integrations)
                val value = Gson().toJson(liveStream).toString()
                AppPreferences.getInstance(viewHolder.context).putString(key, value)
                // liveStream is dereferenced here, so a null stream throws after its JSON is
                // already saved.
                AppPreferences.getInstance(viewHolder.context).putString(AppConstants.livestreaming_last_modified, liveStream!!.lastModified.toString())
                // The activity is started from the row's own context.
                viewHolder.context.startActivity(Intent(viewHolder.context, LiveStreamingActivity::class.java))
            }

        }
    }
}
