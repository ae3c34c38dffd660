package com.zalvevik.app713744883.checkout

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.shopify.buy3.Storefront
import com.zalvevik.app713744883.R
import ecommerce.plobalapps.shopify.common.SDKUtility
import org.json.JSONObject
import privaza.android.baselib.ImageLoader
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.utils.Analytics
import privaza.android.baselib.utils.AppConfig
import privaza.android.baselib.utils.AppDetails

/**
 * The screens' shared helpers: analytics events (handed to the SDK's [Analytics]), image loading,
 * the please-wait dialog, sticker placement, layout versions, metafield identifiers and the
 * notification inbox. Java calls it either way: AnalyticsTracker.INSTANCE.x() or AnalyticsTracker.x().
 */
object AnalyticsTracker {

    /** The screen that hosts a feature by its container_id (container "0" is the inbox). */
    private const val CONTAINER_ACTIVITY = "com.zalvevik.app713744883.activities.MainActivityContainer"

    // ---- analytics ----

    /**
     * Shares the product as text: its title and a link, the deep link when deep linking is on,
     * else the product URL. The share is recorded with the screen it came from.
     */
    @JvmStatic
    fun shareProduct(context: Context, product: ProductModel, sourceScreen: String?) {
        var titleText = product.title
        if (!TextUtils.isEmpty(product.product_selected_lang_title)) {
            titleText = product.product_selected_lang_title
        }
        val title = Html.fromHtml(if (TextUtils.isEmpty(titleText)) " " else titleText)
        val appName = context.getString(R.string.app_name)
        val lines = context.getString(R.string.nextline).repeat(4)
        val link = if (AppConfig.appSettings != null && AppConfig.appSettings.is_deep_linking_enable()) {
            context.getString(R.string.deep_link_host) + context.getString(R.string.deep_link_product_suburl) + product.product_id
        } else {
            product.productURL ?: ""
        }
        val shareBody = String.format(context.getString(R.string.product_share_message1), appName, title) + lines + link
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        val chooser = Intent.createChooser(sharingIntent, "Sharing $title via $appName")
        if (context !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)

        val params = Bundle()
        params.putString("product_id", product.product_id)
        params.putString("product_title", product.title)
        params.putString("source_screen", sourceScreen)
        Analytics.getInstance(context).logEvent("product_share", params)
    }

    /** Records that a deep link sends the shopper to sign in, just before the login screen opens. */
    @JvmStatic
    fun trackLoginRedirect(context: Context) {
        val params = Bundle()
        params.putString("source_screen", "deep_link")
        Analytics.getInstance(context).logEvent("login_redirect", params)
    }

    /** Item prices collected for the next logViewCart. */
    private val cartItemPrices = ArrayList<String>()

    @JvmStatic
    fun addItemPrice(price: String) {
        cartItemPrices.add(price)
    }

    /** Logs "view_cart" with the amount, quantity, item count and the collected prices, then clears them. */
    @JvmStatic
    fun logViewCart(context: Context, amount: Int, quantity: Int, itemCount: Int) {
        val params = Bundle()
        params.putInt("amount", amount)
        params.putInt("quantity", quantity)
        params.putInt("item_count", itemCount)
        params.putString("item_prices", cartItemPrices.joinToString(","))
        cartItemPrices.clear()
        Analytics.getInstance(context).logEvent("view_cart", params)
    }

    // ---- images ----

