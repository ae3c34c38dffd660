package com.zalvevik.app713744883.cart

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultLauncher
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.activities.LoginActivity
import com.zalvevik.app713744883.activities.OnePageCheckoutActivity
import com.zalvevik.app713744883.checkout.AppInfoHelper
import com.zalvevik.app713744883.checkout.AppLogger
import com.zalvevik.app713744883.checkout2.CartFooterBinding
import com.zalvevik.app713744883.checkout2.FragmentCartBinding
import com.zalvevik.app713744883.checkout2.ItemWebViewBinding
import com.zalvevik.app713744883.fragments.BaseFragment
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import java.io.Serializable
import org.json.JSONObject
import privaza.android.baselib.b.ErrorConstants
import privaza.android.baselib.b.Logger
import privaza.android.baselib.c.TaskCallback
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ObserverModel
import privaza.android.baselib.model.ShoppingCartItem

class ShoppingCartFragment : BaseFragment(), View.OnClickListener,
    CartItemListener {

    private var utility: Utility? = null
    private var sdkUtility: SDKUtility? = null
    private var checkoutUrl: String = ""
    private var paymentAmount: Float = 0f
    private var checkoutHooks: HashMap<String, String>? = null
    private lateinit var cartBinding: FragmentCartBinding
    private var cartSyncRequired = false

    private var cartItems: ArrayList<ShoppingCartItem> = ArrayList()
    private var integrations: ArrayList<IntegrationsModel>? = null
    private var pendingIntegrations: ArrayList<IntegrationsModel>? = null
    private var integrationValues: HashMap<String, String>? = null
    private var integrationLoadingStates: HashMap<String, Boolean>? = null
    private var cartItemIds: ArrayList<String> = ArrayList()


    private var bottomMessage: String = ""
    private var orderAttributes: HashMap<String, String>? = HashMap()
    private var metafieldIdentifiers: ArrayList<Storefront.HasMetafieldsIdentifier> = ArrayList()

    private var cartDataBuilder: AppInfoHelper? = null

    private lateinit var shoppingCartPageViewModel: CartViewModel
    private lateinit var checkoutResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var checkoutLauncher2: ActivityResultLauncher<Intent>

    /**
     * Attaches a WebViewClient that reports load errors and runs the onload hook
     * once the page has finished loading.
     */
    private fun setupWebView(binding: ItemWebViewBinding, integration: IntegrationsModel) {
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // This overload fires for subresources too; showWebError filters what actually
                // gets reported.
                val errorCode = error!!.errorCode
                val url = request!!.url!!.toString()
                val description = error.description as String
                showWebError(errorCode, url, description)
            }

            // HTTP errors are reported for every resource, with no offline filter, unlike load
            // errors.
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Forward HTTP error to view model
                shoppingCartPageViewModel.reportWebError(
                    fragmentActivity.getString(R.string.webview_error),
                    request!!.url.toString(),
                    errorResponse!!.statusCode.toString(),
                    errorResponse.reasonPhrase
                )
            }

            // The default handler cancels the load, so a page with an SSL error is never shown.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }

            // Runs after each finished load, so the onload hook and loading flag are set again on
            // every page load in this WebView.
            override fun onPageFinished(view: WebView, url: String) {
                binding.webView.visibility = View.VISIBLE
                onResourceResult("onload", null)
                setIntegrationLoading(true, integration)
            }

            // Returning false lets the WebView follow every link itself; the String overload below
            // covers older API levels.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return false
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }
    }

    private fun showWebError(errorCode: Int, url: String, description: String) {
        // Report only connection and host lookup failures while offline
        if ((errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_HOST_LOOKUP) &&
            !connectivityHelper.isNetworkAvailable()
        ) {
            shoppingCartPageViewModel.reportWebError(
                fragmentActivity.getString(R.string.webview_error),
                url,
                errorCode.toString(),
                description
            )
        }
    }


    /**
     * Adds integration view to specified container based on position.
     */
    private fun addIntegrationView(
        model: IntegrationsModel,
        view: View?,
        footer: CartFooterBinding
    ) {
        // A null view is ignored and no container is made visible.
        if (view == null) {
            return
        }

        // The position match ignores case; any other value, including an unknown one, puts the
        // view in the footer.
        val position = model.position

        // Above the cart total
        if (position.equals("above_total_view", true)) {
            // The model is stored in the tag so the view can be mapped back to its integration
            // later.
            view.tag = model
            cartBinding.topSectionContainer.visibility = View.VISIBLE
            cartBinding.topSectionContainer.addView(view)
        }
        // Above the line items
        else if (position.equals("above_line_items", true)) {
            view.tag = model
            cartBinding.lineItemsContainer.visibility = View.VISIBLE
            cartBinding.lineItemsContainer.addView(view)
        }
        // to add in footer view
        else {
            view.tag = model
            footer.footerIntegrationsContainer.visibility = View.VISIBLE
            footer.footerIntegrationsContainer.addView(view)
        }
    }


    /**
     * Runs [evaluateHook] on the UI thread.
     */
    private fun dispatchHook(
        model: IntegrationsModel,
        observerModel: ObserverModel,
        callback: TaskCallback?
    ) {
        // WebView methods such as evaluateJavascript must run on the UI thread, so hooks may be
        // dispatched from any thread through here.
        fragmentActivity.runOnUiThread {
            evaluateHook(model, this, observerModel, callback)
        }
    }

    /**
     * Kept static, so the fragment is passed in explicitly and every cart access goes through that
     * reference.
     */
    companion object {
        /**
         * Evaluates a hook by injecting JSON data into the WebView's JavaScript context.
         * The action string decides whether the response is handled or only marks the integration as visited.
         */
        private fun evaluateHook(
            integrationsModel: IntegrationsModel,
            fragment: ShoppingCartFragment,
            observerModel: ObserverModel,
            callback: TaskCallback?

        ) {
            // Get WebView from integration view
            val webView: WebView? = (integrationsModel.detailsObject as? View)
                ?.findViewById(R.id.webview_1_webview)
            // Build hook data structure
            val data = fragment.buildHookData(integrationsModel)
            if (!TextUtils.isEmpty(data.toString())) {
                // Get action from observer model
                var action = observerModel.action
                // process according to the action tag
                if (action.contains("jsonData")) {
                    fragment.showCartContent()
                    action = action.replace("jsonData", data.toString())
                        .replace("javascript:", "")
                    // The integration's detailsObject must be a View containing webview_1_webview
                    // here, otherwise the !! throws outside the try below.
                    webView!!.evaluateJavascript(action) { response: String? ->
                        try {
                            // response!! sits inside the try, so a null result is swallowed along
                            // with any handling error.
                            fragment
                                .handleHookResponse(integrationsModel, callback, response!!, observerModel)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                } else if (action.contains("all_data")) {
                    integrationsModel.isVisited = true
                    action = action.replace("all_data", data.toString()).replace("javascript:", "")
                    webView!!.evaluateJavascript(action) { _: String? ->
                        fragment.setIntegrationLoading(true, integrationsModel)

                    }
                }
            }
        }
    }

    /**
     * Handles hook evaluation response
     */

    private fun handleHookResponse(
        integrationsModel: IntegrationsModel, callback: TaskCallback?,
        response: String, observerModel: ObserverModel
    ) {
        hideCartViews()
        var resultHandled = false
        setIntegrationLoading(true, integrationsModel)
        // evaluateJavascript hands back the script result JSON-encoded, so a null or undefined
        // result arrives as the text "null", and a returned JS string arrives quoted, which fails
        // JSONObject parsing and ends with the callback getting null.
        if (!TextUtils.isEmpty(response) && response != "null") {
            try {
                val jsonObject = JSONObject(response)
                // Only a "wait_for_bridge" reply keeps the overlay up and passes the parsed object
                // to the callback; resultHandled then stops the null call below, even if the
                // callback itself throws.
                if (!jsonObject.isNull("type") && jsonObject.getString("type") == "wait_for_bridge") {
                    // Show loading overlay while waiting for bridge
                    cartBinding.loadingOverlay.visibility = View.VISIBLE
                    cartBinding.waitingLayout.root.visibility = View.VISIBLE
                    cartBinding.waitingLayout.root.setBackgroundColor(Color.TRANSPARENT)

                    // Hand the response to the caller
                    try {
                        callback?.onTaskCompleted(jsonObject)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    resultHandled = true
                } else {
                    // Pass the result to the view model
                    Logger.log("CarPg-", "${integrationsModel.value}" + observerModel.on)
                    shoppingCartPageViewModel.handleResponse(jsonObject)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // On every other outcome (empty, "null", unparsable, or any other type) the callback is
        // completed with null exactly once, after the view model has seen any parsed object.
        if (!resultHandled && callback != null) {
            callback.onTaskCompleted(null)
        }
    }

    /**
     * Sets loading state for integration
     */
    private fun setIntegrationLoading(isLoading: Boolean, integrationsModel: IntegrationsModel) {
        // Per-integration state is recorded only for integrations whose id is in cartItemIds; the
        // final indicator visibility is still decided below by isLoading alone.
        if (cartItemIds.size > 0 && !TextUtils.isEmpty(integrationsModel.integration_id) && cartItemIds.contains(
                integrationsModel.integration_id
            )
        ) {
            cartBinding.loadingIndicator.visibility = View.VISIBLE
            integrationLoadingStates?.put(integrationsModel.integration_id, isLoading)
        }

        // Show/hide main loading indicator
        if (isLoading) {
            cartBinding.loadingIndicator.visibility = View.VISIBLE
            updateCheckoutButton()
        } else {
            cartBinding.loadingIndicator.visibility = View.GONE
        }
    }

    /**
     * Builds hook data structure for integration
     */
    private fun buildHookData(integrationsModel: IntegrationsModel): JSONObject {
        // With cartDataBuilder null, info is null and put("json_data", null) drops the key, so the
        // result is "{}"; otherwise it looks like
        // {"json_data":{...,"screen":"cart","event":...,"cart":{...}}}.
        val json = JSONObject()
        val info = cartDataBuilder?.buildInfo(fragmentActivity.applicationContext, null)
        info?.apply {
            put("screen", "cart")
            put("event", integrationsModel.event)
            put(
                "cart", cartDataBuilder?.buildCartInfo(
                    fragmentActivity.applicationContext,
                    cartItems, integrations, orderAttributes
                )
            )
        }

        json.put("json_data", info)
        return json
    }


    private fun showValidationFailedPopup(message: String, anchorView: View?) {
        // Prevent showing dialog if fragment is detached
        if (isAdded) {
            // Non-cancelable, so the dialog closes only through the OK button.
            AppLogger.log("CarPg-" + "showValidationFailedPopupOK")
            val alertDialog =
                AlertDialog.Builder(fragmentActivity).setTitle(fragmentActivity.getString(R.string.dialog_update_cart_alert))
            alertDialog.setCancelable(false)
            alertDialog.setMessage(message)
            alertDialog.setPositiveButton(fragmentActivity.getString(R.string.Ok)) { dialog, _ ->
                dialog.dismiss()
            }
            val currentPopup = alertDialog.create()
            // Only with an anchor view on API 30 and above
            if (anchorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                positionView(anchorView, Gravity.CENTER)
            }
            currentPopup.show()
        }
    }


    private fun routeCheckout() {
        try {
            val isWebViewCheckout =
                preferences.getBoolean(
                    requireActivity().getString(R.string.tag_isWebCheckout),
                    false
                )
            // Web checkout with account settings "required" and no signed-in customer goes to
            // login first; the return skips the direct checkout below.
            if (isWebViewCheckout) {
                if (utility!!.customerAccountSettings != null) {
                    if ((utility!!.customerAccountSettings.equals(
                            fragmentActivity.getString(R.string.required),
                            true
                        )
                                ) && SDKUtility.getCustomer() == null
                    ) {
                        val sourceActivity =
                            Intent(
                                fragmentActivity,
                                com.zalvevik.app713744883.activities.LoginActivity::class.java
                            )
                        sourceActivity.putExtra("isFromPlaceOrder", true)
                        sourceActivity.putExtra("payment_amount", paymentAmount)
                        sourceActivity.putExtra(
                            fragmentActivity.getString(R.string.tag_analytics_macro_source_screen),
                            fragmentActivity.getString(R.string.tag_source_screen_place_order)
                        )
                        // checkoutHooks must be set before this path; the hooks are only forwarded
                        // when the address behaviour key is present.
                        if (checkoutHooks!!.containsKey("setCheckoutBehaviourWithAddress")) {
                            sourceActivity.putExtra("hooks", checkoutHooks as Serializable)
                        }
                        // Order attributes and integrations are attached only when non-empty.
                        if (orderAttributes!!.size != 0) {
                            sourceActivity.putExtra(
                                "order_attributes",
                                orderAttributes as Serializable
                            )
                        }
                        if (integrations != null && integrations!!.size > 0) {
                            sourceActivity.putExtra(
                                fragmentActivity.getString(R.string.integrations),
                                integrations as Serializable
                            )
                        }
                        sourceActivity.putExtra("is_guest_login", false)
                        checkoutLauncher2.launch(sourceActivity)
                        requireActivity().overridePendingTransition(
                            R.anim.shopify_right_in,
                            R.anim.shopify_left_out
                        )
                        return
                    }
                }
                showCartContent()
                // Falls back to an empty URL when there is no cart or no checkout URL.
                checkoutUrl = sdkUtility?.cart?.checkOutUrl ?: ""
                proceedToCheckout()
            } else {
                // Null or empty account settings lead to a cart refresh instead of checkout.
                if (!TextUtils.isEmpty(utility?.customerAccountSettings)) {
                    proceedWithCheckout(utility!!)
                } else {
                    shoppingCartPageViewModel.refreshCart()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Proceed with checkout based on settings
     */
    private fun proceedWithCheckout(utility: Utility) {
        try {
            if (isAdded) {
                hideCartViews()
                // A busy cart skips all routing below and restarts checkout instead.
                if (!shoppingCartPageViewModel.isCartBusy()) {
                    val isNativeCheckout = preferences.getBoolean(
                        fragmentActivity.getString(R.string.tag_isNativeCheckout),
                        false
                    )
                    val customerAccountSettingsString = utility.customerAccountSettings
                    // Without native checkout: with native login, "optional" or "required" opens
                    // checkout for signed-in users and login otherwise, any other non-empty value
                    // opens guest login, and an empty value does nothing; without native login
                    // checkout opens directly.
                    if (!isNativeCheckout) {
                        val isNativeLogin = preferences.getBoolean(
                            fragmentActivity.getString(R.string.tag_isNativeLogin),
                            false
                        )
                        if (isNativeLogin) {
                            if (!TextUtils.isEmpty(customerAccountSettingsString)) {
                                if (customerAccountSettingsString.equals(
                                        fragmentActivity.getString(R.string.optional),
                                        true
                                    ) ||
                                    customerAccountSettingsString.equals(
                                        fragmentActivity.getString(R.string.required),
                                        true
                                    )
                                ) {
                                    if (utility.IsUserLoggedIn()) {
                                        val sourceActivity = Bundle()
                                        if (integrations != null && integrations!!.size > 0) {
                                            sourceActivity.putSerializable(
                                                fragmentActivity.getString(R.string.integrations),
                                                integrations as Serializable
                                            )
                                        }
                                        if (orderAttributes!!.size != 0) {
                                            sourceActivity.putSerializable(
                                                "order_attributes",
                                                orderAttributes as Serializable
                                            )
                                        }
                                        sourceActivity.putSerializable(
                                            "TAG",
                                            resources.getString(R.string.webview)
                                        )
                                        openActivityWithBundle(
                                            43,
                                            sourceActivity
                                        )
                                    } else {
                                        openLogin(customerAccountSettingsString)
                                    }
                                } else {
                                    openGuestLogin()
                                }
                            }
                        } else {
                            val sourceActivity = Bundle()
                            if (integrations != null && integrations!!.size > 0) {
                                sourceActivity.putSerializable(
                                    fragmentActivity.getString(R.string.integrations),
                                    integrations as Serializable
                                )
                            }
                            if (orderAttributes!!.size != 0) {
                                sourceActivity.putSerializable(
                                    "order_attributes",
                                    orderAttributes as Serializable
                                )
                            }
                            sourceActivity.putSerializable("TAG", resources.getString(R.string.webview))
                            openActivityWithBundle(
                                43,
                                sourceActivity
                            )
                        }
                    } else {
                        // New checkout version check
                        if (!TextUtils.isEmpty(ErrorConstants.checkoutVersion) &&
                                        ErrorConstants.checkoutVersion.equals("version_1", true))  {
                            showCheckoutFragment(customerAccountSettingsString)
                        }
                        else {
                            // Settings other than "optional" or "required" always send the user to
                            // guest login, whether signed in or not.
                            if (!customerAccountSettingsString.equals(
                                    fragmentActivity.getString(R.string.optional),
                                    true
                                ) &&
                                !customerAccountSettingsString.equals(
                                    fragmentActivity.getString(R.string.required),
                                    true
                                )
                            ) {
                                openGuestLogin()
                            } else {
                                if (utility.IsUserLoggedIn()) {
                                    val sourceActivity = Intent(
                                        fragmentActivity,
                                        OnePageCheckoutActivity::class.java
                                    )
                                    sourceActivity.putExtra("payment_amount", paymentAmount)
                                    if (checkoutHooks!!.containsKey("setCheckoutBehaviourWithAddress")) {
                                        sourceActivity.putExtra("hooks", checkoutHooks as Serializable)
                                    }

                                    if (integrations != null && integrations!!.size > 0) {
                                        sourceActivity.putExtra(
                                            fragmentActivity.getString(R.string.integrations),
                                            integrations as Serializable
                                        )
                                    }
                                    if (orderAttributes != null && orderAttributes!!.size != 0) {
                                        sourceActivity.putExtra(
                                            "order_attributes",
                                            orderAttributes as Serializable
                                        )
                                    }
                                    startActivity(sourceActivity)
                                    fragmentActivity.overridePendingTransition(
                                        R.anim.shopify_right_in,
                                        R.anim.shopify_left_out
                                    )
                                } else {
                                    openLogin(customerAccountSettingsString)
                                }
                            }
                        }
                    }
                } else {
                    // Drop the pending checkout and start a new one
                    if (sdkUtility!!.checkoutNew != null) {
                        sdkUtility!!.clearCheckOut()
                    }
                    startCheckout(false)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
