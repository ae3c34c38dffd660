package com.zalvevik.app713744883.fragments

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.zalvevik.app713744883.MainMenuTypeSeven
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.activities.MainActivityContainer
import com.zalvevik.app713744883.activities.ProductActivity
import com.zalvevik.app713744883.activities.ProductDetailsActivity
import com.zalvevik.app713744883.adapter.NotificationAdapter
import com.zalvevik.app713744883.checkout.AppInfoHelper
import com.zalvevik.app713744883.checkout.AppLogger
import com.zalvevik.app713744883.checkout.EndlessScrollListener
import com.zalvevik.app713744883.checkout.FragmentCommunication
import com.zalvevik.app713744883.databinding.FragmentPullNotificationsBinding
import ecommerce.plobalapps.shopify.common.PAEventLogger
import ecommerce.plobalapps.shopify.data.notifications.NotificationsRequest
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import privaza.android.baselib.NotificationModel
import privaza.android.baselib.customView.PALinearLayoutManager
import privaza.android.baselib.interfaces.RecyclerViewClickListener
import privaza.android.baselib.model.CategoryModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.utils.AppGlobals
import privaza.android.baselib.utils.ErrorConstants
import privaza.android.baselib.utils.ErrorReportTask
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

/**
 * Pages through notifications with lastNotificationId as the cursor; an empty cursor stands for
 * the first page.
 */
class PullNotificationsFragment: BaseFragment() {
    companion object {
        private val TAG = "PullNoti-"
        private val REQUEST_CODE = 201
        private val PAGE_SIZE = 10
    }

    private var isLoading = false
    private var isLastPage = false
    private var adapter: NotificationAdapter? = null
    private lateinit var binding: FragmentPullNotificationsBinding
    private lateinit var fragmentCommunication: FragmentCommunication
    private var isHomeContainer = false
    private lateinit var appDetailsManager:AppInfoHelper
    private var isForeground = false
    private var isDataLoaded = false
    /**
     * Error state of the screen: -1 no network, 0 request failure, 1 empty list, 2 no error.
     */
    private var screenState = 2
    private var lastNotificationId = ""

    override fun onCreateView(mInflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        AppLogger.log(TAG + "onCreateView")
        val view: View
        binding = DataBindingUtil.inflate(mInflater, R.layout.fragment_pull_notifications, group, false)

        val linearLayoutManager = PALinearLayoutManager(activity)

        view = binding.root
        fragmentCommunication  = activity as FragmentCommunication
        appDetailsManager = AppInfoHelper.getInstance()

        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.setHasFixedSize(true)
        // add a divider after each item
        val dividerItemDecoration = DividerItemDecoration(binding.recyclerView.context, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity.baseContext, R.drawable.recylerview_gray_divider)!!)
        binding.recyclerView.addItemDecoration(dividerItemDecoration)

        // initialize the adapter, and set it to the RecyclerView
        adapter = NotificationAdapter(activity, RecyclerViewClickListener { view, position ->
            onItemClick(view, position)
        })
        // Reset the cursor so the first load from this view starts at the first page.
        lastNotificationId = ""
        binding.recyclerView.adapter = adapter
        // Fetch only when the adapter is empty; otherwise hide the spinner and show the list.
        if (adapter!!.itemCount ==0) {
            loadNotifications()
        } else {
            if (binding.progressBar.visibility == View.VISIBLE) binding.progressBar.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
        }

        binding.recyclerView.addOnScrollListener(PullScrollListener(linearLayoutManager, this))

        // Classes are compared by simple name. This flag decides whether retry on an empty list
        // finishes the activity or switches to the home tab.
        if (activity.javaClass.simpleName == MainActivityContainer::class.java.simpleName
            || activity.javaClass.simpleName == MainMenuTypeSeven::class.java.simpleName) isHomeContainer = true

