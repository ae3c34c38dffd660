/*
 * Shows the signed-in customer's orders as a paged list, fetching each page with OrdersTask and a
 * cursor, and appending the results to an adapter that ends in a footer row. onCreateView reads
 * the row layout choice and image settings, then either loads the first page or opens login. After
 * that, a scroll listener calls loadOrders whenever hasMore is true and loading is false. The
 * fragment, the adapter and the listener share the loading, hasMore, pageCursor and ordersAdapter
 * state, and refresh resets all four. Results coming back from the login screen (201) and the
 * order details screen (302) either start a load or swap one order in place.
 */
package com.zalvevik.app713744883.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvevik.app713744883.MyApplication
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.activities.LoginActivity
import com.zalvevik.app713744883.activities.MyOrdersDetailsActivity
import com.zalvevik.app713744883.checkout.AnalyticsTracker
import com.zalvevik.app713744883.checkout.AppLogger
import com.zalvevik.app713744883.checkout2.TrackOrderBinding
import ecommerce.plobalapps.shopify.buy3.model.Customer
import ecommerce.plobalapps.shopify.checkout.OrdersTask
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import java.text.SimpleDateFormat
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ImageConfigModel

class MyOrdersFragment : BaseFragment() {

    /**
     * Read from shared preferences in onCreateView. When true, orderViewType rows format the total
     * with the order's own currency code. Otherwise they use the plain price format.
     */
    var shopifyCurrency = false
        private set

    private var binding: TrackOrderBinding? = null
    /**
     * Set to true when loadOrders starts and back to false in either callback. The scroll listener
     * reads it so it does not start a second request while one is pending.
     */
    internal var loading = false
    /**
     * The negation of the task's object3 flag. It decides whether the scroll listener asks for
     * another page and whether the footer shows loading dots or end text.
     */
    internal var hasMore = false
    /**
     * Set when a fulfilled or partially fulfilled order is opened from a layout "2" row. onResume
     * then calls refresh, which clears the flag.
     */
    var shouldRefresh = false
    /**
     * Stays null until the first non-empty page arrives. refresh sets it back to null so that the
     * next page builds a new adapter instead of appending.
     */
    var ordersAdapter: OrdersAdapter? = null
    private var imageConfig: ImageConfigModel? = null
    /**
     * Defaults to 240 in onCreateView and is replaced by the image config's half_width_px only
     * when that value is positive.
     */
    private var halfWidthPx: Int = 0

    //endless scrolling
    private var pageCursor = ""

