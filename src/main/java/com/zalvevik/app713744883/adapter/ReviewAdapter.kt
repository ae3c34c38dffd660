/*
 * Lists product reviews in a RecyclerView, followed by a footer view supplied by the caller.
 * Positions below the review count are review rows inflated from product_review_item. The position
 * equal to that count, or 0 when there are no reviews, is the footer, and getItemCount adds
 * footerCount to the review count. ReviewViewHolder fills a row from a ReviewlistModel: initial,
 * name, reformatted date, rating, HTML title and body, vote counts, and optionally a transparent
 * background.
 */
package com.zalvevik.app713744883.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalvevik.app713744883.R
import privaza.android.baselib.model.integrations.ReviewlistModel
import java.text.SimpleDateFormat

class ReviewAdapter(
    private val footerview: View,
    private val mContext: Context,
    private val reviewlistModel: List<ReviewlistModel>,
    private val footerCount: Int,
    private val transparentBackground: Boolean
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The two view type values only need to differ; getItemViewType and onCreateViewHolder both
     * compare against them.
     */
    private val reviewViewType = 1
    private val footerViewType = 2
    private val transparentFlag=transparentBackground

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Footer rows need no binding because the footer view arrives already built from the
        // caller.
        when (viewHolder.itemViewType) {
            reviewViewType -> {
                val reviewViewHolder = viewHolder as ReviewViewHolder
                // Listeners are set again on every bind, replacing whatever a recycled row held
                // before.
                reviewViewHolder.upVoteButton.setOnClickListener(View.OnClickListener { view ->
                    onUpVoteClick(
                        view
                    )
                })
                reviewViewHolder.downVoteButton.setOnClickListener(View.OnClickListener { view ->
                    onDownVoteClick(
                        view
                    )
                })
                reviewViewHolder.bindReview(reviewlistModel[position], position, mContext)

            }
            footerViewType -> {

            }
        }

    }
    /**
     * With 3 reviews, position 3 is the footer; with an empty list, position 0 is.
     */
    fun isFooterPosition(position: Int): Boolean {
        return if (reviewlistModel.size > 0) position==reviewlistModel.size else position == 0
    }

    override fun getItemViewType(position: Int): Int {
        if(isFooterPosition(position))
            return footerViewType
        else
            return reviewViewType
    }

    override fun getItemCount(): Int {
        // With 3 reviews and a footerCount of 1 this gives 4 items; with no reviews only
        // footerCount rows remain.
        return if (reviewlistModel.size > 0) (reviewlistModel.size + footerCount) else footerCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val footerViewType = footerViewType
        val regularViewType = reviewViewType
        // The footer holder always wraps the same footerview instance passed to the constructor.
        return if (viewType == footerViewType) {
            FooterViewHolder(footerview);
        }
        else if (viewType == regularViewType) {
            val rootView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.product_review_item, parent, false)
            ReviewViewHolder(rootView,transparentFlag)
        } else {
            val rootView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.product_review_item, parent, false)
            ReviewViewHolder(rootView,transparentFlag)
        }
    }

    /**
     * The vote buttons and container are looked up once per holder, while the text and rating
     * views are found again on each bind.
     */
    class ReviewViewHolder(itemView: View,private val transparentBackground: Boolean) :RecyclerView.ViewHolder(itemView) {
        val upVoteButton: ImageView = itemView.findViewById(R.id.upVoteButton)
        val downVoteButton: ImageView = itemView.findViewById(R.id.downVoteButton)
        private val containerLayout: ConstraintLayout = itemView.findViewById(R.id.reviewContainer)

        fun bindReview(reviewinfo: ReviewlistModel, position: Int, context: Context) {
            // Takes the first character of the display name, so the name must not be empty.
            val firstChar = reviewinfo.getDisplay_name()[0].toString().capitalize()
            itemView.findViewById<TextView>(R.id.reviewerInitial)
                .setText(firstChar.capitalize())
            itemView.findViewById<TextView>(R.id.reviewerName)
                .setText(reviewinfo.getDisplay_name())
            val dateTime = reviewinfo.getCreated_at()

            // The input must match the yyyy-MM-dd'T'HH:mm:ss pattern or parse throws
            // ParseException; the output is day/month/two-digit year. Both formats use the default
            // locale and time zone.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val outputFormat = SimpleDateFormat("dd/MM/yy")
            val date = inputFormat.parse(dateTime)
            val outputText = outputFormat.format(date)
            itemView.findViewById<TextView>(R.id.reviewDate)
                .setText(outputText)
            // The score must be non-null, since !! throws NullPointerException otherwise.
            val rating = reviewinfo.getScore()!!.toFloat()
            itemView.findViewById<RatingBar>(R.id.reviewRating)
                .setRating(rating)
            itemView.findViewById<TextView>(R.id.reviewTitle)
                .setText(Html.fromHtml(reviewinfo.getTitle()))
            itemView.findViewById<TextView>(R.id.reviewDescription)
                .setText(Html.fromHtml(reviewinfo.getContent()))
            itemView.findViewById<TextView>(R.id.downVoteCount)
                .setText(reviewinfo.getVotes_down().toString())
            itemView.findViewById<TextView>(R.id.upVoteCount)
                .setText(reviewinfo.getVotes_up().toString())
            // The background is only changed when the flag is true; otherwise the layout's own
            // background stays.
            if(transparentBackground){
                containerLayout.setBackgroundColor(context.getResources().getColor(R.color.pdp_background_color_transparent))
            }
        }

    }
    private fun onUpVoteClick(view: View) {

    }
    private fun onDownVoteClick(view: View) {

    }

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