        binding.retryButton.setOnClickListener { view -> onRetryClick(view)  }
        appUtils.trackScreen(getString(R.string.source_screen_pull_notifications), activity)
        return view
    }

    private fun onItemClick(view: View?, position: Int) {
        val notification: NotificationModel? = adapter!!.getNotification(position)
        if (notification != null) {
            openNotification(notification)
        }
    }

    private fun onRetryClick(view: View) {
        AppLogger.log(TAG + "error_screen_retry_btn")
        binding.errorLayout.visibility = View.GONE
        if (networkChecker.isConnected()) {
            // State 1 (empty list) turns the retry button into a way out of the screen; other
            // states reload.
            if (screenState == 1) {
                if (isHomeContainer) {
                    activity.finish()
                } else {
                    fragmentCommunication.onFeatureSelected(activity.getString(R.string.config_shop_home), "change_tab_to_home")
                }
            } else {
                binding.progressBar.visibility = View.VISIBLE
                loadNotifications()
            }
            // Back to the no-error state before any new error is shown.
            screenState = 2
        } else {
            screenState = 2
            binding.progressBar.visibility = View.GONE
            val msg = getString(R.string.check_internet)
            showErrorState(-1, msg)
        }
        view.startAnimation(clickAnimation)
    }

    class PullScrollListener(manager: PALinearLayoutManager, private val fragment: PullNotificationsFragment) : EndlessScrollListener(manager) {
        override fun isLastPage(): Boolean = fragment.isLastPage

        override fun isLoading(): Boolean = fragment.isLoading

        override fun loadMore() {
            // The footer loader shown here is hidden by onNext, onError or the offline branch of
            // loadNotifications.
            fragment.adapter!!.showLoader()
            fragment.loadNotifications()
        }
    }

    fun loadNotifications(){
        if (networkChecker.isConnected()) {
            // Cleared in onNext and onError, so a new page can be requested only after the current
            // one finishes. The offline branch leaves it unchanged.
            this.isLoading = true
            if (lastNotificationId == null) {
                lastNotificationId = ""
            }
            val applicationContext = activity.applicationContext
            NotificationsRequest(applicationContext, "").getNotifications(lastNotificationId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(object : DisposableObserver<ArrayList<NotificationModel>>() {

                override fun onNext(notifications: ArrayList<NotificationModel>) {
                    // A non-empty cursor means this was a scroll page with a footer loader; the
                    // first page used the progress bar instead.
                    if (!TextUtils.isEmpty(lastNotificationId)) {
                        adapter!!.hideLoader()
                    } else if (binding.progressBar.visibility == View.VISIBLE) {
                        binding.progressBar.visibility = View.GONE
                    }
                    if (notifications.size > 0) {
                        adapter!!.addNotifications(notifications)

                        isDataLoaded = true
                        // The next cursor is the id of the adapter's last item.
                        val notificationId = adapter!!.getNotification(adapter!!.itemCount - 1).notificationId

                        // first page loaded while the screen is shown
                        if (TextUtils.isEmpty(lastNotificationId)) {
                            if (isForeground || isHomeContainer){
                                markNotificationsSeen()
                            }
                        }

                        this@PullNotificationsFragment.lastNotificationId = notificationId
                    } else {
                        // An empty page ends paging. The footer message appears only when earlier
                        // pages added items; an empty first page gets error state 1 below.
                        if (adapter!!.itemCount > 0) adapter!!.showFooterMessage()
                        isLastPage = true
                    }
                    isLoading = false
                    if (adapter!!.itemCount > 0) {
                        binding.recyclerView.visibility = View.VISIBLE
                    } else {
                        showErrorState(1, getString(R.string.no_notifications))
                    }
                }

                override fun onError(e: Throwable) {
                    // Views and getString need the fragment to be attached, so a late result after
                    // detach is dropped.
                    if (this@PullNotificationsFragment.isAdded) {
                        isLoading = false

                        // A failure with no items fills the screen with an error. With items on
                        // screen, only the footer loader is removed, so the user can scroll to
                        // retry.
                        if (adapter!!.itemCount == 0) {
                            if (networkChecker.isConnected()) showErrorState(0, getString(R.string.base_url_failure))
                            else showErrorState(-1, getString(R.string.check_internet))
                        } else {
                            adapter!!.hideLoader()
                        }

                    }
                }

                override fun onComplete() {

                }
            })
        } else {
            // Offline: an empty list shows the no-network state; otherwise only the footer loader
            // is removed.
            if (adapter!!.itemCount == 0) {
                showErrorState(-1, getString(R.string.check_internet))
            } else {
                adapter!!.hideLoader()
            }
        }
    }

    private fun showErrorState(e: Int, s: String) {
        screenState = e
        binding.progressBar.visibility = View.GONE
        binding.errorLayout.visibility = View.VISIBLE
        if (!TextUtils.isEmpty(s)) {
            binding.errorMessage.text = s
        }
        // States -1 and 0 offer a retry; state 1 offers to continue shopping and shows the image.
        if (e < 1) {
            binding.retryButton.text = getString(R.string.tryagain)
            binding.errorImage.visibility = View.INVISIBLE
        } else {
            binding.errorImage.visibility = View.VISIBLE
            binding.retryButton.text = getString(R.string.continue_shopping)
        }
    }

    private fun openNotification(notification: NotificationModel) {
        var intent: Intent
        if (!TextUtils.isEmpty(notification.type)) {
            when (notification.type) {
                "collections" -> {
                    intent = Intent(activity, ProductActivity::class.java)
                    intent.putExtra("ID", notification.value)
                    intent.putExtra(getString(R.string.title), notification.title)
                    val category = CategoryModel()
                    category.setCategory_id(notification.value)
                    category.setCategory_name(notification.title)
                    intent.putExtra(getString(R.string.categorymodel), category as Parcelable)
                    startActivity(intent)
                }
                "products" -> {
                    intent = Intent(activity, ProductDetailsActivity::class.java)

                    val product = ProductModel()
                    product.setProduct_id(notification.value)
                    product.setTitle(notification.title)
                    intent.putExtra("TAG", product as Parcelable)

                    intent.putExtra("ID", 0)
                    startActivity(intent)
                }
                // This type is matched against a string resource, unlike the literal types around
                // it.
                getString(R.string.external_webview) -> {
                    val uri = Uri.parse(notification.value)
                    val builder = CustomTabsIntent.Builder()
                    builder.setToolbarColor(appUtils.getThemeColor())
                    builder.setShowTitle(true)
                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(resources, R.drawable.back_arrow))
                    builder.addDefaultShareMenuItem()

                    // build a CustomTabsIntent
                    val customTabsIntent = builder.build()
                    customTabsIntent.launchUrl(activity, uri)
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                }
                "feature_link" -> {
                    // Either a missing value or missing feature details ends the tap with no
                    // action.
                    if (TextUtils.isEmpty(notification.value)) return
                    val featureJson = appUtils.getFeatureJson(notification.value)
                    if (TextUtils.isEmpty(featureJson)) return
                    val featureObject = JSONObject(featureJson)

                    // getString throws JSONException when a key is absent.
                    val appFeatureId = featureObject.getString("app_feature_id")
                    val featureId = featureObject.getString("feature_id")
                    val featureName = featureObject.getString("feature_name")

                    // This overwrites the flag set in onCreateView, which also changes later retry
                    // behaviour on an empty list.
                    isHomeContainer = appUtils.isHomeFeature(appFeatureId)
                    openFeature(featureObject, featureId, appFeatureId, featureName)
                }
            }
        }
    }

    fun openFeature(jsonObject: JSONObject, feature_id: String, app_feature_id: String, feature_name: String) {
        try {
            // Map the feature to a container id. Unmatched ids leave jsonObject unchanged, and
            // "31" maps to itself.
            if ((getString(R.string.config_shop_more)).equals(feature_id, ignoreCase = true)) {
                jsonObject.put("container_id", "7")
            } else if ((getString(R.string.config_shop_profile)).equals(feature_id, ignoreCase = true)) {
                jsonObject.put("container_id", "5")
            } else if ((getString(R.string.config_shop_cart)).equals(feature_id, ignoreCase = true)) {
                jsonObject.put("container_id", "2")
            } else if ((getString(R.string.config_shop_categories)).equals(feature_id, ignoreCase = true)) {
                jsonObject.put("container_id", "CONTAINER_CATEGORY")
            } else if ((getString(R.string.config_shop_home)).equals(feature_id, ignoreCase = true)) {
                jsonObject.put("container_id", "8")
            } else if ((getString(R.string.config_shop_image_gallery)).equals(feature_id, ignoreCase = true)) {
                jsonObject.put("container_id", "CONTAINER_IMAGES_GRID")
            } else if ("31".equals(feature_id, ignoreCase = true)) {
                jsonObject.put("container_id", "31")
            }
            if (isHomeContainer) {
                val bundle = Bundle()
                bundle.putString("app_details", appDetailsManager!!.getAppDetails(activity).toString())
                bundle.putString("feature_details", jsonObject.toString())
                bundle.putString("app_feature_id", app_feature_id)
                val intent = Intent(activity, MainActivityContainer::class.java)
                intent.putExtra("feature_details", jsonObject.toString())
                activity.startActivity(intent)
            } else {
                // Other hosts open the feature through FragmentCommunication with an empty
                // ConfigModel.
                val model = ConfigModel()
                fragmentCommunication.onFeatureSelected(app_feature_id, "more_page", model)
            }
            // Any exception above skips this event, because the catch is silent.
            PAEventLogger.getInstance(activity).sendFeatureLinkedEvent(activity, app_feature_id, feature_name, getString(R.string.source_screen_pull_notifications))
        } catch (e: Exception) {
        }
    }

    // marks the screen as shown; clears the unread count once data has been loaded
    fun onPaused() {
        // Once set, the first page loaded afterwards also marks notifications seen.
        isForeground = true
        if (isDataLoaded) markNotificationsSeen()
    }

    fun markNotificationsSeen() {
        // The broadcast goes out only when the count actually changes from non-zero to zero.
        if (AppGlobals.unreadNotificationCount != 0) {
            AppGlobals.unreadNotificationCount = 0

            // broadcast that the unread notifications were cleared
            val intent = Intent("pull_notifications_update_broadcast")
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
        }

        // store the time of this visit in seconds
        val currentTime = Date()
        val calendar = Calendar.getInstance()
        calendar.time = currentTime
        // Stored in seconds: 1_700_000_123_456 ms becomes 1_700_000_123. commit writes
        // synchronously.
        val prefsEditor = sharedPreferences.edit()
        prefsEditor.putLong("last_visited_notification_id", TimeUnit.MILLISECONDS.toSeconds(calendar.timeInMillis))
        prefsEditor.commit()
    }

    override fun onResume() {
        AppLogger.log(TAG + "onResume")
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            AppLogger.log(TAG + "onActivityResult-requestCode-" + requestCode)
        } catch (e: Exception) {
            ErrorReportTask(activity, e, ErrorConstants.Tag_IncorrectUI, ErrorConstants.Feature_PullNotifications, this::class.java.simpleName).execute()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isForeground = false
    }
}