    override fun onCreateView(
        mInflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppLogger.log(logPrefix + "onCreateView")
        binding = DataBindingUtil.inflate(mInflater, R.layout.fragment_my_orders, container, false)
        val linearLayoutManager = LinearLayoutManager(activity)

        // The layout id is kept in the shared LayoutIdHolder object so the adapter's
        // getItemViewType can read it. A value of "2" selects the item layout with an image, and
        // any other value selects the default row.
        if (requireArguments() != null) {
            LayoutIdHolder.layoutId = requireArguments().get("layout_id") as String
        }

        binding!!.recyclerviewTrackOrder.layoutManager = linearLayoutManager
        binding!!.recyclerviewTrackOrder.isNestedScrollingEnabled = false
        binding!!.recyclerviewTrackOrder.setHasFixedSize(true)
        // When the view is recreated, reattaching the existing adapter keeps the pages already
        // loaded instead of starting again from empty.
        if (ordersAdapter != null) {
            binding!!.recyclerviewTrackOrder.adapter = ordersAdapter
        }

        shopifyCurrency = sharedPreferences.getBoolean(getString(R.string.tag_shopify_currency), false)

        halfWidthPx = 240

        // Only a present config with a positive half width changes halfWidthPx. A present config
        // also turns on image sizing in layout "2" rows.
        if (privaza.android.baselib.utils.AppDataHolder.appData.getImageConfigModel() != null) {
            imageConfig = privaza.android.baselib.utils.AppDataHolder.appData.getImageConfigModel()

            if (imageConfig!!.half_width_px > 0) {
                halfWidthPx = imageConfig!!.half_width_px
            }
        }
        // A first page is requested only when the user is logged in and SDKUtility holds a
        // customer. In every other case login is offered instead.
        if (Utility.getInstance(activity.applicationContext).IsUserLoggedIn() &&
            SDKUtility.getCustomer() != null) {
            // loading first page
            loadOrders()
        } else {

            // LoginActivity is started here only when openCustomLogin returns false.
            if (!MyApplication.getInstance().openCustomLogin(requireActivity())) {

                val intent = Intent(activity, LoginActivity::class.java)
                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_orders))
                intent.putExtra("is_guest_login", false)
                // Request code 201 sends the login result to onActivityResult, where a login
                // status of 10 loads the orders.
                startActivityForResult(intent, 201)
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
            }
        }

        //endless scroll
        binding!!.recyclerviewTrackOrder.addOnScrollListener(OrdersScrollListener(linearLayoutManager, this))

        appUtils.trackScreen(getString(R.string.tag_analytics_my_order_details), activity)
        return binding!!.root
    }

    /**
     * A true shouldRefresh here means a fulfilled order was opened, so the list is reloaded from
     * the first page on return.
     */
    override fun onResume() {
        AppLogger.log(logPrefix + "onResume")
        super.onResume()
        if (shouldRefresh) {
            refresh()
        }
    }

    /**
     * When online, it clears the adapter, the cursor and both flags, so loadOrders fetches page
     * one again and builds a fresh adapter. When offline, it only redraws the current list, which
     * makes the footer show its offline text.
     */
    fun refresh() {
        //reset pagination
        shouldRefresh = false
        if (networkChecker.isConnected) {
            ordersAdapter = null
            pageCursor = ""
            loading = false
            hasMore = false
            loadOrders()
        } else {
            run {
                ordersAdapter!!.notifyDataSetChanged()
            }
        }


    }

    /**
     * loading is set before the task runs, so scroll events that arrive during the request are
     * ignored. The current pageCursor selects which page is fetched, and an empty cursor means the
     * first page.
     */
    internal fun loadOrders() {
        loading = true
        OrdersTask(activity, pageCursor, object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                loading = false
                // The response carries the page's orders in object1, the next cursor in object2
                // and an end-of-list flag in object3.
                val configModel = response as ConfigModel

                if (configModel.object2 != null) {
                    // A null object2 keeps the previous cursor, so a later call asks for the same
                    // page position again.
                    pageCursor = configModel.object2 as String
                }
                // For example, an object3 of true gives hasMore false. The scroll listener then
                // stops asking for pages, and the footer shows the end text.
                hasMore = !(configModel.object3 as Boolean)
                val orders = configModel.object1 as java.util.ArrayList<Customer.Order>

                binding!!.trackOrderProgressBar.visibility = View.GONE
                binding!!.recyclerviewTrackOrder.visibility = View.VISIBLE
                binding!!.errorScreen.errorLayout.visibility = View.GONE

                // The first non-empty page creates the adapter, and every later page is appended
                // through addOrders.
                if (orders.size > 0) {
                    if (ordersAdapter == null) {
                        ordersAdapter = OrdersAdapter(activity, orders)
                        binding!!.recyclerviewTrackOrder.adapter = ordersAdapter
                    } else {
                        ordersAdapter!!.addOrders(orders)
                    }
                } else {
                    // An empty page shows the no-orders view only when nothing is listed yet. An
                    // empty later page leaves the rows already shown in place.
                    if (ordersAdapter == null || ordersAdapter!!.orders == null || ordersAdapter!!.orders!!.size <= 0) {
                        showErrorView(false)
                    }
                }
            }

            override fun onTaskFailed(response: Any) {
                // loading is cleared on failure as well, so a later scroll or a retry can start a
                // new request.
                loading = false
                // When offline, the error screen replaces the list. When online, only the spinner
                // goes, and the list is shown again if an adapter already exists; otherwise the
                // retry view is shown.
                if (!networkChecker.isConnected) {
                    showErrorView(false)
                } else {
                    binding!!.trackOrderProgressBar.visibility = View.GONE
                    if (ordersAdapter != null) {
                        binding!!.recyclerviewTrackOrder.visibility = View.VISIBLE
                    } else {
                        showErrorView(true)
                    }
                }
            }
        }).execute()
    }

    /**
     * With isShowretryView true, only the retry button is shown and the message text is left as it
     * was. With false, an online device gets the no-orders text and no button, while an offline
     * device gets the connection text and the retry button. The click listener is set again on
     * every call, which replaces the earlier one.
     */
    private fun showErrorView(isShowretryView: Boolean) {
        AppLogger.log("$logPrefix" + "showErrorView-isShowretryView$isShowretryView")
        val errorLayout = binding!!.errorScreen
        binding!!.trackOrderProgressBar.visibility = View.GONE
        binding!!.recyclerviewTrackOrder.visibility = View.GONE
        binding!!.errorScreen.errorLayout.visibility = View.VISIBLE
        if (isShowretryView) {
            errorLayout.retryButton.visibility = View.VISIBLE
            errorLayout.retryContainer.visibility = View.GONE
        } else {
            errorLayout.retryButton.visibility = View.GONE
            errorLayout.retryContainer.visibility = View.GONE
            if (networkChecker.isConnected) {
                errorLayout.errorText.text = getString(R.string.no_track_order)
            } else {
                errorLayout.retryButton.visibility = View.VISIBLE
                errorLayout.errorText.text = getString(R.string.check_internet)
            }
        }

        errorLayout.retryButton.setOnClickListener { view ->
            if (networkChecker.isConnected) {
                binding!!.trackOrderProgressBar.visibility = View.VISIBLE
                binding!!.errorScreen.errorLayout.visibility = View.GONE
                loadOrders()
            } else {
                errorLayout.errorText.text = getString(R.string.check_internet)
            }
            view.startAnimation(clickAnimation)
        }
    }

    /**
     * Rows are the orders followed by exactly one footer. The adapter holds the list it was given
     * and changes that same list in addOrders and in onActivityResult.
     */
    inner class OrdersAdapter(private val context: Context, val orders: ArrayList<Customer.Order>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val orderViewType = 1
        private val footerViewType = 2
        private val orderItemViewType = 3
        private val footerCount = 1
        private val requestManager = privaza.android.baselib.ImageLoader.with(context)

        /**
         * The footer sits just after the last order. For example, 5 orders fill positions 0 to 4
         * and the footer is at 5.
         */
        fun isFooterPosition(position: Int): Boolean {
            if (orders != null && orders.size > 0) {
                return position == orders.size
            }
            return position == 0
        }

        override fun getItemViewType(position: Int): Int {
            if (isFooterPosition(position)) {
                return footerViewType
            }

            // Layout id "2" selects orderItemViewType, and "1", an empty value or any other value
            // selects orderViewType.
            if (LayoutIdHolder.layoutId == "1") {
                return orderViewType
            } else if (LayoutIdHolder.layoutId == "2") {
                return orderItemViewType
            }
            return orderViewType
        }

        override fun getItemCount(): Int {

            // For example, 10 orders give 11 rows. A null or empty list gives 0 rows, so no footer
            // is shown either.
            return if (orders != null && orders.size > 0) {
                orders.size + footerCount
            } else {
                0
            }
        }

        /**
         * Each view type picks its own layout. Any unknown type falls back to the default order
         * row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == footerViewType) {
                val view = activity.layoutInflater.inflate(R.layout.home_page_footer, null)
                return FooterViewHolder(view)
            }

            return if (viewType == orderViewType) {
                val view = activity.layoutInflater.inflate(R.layout.my_orders_new_layout, null)
                OrderViewHolder(view, orderViewType)
            } else if (viewType == orderItemViewType) {
                val view = activity.layoutInflater.inflate(R.layout.my_orders_item_new1_layout, null)
                OrderViewHolder(view, orderItemViewType)
            } else {
                val view = activity.layoutInflater.inflate(R.layout.my_orders_new_layout, null)
                OrderViewHolder(view, orderViewType)
            }
        }

        //endless scroll
        fun addOrders(orderArrayList: ArrayList<Customer.Order>) {
            // The new page is appended to the list passed in at construction, and everything is
            // redrawn, including the footer. With a null list, the page is dropped.
            if (orders != null) {
                orders.addAll(orderArrayList)
                notifyDataSetChanged()
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewType = getItemViewType(position)

            if (viewType == orderViewType) {
                val viewHolder = holder as OrderViewHolder
                viewHolder.cellLayout.visibility = View.VISIBLE
                // The footer was handled by view type, so any position reaching this line is below
                // orders.size.
                val order = orders!![position]
                viewHolder.orderIdText.text = String.format(getString(R.string.myorders_tab_order_no), order.orderNumber)
                val orderCreatedDate = order.getCreatedAt()

                val spf = SimpleDateFormat("dd MMM yyyy")
                val date = spf.format(orderCreatedDate)
                viewHolder.orderDateText.text = " | $date"
                val lineItems = order.getLineItems()
                // The count is the number of line items, not the sum of their quantities.
                viewHolder.itemCountText.text = getString(R.string.item) + " " + lineItems!!.size

                if (shopifyCurrency) {
                    viewHolder.totalText.text = appUtils.formatPrice(order.getCurrencyCode(), order.getTotalPrice().toString())
                } else {
                    viewHolder.totalText.text = appUtils.formatPrice(order.getTotalPrice().toString())
                }

                viewHolder.nextItemImage

                if (order.getFulfillmentStatus() != null) {
                    val tag = getString(R.string.fulfillment_status)
                    // The status is lowercased and passed to capitalize. The underscore
                    // replacement below runs over the whole HTML string, label included, so a
                    // status such as PARTIALLY_FULFILLED shows with a space in place of the
                    // underscore.
                    val message = appUtils.capitalize(order.getFulfillmentStatus().lowercase())
                    viewHolder.fulfillmentStatusText.text = Html.fromHtml("$tag : <font color='#000000'><strong> ${message}</strong></font>".replace("_".toRegex(), " "))

                } else {
                    viewHolder.fulfillmentStatusText.text = ""
                }
                // The order and its bind-time position are sent with request code 302.
                // onActivityResult uses that position to put the returned order back into the same
                // slot.
                viewHolder.cellLayout.setOnClickListener {
                    val myOrderDetailsIntent = Intent(activity, MyOrdersDetailsActivity::class.java)
                    myOrderDetailsIntent.putExtra("extra_details", order)
                    myOrderDetailsIntent.putExtra("source_screen", requireContext().getString(R.string.tag_source_screen_my_orders))
                    myOrderDetailsIntent.putExtra("Position", position)
                    startActivityForResult(myOrderDetailsIntent, 302)
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                }

                viewHolder.rootView.tag = viewHolder


            } else if (viewType == orderItemViewType) {
                val mOrderViewHolder = holder as OrderViewHolder
                mOrderViewHolder.cellLayout.visibility = View.VISIBLE
                val order = orders!![position]
                val lineItems = order.getLineItems()

                val spf = SimpleDateFormat("dd MMM yyyy")
                val orderCreatedDate = order.getCreatedAt()
                val date = spf.format(orderCreatedDate)
                // The date is built from two HTML font spans: a grey separator followed by the
                // date in black.
                mOrderViewHolder.orderDateText.text = Html.fromHtml(" <font color='#BEBEBE'><light>   |   </light></font><font color='#000000'> $date</font>")

                mOrderViewHolder.orderIdText.text = getString(R.string.order_ID) + ":" + order.orderNumber
                mOrderViewHolder.itemCountText.text = getString(R.string.item) + " " + lineItems!!.size + " "

                mOrderViewHolder.totalText.text = appUtils.formatPrice(order.getTotalPrice().toString())
                mOrderViewHolder.cellLayout.setOnClickListener {
                    // fulfilled orders may change on the details screen, so reload on return
                    if (orders!![position].fulfillmentStatus.equals("PARTIALLY_FULFILLED") || orders!![position].fulfillmentStatus.equals("FULFILLED")) {
                        shouldRefresh = true
                    }
                    val myOrderDetailsIntent = Intent(activity, MyOrdersDetailsActivity::class.java)
                    myOrderDetailsIntent.putExtra("extra_details", order)
                    myOrderDetailsIntent.putExtra("source_screen", requireContext().getString(R.string.tag_source_screen_my_orders))
                    myOrderDetailsIntent.putExtra("Position", position)
                    startActivityForResult(myOrderDetailsIntent, 302)
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                }

                // Image height follows the configured view type. "square" uses the list item width
                // as the height, "vertical" uses the product item height, and any other type
                // leaves the layout params unchanged.
                if (imageConfig != null) {

                    val productmage: ImageView = mOrderViewHolder.nextItemImage
                    var heightPx = resources.getDimension(R.dimen.product_listitem_height).toInt()
                    val width = resources.getDimension(R.dimen.orderlist_listitem_width).toInt()
                    when (imageConfig!!.image_view_type) {
                        "square" -> {
                            heightPx = resources.getDimension(R.dimen.orderlist_listitem_width).toInt()
                            val productmageLayoutParams = productmage.layoutParams
                            productmageLayoutParams.height = heightPx
                        }
                        "vertical" -> {
                            run {
                                heightPx = resources.getDimension(R.dimen.product_listitem_height).toInt()
                                val productmageLayoutParams = productmage.layoutParams
                                productmageLayoutParams.height = heightPx
                            }
                        }
                    }

                }

                try {

                    // The image comes from the first line item. An empty line-item list or missing
                    // image info throws, which the catch below absorbs and clears the row's image.
                    AnalyticsTracker.loadImage(context, mOrderViewHolder.nextItemImage, order.lineItems.get(0).imageInfo.getSrc())

                } catch (e: Exception) {
                    mOrderViewHolder.nextItemImage.setImageDrawable(null)
                    try {
                        e.printStackTrace()
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }

                //  FOR FULLY REMOVE FULLFILLMENT     TEXT UNDER TOTAL

                mOrderViewHolder.fulfillmentStatusText.visibility = View.GONE

            } else if (viewType == footerViewType) {
                // Footer content is chosen at bind time from hasMore and current connectivity. It
                // only changes again when the adapter is notified.
                val footerViewHolder = holder as FooterViewHolder
                // The footer state depends on hasMore and on connectivity at bind time. hasMore
                // false shows the end text. hasMore true shows the loading dots when online and
                // the end text when offline.
                if (!hasMore) {
                    footerViewHolder.showEnd(position, context)
                } else {
                    if (networkChecker.isConnected) {
                        footerViewHolder.showLoading(position, context)
                    } else {
                        footerViewHolder.showEnd(position, context)
                    }

                }
            }
        }

        /**
         * Both order layouts are bound through the same view ids. The fulfillment text is made
         * visible only when appUtils.showFulfillmentStatus() allows it, though layout "2" rows
         * hide it again when bound.
         */
        inner class OrderViewHolder(
            view: View,
            private val viewType: Int
        ) : RecyclerView.ViewHolder(view) {
            val rootView: View
            private val productDetailsLayout: RelativeLayout
            private val orderListLayout: LinearLayout
            val cellLayout: RelativeLayout
            val orderIdText: TextView
            val orderDateText: TextView
            val totalText: TextView
            val itemCountText: TextView
            private val financialStatusText: TextView
            val fulfillmentStatusText: TextView
            private val progressBarLayout: RelativeLayout
            val nextItemImage: ImageView

            init {
                rootView = view
                productDetailsLayout = itemView.findViewById(R.id.my_orders_product_details_RelativeLayout)
                cellLayout = itemView.findViewById(R.id.relative_myorder_cell)
                orderIdText = itemView.findViewById(R.id.textview_orderId)
                orderDateText = itemView.findViewById(R.id.textview_order_date)
                totalText = itemView.findViewById(R.id.textview_order_total)
                itemCountText = itemView.findViewById(R.id.textview_order_item)
                financialStatusText = itemView.findViewById(R.id.textView_financialStatus)
                fulfillmentStatusText = itemView.findViewById(R.id.textView_fulfillmentStatus)
                orderListLayout = itemView.findViewById(R.id.linearLayout_order_list)
                progressBarLayout = itemView.findViewById(R.id.layout_order_progress_bar)
                nextItemImage = itemView.findViewById(R.id.my_order_next_item_imageView)

                if (appUtils.showFulfillmentStatus()) {
                    fulfillmentStatusText.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Looks up the progress bar and the text on every call. showEnd picks the no-more-orders
         * text when online and the connection text when offline.
         */
        inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun showLoading(position: Int, context: Context) {
                itemView.findViewById<DotProgressBar>(R.id.footerProgressBar).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.footerText).visibility = View.GONE
            }

            fun showEnd(position: Int, context: Context) {
                itemView.findViewById<DotProgressBar>(R.id.footerProgressBar).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.footerText).visibility = View.VISIBLE

                if (networkChecker.isConnected) {
                    itemView.findViewById<TextView>(R.id.footerText).setBackgroundColor(ContextCompat.getColor(context, R.color.white_color))
                    itemView.findViewById<TextView>(R.id.footerText).text = this@OrdersAdapter.context.getString(R.string.no_more_order)
                } else {
                    itemView.findViewById<TextView>(R.id.footerText).text = this@OrdersAdapter.context.getString(R.string.check_internet)
                }

            }

        }
    }

    /**
     * Any exception thrown while handling either request code is caught and ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Null data from login finishes the host activity. A login status of 10 loads orders
            // when online, and otherwise shows the error view without a retry button.
            201 -> {
                try {
                    if (data != null) {
                        val resultStatus = data!!.getIntExtra("login", 0)

                        if (resultStatus == 10) {
                            activity.runOnUiThread {
                                if (networkChecker.isConnected) {
                                    loadOrders()
                                } else {
                                    showErrorView(false)
                                }
                            }
                        }
                    } else {
                        activity.finish()
                    }
                } catch (e: Exception) {
                }
            }
            // The returned order replaces the entry at the returned position, and only that row is
            // redrawn. A missing position or order leaves the list unchanged.
            302 -> {
                try {
                    var position = -1

                    if (data!!.hasExtra("Position")) {
                        position = data!!.getIntExtra("Position", -1)
                    }

                    if (position != -1) {
                        if (data!!.hasExtra("extra_details")) {
                            val orderReturned = data!!.getParcelableExtra<Customer.Order>("extra_details")
                            if (orderReturned != null) {
                                ordersAdapter!!.orders!!.removeAt(position)
                                ordersAdapter!!.orders!!.add(position, orderReturned)
                                ordersAdapter!!.notifyItemChanged(position)
                            }
                        }
                    }
                } catch (e: Exception) {

                }
            }
        }
    }


    /**
     * A single process-wide holder, so a value set by one fragment instance is read by every
     * adapter. The empty default gives orderViewType rows.
     */
    object LayoutIdHolder {

        var layoutId: String = ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Prefixed to every log message from this fragment.
         */
        private val logPrefix = "Settings-"
    }
}
