package com.zalvevik.app713744883.cart

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.adapter.ProductListAdapter
import com.zalvevik.app713744883.checkout.AppLogger
import com.zalvevik.app713744883.checkout.FragmentCommunication
import com.zalvevik.app713744883.checkout2.CartFooterBinding
import com.zalvevik.app713744883.checkout2.FragmentCartBinding
import com.zalvevik.app713744883.checkout2.ItemWebViewBinding
import com.zalvevik.app713744883.fragments.BaseFragment
import com.shopify.buy3.Storefront
import org.json.JSONObject
import privaza.android.baselib.core.CartManager
import privaza.android.baselib.model.ImageConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.ui.databinding.UiCheckboxBinding
import privaza.android.ui.databinding.UiMaterialMidTextBinding
import java.util.ArrayList
import java.util.HashMap

class ShoppingCartFragment : BaseFragment(), View.OnClickListener, CartItemListener {
    private lateinit var mCartItemListAdapter: CartItemListAdapter
    private var paymentAmount = 0.0f
    private lateinit var orderItems: ArrayList<OrderDetailsItemModel>
    private lateinit var fragmentCommunication: FragmentCommunication
    private var isInitialized: Boolean = true
    private lateinit var imageConfig: ImageConfigModel
    private var cartKey: String? = null
    private var isStandalone: Boolean = false
    private var cartSyncing = false
    private lateinit var checkoutLauncher: ActivityResultLauncher<Intent>
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var handler: CartHandler
    private lateinit var shoppingCartPageViewModel: CartViewModel
    private var repository: CartViewModel? = null
    private var arguments: Bundle? = null
    private var localCart: LocalCart? = null
    private lateinit var fragmentCartBinding: FragmentCartBinding
    lateinit var apiUtils: SDKUtility
    private var cartId: String = ""

    var viewCache: MutableMap<Int, View>? = null
    var autoRefresh: Boolean = false

    private var cartItems = ArrayList<ShoppingCartItem>()
    private var cartItemIds = ArrayList<String>()
    private var bottomMessage = ""
    private var bottomColor = ""
    private var bridgeParams = HashMap<String, String>()

    private var cartJson: JSONObject = JSONObject()
    private var cartProperties = HashMap<String, String>()
    private var orderAttributes: HashMap<String, String>? = HashMap()
    private var metafieldIdentifiers = ArrayList<Storefront.HasMetafieldsIdentifier>()

    companion object {
        var isCartUpdated = false
        var cartNotice: String = ""
        var isCheckoutPending = false
    }

