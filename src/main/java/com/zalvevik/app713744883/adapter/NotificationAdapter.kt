/*
 * Shows a paged list of notifications that can end in one footer row, showing either a loading
 * dots bar or an end-of-list message. The footer is a placeholder NotificationModel added to the
 * same list. getItemViewType treats the last position as the footer while showLoader or
 * showFooterMessage is set. hideLoader removes whatever item is last, so it must run while the
 * loader placeholder is still last, before new notifications are added. The init block works out
 * the image height from half the device width.
 */
package com.zalvevik.app713744883.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.checkout.AnalyticsTracker
import privaza.android.baselib.NotificationModel
import privaza.android.baselib.common.DateTimeHelper
import privaza.android.baselib.utils.PlobalFunctions
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.interfaces.RecyclerViewClickListener

class NotificationAdapter(private val mContext: Context, private val recyclerViewClickListener: RecyclerViewClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val TYPE_ITEM = 1
    private val TYPE_FOOTER = 2
    private val notificationModels: ArrayList<NotificationModel> = ArrayList()
    /**
     * Set by showLoader and cleared by hideLoader. While true, the last row is drawn as the
     * footer.
     */
    private var showLoader = false
    /**
     * Set by showFooterMessage and never cleared here.
     */
    private var showFooterMessage = false
    private val plobalFunctions: PlobalFunctions
    /**
     * Half the device width in pixels, used to size each notification image.
     */
    private val loadThreshold: Int

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val view: View = inflater.inflate(R.layout.notification_line_item, viewGroup, false)
        // The footer type uses home_page_footer. Every other type uses the notification row view
        // inflated above.
        return if (viewType == TYPE_FOOTER) {
            val footer = inflater.inflate(R.layout.home_page_footer, viewGroup, false)
            FooterViewHolder(footer)
        } else {
            NotificationViewHolder(view)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The view type is worked out again from the flags, not read from the holder.
        val viewType = getItemViewType(position)
        if (viewType == TYPE_ITEM) {
            val notificationViewHolder = viewHolder as NotificationViewHolder
            val model: NotificationModel = notificationModels.get(position)
            notificationViewHolder.bind(model, position, mContext)
        } else if (viewType == TYPE_FOOTER) {
            val footerViewHolder = viewHolder as FooterViewHolder
            // When both flags are set, the end message wins over the loader.
            if (showFooterMessage) footerViewHolder.showEndMessage(position, mContext) else footerViewHolder.showLoader(
                position,
                mContext
            )
        }
    }

    override fun getItemCount(): Int {
        // The count includes any footer placeholder, since it sits in the same list.
        return if (notificationModels.size > 0) notificationModels.size else 0
    }

    // The last item is the footer while the loader or the end message is shown.
    override fun getItemViewType(position: Int): Int {
        // With 5 entries and showLoader true, position 4 is the footer and positions 0 to 3 are
        // items. With both flags false, every position is an item.
        return if (position == notificationModels.size - 1 && showLoader) TYPE_FOOTER else if (position == notificationModels.size - 1 && showFooterMessage) TYPE_FOOTER else TYPE_ITEM
    }

    fun addNotification(mc: NotificationModel) {
        notificationModels.add(mc)
        // Each added item sends its own insert notice, so addNotifications sends one notice per
        // element.
        notifyItemInserted(notificationModels.size - 1)
    }

    fun addNotifications(mcList: List<NotificationModel>) {
        for (mc in mcList) {
            addNotification(mc)
        }
    }

    fun showLoader() {
        showLoader = true
        val loadMarker = NotificationModel()
        // The type string marks the placeholder. The view type is still decided by the flags, not
        // by this field.
        loadMarker.type = "footer_loader"
        addNotification(loadMarker)
    }

    fun showFooterMessage() {
        showFooterMessage = true
        val loadMarker = NotificationModel()
        loadMarker.type = "footer_message"
        addNotification(loadMarker)
    }

    fun hideLoader() {
        showLoader = false
        // Clears only the loader flag and removes the last entry whatever it is. The
        // footer-message flag stays as it was.
        val position = notificationModels.size - 1
        val loadMarker: NotificationModel? = getNotification(position)
        if (loadMarker != null) {
            notificationModels.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Throws IndexOutOfBoundsException when the position is outside the list.
     */
    fun getNotification(position: Int): NotificationModel {
        return notificationModels[position]
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Only shows the dots bar and leaves the end-message text as the layout set it.
         */
        fun showLoader(position: Int, context: Context) {
            val dpb: DotProgressBar = itemView.findViewById(R.id.dotProgressBar)
            dpb.setVisibility(View.VISIBLE)
        }

        fun showEndMessage(position: Int, context: Context) {
            // Hides the dots bar, then shows the notifications_list_end text.
            itemView.findViewById<View>(R.id.dotProgressBar).setVisibility(View.GONE)
            val tv: TextView = itemView.findViewById(R.id.footerText)
            tv.setVisibility(View.VISIBLE)
            tv.text = mContext.getString(R.string.notifications_list_end)
        }
    }

    inner class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(
            notificationModel: NotificationModel,
            position: Int,
            context: Context
        ) {
            val title: TextView = itemView.findViewById(R.id.notificationTitle)
            title.setText(notificationModel.title)
            val description: TextView = itemView.findViewById(R.id.notificationMessage)
            description.setText(notificationModel.message)
            val container: ConstraintLayout = itemView.findViewById(R.id.notificationContainer)
            // The listener keeps the position from bind time and passes it with the clicked view
            // to recyclerViewClickListener.
            container.setOnClickListener(View.OnClickListener { view ->
                recyclerViewClickListener.onClicked(view, position)
            })
            if (!TextUtils.isEmpty(notificationModel.image_url)) {
                val imageview = itemView.findViewById<ImageView>(R.id.notificationImage)
                imageview.visibility = View.VISIBLE
                // The height is half the device width minus the top_margin_15 dimension in pixels.
                // For example, 1080 gives 540, and 540 minus 45 gives 495.
                imageview.layoutParams.height =
                    loadThreshold - context.resources.getDimension(R.dimen.top_margin_15).toInt()
                // Image loading is handed to AnalyticsTracker.loadImage.
                AnalyticsTracker.loadImage(mContext, imageview, notificationModel.image_url)
            } else (itemView.findViewById<View>(R.id.notificationImage) as ImageView).visibility =
                View.GONE
            // Only a positive timestamp is shown, and it is formatted from its string form.
            // Otherwise the view is hidden, so recycled rows do not keep an old time.
            if (notificationModel.timestamp > 0L) {
                val price: TextView = itemView.findViewById(R.id.notificationTime)
                price.text = DateTimeHelper.getInstance().formatDate(mContext, notificationModel.timestamp.toString())
                price.visibility = View.VISIBLE
            } else (itemView.findViewById<View>(R.id.notificationTime) as TextView).visibility =
                View.GONE
        }
    }

    init {
        // Assigns both vals at construction from the application context, so loadThreshold is
        // ready before any bind reads it.
        plobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(mContext.applicationContext)
        loadThreshold = plobalFunctions.getDeviceWidth() / 2
    }
}