    /** Loads the image at [url] into [imageView]; an empty url leaves the view as it is. */
    @JvmStatic
    fun loadImage(context: Context, imageView: ImageView?, url: String?) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return
        }
        ImageLoader.with(context).load(url).into(imageView)
    }

    /** Loads an animated GIF at the given size; the caller hides [progressBar] itself. */
    @JvmStatic
    fun loadGif(context: Context, imageView: ImageView?, url: String?, progressBar: DotProgressBar?, width: Int, height: Int) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            progressBar?.visibility = View.GONE
            return
        }
        var request = Glide.with(context).asGif().load(url)
        if (width > 0 && height > 0) {
            request = request.override(width, height)
        }
        request.into(imageView)
    }

    /**
     * Readies a product image's loading dots before the image loads: the dots take the theme
     * color and show until the loader hides them.
     */
    @JvmStatic
    fun setupImageProgress(context: Context?, imageView: ImageView?, progressBar: DotProgressBar?) {
        if (progressBar == null) {
            return
        }
        progressBar.setDotColor(themeColor(Color.GRAY))
        progressBar.visibility = View.VISIBLE
        imageView?.setImageDrawable(null)
    }

    // ---- dialogs and stickers ----

    /** A please-wait dialog with a spinner and [message]; not cancelable, not shown yet. */
    @JvmStatic
    fun createProgressDialog(context: Context, message: String?, inflater: LayoutInflater?): AlertDialog {
        val viewContext = inflater?.context ?: context
        val density = viewContext.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        val layout = LinearLayout(viewContext)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.setPadding(padding, padding, padding, padding)
        val progressBar = ProgressBar(viewContext)
        progressBar.isIndeterminate = true
        layout.addView(progressBar)
        val text = TextView(viewContext)
        text.text = message
        text.setPadding(padding, 0, 0, 0)
        layout.addView(text)
        return AlertDialog.Builder(context)
            .setView(layout)
            .setCancelable(false)
            .create()
    }

    /**
     * Places a sticker over the product image: the sticker's container takes the gravity of
     * [position] ("top-left", "top-right", "bottom-left", "bottom-right", "top", "bottom",
     * "center"); an unknown position keeps the top-left corner.
     */
    @JvmStatic
    fun positionSticker(stickerContainer: LinearLayout?, position: String?, stickerImage: ImageView?) {
        if (stickerContainer == null) {
            return
        }
        val gravity = when (position?.trim()?.lowercase()?.replace('_', '-')) {
            "top-right" -> Gravity.TOP or Gravity.END
            "bottom-left" -> Gravity.BOTTOM or Gravity.START
            "bottom-right" -> Gravity.BOTTOM or Gravity.END
            "top", "top-center" -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            "bottom", "bottom-center" -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            "center" -> Gravity.CENTER
            else -> Gravity.TOP or Gravity.START
        }
        stickerContainer.gravity = gravity
        val params = stickerImage?.layoutParams
        if (params is LinearLayout.LayoutParams) {
            params.gravity = gravity
            stickerImage.layoutParams = params
        }
    }

    // ---- layouts, profile, cart sync ----

    /**
     * The layout a screen uses: its own layout id, or the fallback when it has none ("" or "0").
     */
    @JvmStatic
    fun getLayoutVersion(layoutId: String?, fallbackLayoutId: String?): String {
        if (!TextUtils.isEmpty(layoutId) && layoutId != "0") {
            return layoutId!!
        }
        return if (TextUtils.isEmpty(fallbackLayoutId)) "0" else fallbackLayoutId!!
    }

    /** Whether the signed-in customer has first name, last name and email (a phone sign-in may not). */
    @JvmStatic
    fun isCustomerProfileComplete(context: Context?): Boolean {
        val customer = SDKUtility.getCustomer() ?: return false
        return !TextUtils.isEmpty(customer.firstName)
                && !TextUtils.isEmpty(customer.lastName)
                && !TextUtils.isEmpty(customer.email)
    }

    /**
     * The saved cart of the account that just signed in differs from this device's cart: the
     * shopper chooses. Merge → callback.onTaskCompleted(cartResponse); keep the saved cart →
     * callback.onTaskFailed(cartResponse). Without a visible activity the carts are merged.
     */
    @JvmStatic
    fun handleCartSync(context: Context, cartResponse: String?, callback: TaskCallback) {
        if (context !is Activity || context.isFinishing) {
            callback.onTaskCompleted(cartResponse)
            return
        }
        var message = "Your account has a saved cart. Merge it with the items in this cart?"
        try {
            val json = JSONObject(cartResponse ?: "")
            if (!TextUtils.isEmpty(json.optString("message"))) {
                message = json.optString("message")
            }
        } catch (ignored: Exception) {
            // no message in the reply: the default text is shown
        }
        AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.merge).replaceFirstChar { it.uppercase() }) { dialog, _ ->
                dialog.dismiss()
                callback.onTaskCompleted(cartResponse)
            }
            .setNegativeButton(context.getString(R.string.cancel_btn)) { dialog, _ ->
                dialog.dismiss()
                callback.onTaskFailed(cartResponse)
            }
            .show()
    }

    // ---- metafields and filters ----

    /**
     * The metafields that the given configs ask the product query to read. A config names them
     * under "metafields" as {"namespace": …, "key": …} or {namespace: key} objects, or holds
     * "namespace" and "key" itself.
     */
    @JvmStatic
    fun getMetafieldIdentifiers(configs: ArrayList<JSONObject>?): ArrayList<Storefront.HasMetafieldsIdentifier> {
        val identifiers = ArrayList<Storefront.HasMetafieldsIdentifier>()
        if (configs == null) {
            return identifiers
        }
        for (config in configs) {
            addIdentifier(identifiers, config)
            val list = config.optJSONArray("metafields") ?: continue
            for (i in 0 until list.length()) {
                addIdentifier(identifiers, list.optJSONObject(i))
            }
        }
        return dedupe(identifiers)
    }

    private fun addIdentifier(identifiers: ArrayList<Storefront.HasMetafieldsIdentifier>, json: JSONObject?) {
        if (json == null) {
            return
        }
        if (json.has("namespace") && json.has("key")) {
            val namespace = json.optString("namespace")
            val key = json.optString("key")
            if (!TextUtils.isEmpty(namespace) && !TextUtils.isEmpty(key)) {
                identifiers.add(Storefront.HasMetafieldsIdentifier(namespace, key))
            }
        } else if (json.length() == 1) {
            val namespace = json.keys().next()
            val key = json.opt(namespace)
            if (key is String && !TextUtils.isEmpty(key)) {
                identifiers.add(Storefront.HasMetafieldsIdentifier(namespace, key))
            }
        }
    }

    /** The identifiers without repeats, in their first order. */
    @JvmStatic
    fun dedupe(identifiers: ArrayList<Storefront.HasMetafieldsIdentifier>?): ArrayList<Storefront.HasMetafieldsIdentifier> {
        val result = ArrayList<Storefront.HasMetafieldsIdentifier>()
        val seen = HashSet<String>()
        identifiers?.forEach {
            if (seen.add(it.namespace + "\u0000" + it.key)) {
                result.add(it)
            }
        }
        return result
    }

    /**
     * The selected filter values as a search-engine filter string: values of one filter are
     * OR-ed, filters are AND-ed, e.g. (color:"Red" OR color:"Blue") AND (size:"M").
     * No selected value gives "".
     */
    @JvmStatic
    fun buildFilterQuery(filters: ArrayList<FilterModel>?): String {
        val groups = ArrayList<String>()
        filters?.forEach { filter ->
            val name = if (TextUtils.isEmpty(filter.id)) filter.name else filter.id
            val terms = filter.selectedValues
                ?.filter { !TextUtils.isEmpty(it.value) || !TextUtils.isEmpty(it.label) }
                ?.map { value ->
                    val text = if (TextUtils.isEmpty(value.value)) value.label else value.value
                    name + ":\"" + text.replace("\"", "\\\"") + "\""
                }
                ?: emptyList()
            if (terms.isNotEmpty()) {
                groups.add("(" + terms.joinToString(" OR ") + ")")
            }
        }
        return groups.joinToString(" AND ")
    }

    // ---- inbox ----

    /** Opens the notification inbox screen (feature container "0") under [featureName]. */
    @JvmStatic
    fun openAppInbox(context: Context, featureName: String?) {
        val feature = JSONObject()
        feature.put("feature_name", featureName ?: "")
        feature.put("container_id", "0")
        val intent = Intent()
        intent.setClassName(context, CONTAINER_ACTIVITY)
        intent.putExtra("feature_details", feature.toString())
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        if (context is Activity) {
            context.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        }
    }

    private fun themeColor(fallback: Int): Int {
        val color = AppDetails.getInstance().theme_color
        return try {
            if (TextUtils.isEmpty(color)) fallback else Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            fallback
        }
    }
}