    inner class CartHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                10 -> handleCartMessage(msg)
                43 -> handleLoginMessage(msg)
            }
        }
    }

    private fun showCartContent() {
        fragmentCartBinding.cartLayout.visibility = View.VISIBLE
        fragmentCartBinding.progressLayout.root.visibility = View.VISIBLE
        fragmentCartBinding.progressLayout.root.setBackgroundColor(0)
    }



    private fun bindCheckbox(checkboxBinding: UiCheckboxBinding, model: IntegrationsModel) {
        checkboxBinding.label.text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                model.label,
                Html.FROM_HTML_MODE_LEGACY
            ) else Html.fromHtml(model.label)
        checkboxBinding.label.movementMethod = LinkMovementMethod.getInstance()
        if (!TextUtils.isEmpty(model.value)) checkboxBinding.checkbox.isChecked = true
        checkboxBinding.checkbox.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                if (!TextUtils.isEmpty(model.default_values)) {
                    model.value = model.default_values
                    orderAttributes!![model.id] = model.default_values
                } else {
                    if (orderAttributes!!.containsKey(model.id)) orderAttributes!!.remove(
                        model.id
                    )
                    model.value = "DO_NOT_TRACK"
                }
            } else {
                if (orderAttributes!!.containsKey(model.id)) orderAttributes!!.remove(
                    model.id
                )
                model.value = ""
            }
        }
        checkboxBinding.label.setOnClickListener { checkboxBinding.checkbox.isChecked = !checkboxBinding.checkbox.isChecked }
    }

    private fun bindTextField(textBinding: UiMaterialMidTextBinding, model: IntegrationsModel) {
        textBinding.editText.hint = model.label
        textBinding.editText.setText(model.value)
        textBinding.editText.addTextChangedListener(ErrorClearingTextWatcher(textBinding, model))
        textBinding.editText.setOnTouchListener { v, event ->
            if (textBinding.editText.hasFocus()) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                    return@setOnTouchListener true
                }
            }
            false
        }
    }

    private fun createIntegrationView(model: IntegrationsModel): View {
        val context = fragmentActivity as Context
        val textView = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(
            resources.getDimension(R.dimen.top_margin_10).toInt(),
            resources.getDimension(R.dimen.top_margin_10).toInt(),
            resources.getDimension(R.dimen.top_margin_10).toInt(),
            resources.getDimension(R.dimen.top_margin_10).toInt()
        )
        textView.layoutParams = layoutParams
        textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
            model.label, Html.FROM_HTML_MODE_LEGACY
        ) else Html.fromHtml(model.label)
        if (model.detailsObject as Int > 0) ReadMoreHelper(requireContext()).setExpandText(
            textView, model.detailsObject as Int, fragmentActivity.getString(R.string.view_more), model.label, model.detailsObject as Int
        )
        return textView
    }

    /**
     * Shows message like   [This is a sample text] with button like [continue shopping]
     */
    fun showEmptyView(message: String, actionButton: String) {
        if (this.isAdded) {
            try {
                fragmentCartBinding.itemsLayout.visibility = View.GONE
                fragmentCartBinding.priceLayout.visibility = View.GONE
                fragmentCartBinding.checkoutLayout.visibility = View.GONE
                fragmentCartBinding.integrationsLayout.visibility = View.GONE
                fragmentCartBinding.footerLayout.visibility = View.GONE
                fragmentCartBinding.emptyLayout.visibility = View.VISIBLE

                fragmentCartBinding.emptyView.actionButton.text = actionButton
                fragmentCartBinding.emptyView.messageText.text = message
                if (actionButton == fragmentActivity.getString(R.string.continue_shopping)) {
                    cartItems.clear()
                    CartManager.clearCart(localCart)
                    mCartItemListAdapter.notifyDataSetChanged()
                    if ("bag".equals("cart", true))
                        fragmentCartBinding.emptyView.emptyImage.setImageResource(R.drawable.new_error_empty_cart_1)
                    else
                        fragmentCartBinding.emptyView.emptyImage.setImageResource(R.drawable.new_error_empty_cart)
                } else {
                    fragmentCartBinding.emptyView.emptyImage.setImageResource(R.drawable.new_error_arrow)
                }
                fragmentCartBinding.emptyView.actionButton.setOnClickListener { vView ->
                    performHapticFeedbackOnView(vView)
                    try {
                        if (actionButton == fragmentActivity.getString(R.string.continue_shopping)) {
                            // Continue shopping workflow
                            AppLogger.log("CarPg-shopNowButton-setOnClickListener")
                            if (cartKey == "secondary") {
                                if (!isStandalone) {
                                    (fragmentCommunication).navigate(
                                        fragmentActivity.getString(R.string.config_shop_home),
                                        cartKey
                                    )
                                } else {
                                    fragmentActivity.finish()
                                }
                            } else {
                                if (!isStandalone) {
                                    (fragmentCommunication).navigate(
                                        fragmentActivity.getString(R.string.config_shop_home),
                                        "change_tab_to_home"
                                    )
                                } else {
                                    fragmentActivity.finish()
                                }
                            }
                        } else {
                            clearViewCache()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun observeCartItems(footerBinding: CartFooterBinding) {
        shoppingCartPageViewModel
            .getIntegrationProducts()
            .observe(
                viewLifecycleOwner,
                Observer { resource ->
                    when (resource.status) {
                        Status.SUCCESS -> {
                            try {
                                for (pair in resource.data!!) {
                                    if (pair.first == null || pair.first?.size ?: 0 <= 0) {
                                        (pair.second.detailsObject as View?)?.let { enableAddToCenter ->
                                            footerBinding.integrationsContainer.removeView(enableAddToCenter)
                                        }
                                        continue
                                    }
                                    (pair.second.detailsObject as View?)?.let {
                                        val viewHorizontalRecyclerView =
                                            it.findViewById<RelativeLayout>(
                                                R.id.cart_horizontal_scroll_products_relativeLayout
                                            )
                                        viewHorizontalRecyclerView.visibility = View.VISIBLE
                                        val loading =
                                            it.findViewById<RelativeLayout>(
                                                R.id.cart_horizontal_scroll_products_progressbar_relativelayout
                                            )
                                        loading.visibility = View.GONE
                                        val recyclerView =
                                            it.findViewById<RecyclerView>(
                                                R.id.cart_horizontal_scroll_products_recyclerView
                                            )
                                        val appContext = this.fragmentActivity.applicationContext
                                        val productList = ArrayList<ProductModel>()
                                        productList.clear()
                                        productList.addAll(pair.first!!)
                                        val itemListAdapter =
                                            ProductListAdapter(
                                                appContext,
                                                productList,
                                                pair.second.type,
                                                this.fragmentActivity.getString(R.string.tag_analytics_cart),
                                                cartJson,
                                                false
                                            )
                                        recyclerView.adapter = itemListAdapter
                                        if (this.cartItems.isNotEmpty() || storeConfig.isCurrencyConversionEnabled() || isShopifyCurrency) {
                                            shoppingCartPageViewModel.updateProducts(productList, cartItems)
                                        }
                                        shoppingCartPageViewModel.getUpdatedProducts().observe(viewLifecycleOwner, Observer {
                                            itemListAdapter.notifyDataSetChanged()
                                        })
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        Status.ERROR -> {
                            for (pair in resource.data!!) {
                                (pair.second.detailsObject as View?)?.let { integration ->
                                    footerBinding.integrationsContainer.removeView(integration)
                                }
                            }
                        }
                        Status.EMPTY -> {
                            handleEmptyIntegrations(footerBinding)
                        }
                        else -> {}
                    }
                }
            )
    }

    private fun clearCartViews(footerBinding: CartFooterBinding) {
        footerBinding.customViewsContainer.removeAllViews()
        fragmentCartBinding.integrationsLayout.removeAllViews()
        fragmentCartBinding.recommendationsLayout.removeAllViews()
        cartSyncing = true
    }



    private fun getCachedWebViewHtml(model: IntegrationsModel): String? {
        val version = if (TextUtils.isEmpty(model.version)) "" else model.version
        return if (!TextUtils.isEmpty(model.integration_id)) sharedPreferences.getString(
            "cart_webviews" + model.integration_id + version,
            ""
        ) else ""
    }

    private fun bindWebView(webViewBinding: ItemWebViewBinding, model: IntegrationsModel) {
        model.isVisited = false
        webViewBinding.progressView.visibility = View.GONE
        webViewBinding.webView.settings.javaScriptEnabled = true
        webViewBinding.webView.webViewClient = WebViewClient()
        webViewBinding.webView.settings.domStorageEnabled = true
        webViewBinding.webView.addJavascriptInterface(
            WebViewBridge(
                requireContext(),
                bridgeParams,
                bottomMessage,
                bottomColor,
                fragmentActivity,
                cartItems,
                this,
                orderAttributes
            ),
            "AndroidBridge"
        )
        val html = getCachedWebViewHtml(model)
        if (TextUtils.isEmpty(html)) {
            webViewBinding.webView.loadUrl(model.value)
        } else {
            webViewBinding.webView.loadDataWithBaseURL(
                model.value,
                html!!,
                "text/html; charset=UTF-8",
                null,
                null
            )
        }
        setupWebView(webViewBinding, model)
        webViewBinding.webView.webChromeClient = WebChromeClient()
    }


}
