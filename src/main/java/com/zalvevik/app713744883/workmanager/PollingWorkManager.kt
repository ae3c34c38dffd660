/*
 * Background worker that fetches an order by id, then turns the checkout state held by SDKUtility
 * into one of three outcomes. A pending payment yields CHECKOUT_DATA "checkout". A settled order
 * from a web-view checkout sends payment-success analytics and yields "checkout_order". Any other
 * settled order yields LOGIN_OPTIONS, with a Bundle of payment details. In each success case the
 * object itself goes into PendingDataStore, and the output Data carries only a marker string
 * naming what was stored. A missing checkout or a failed request is retried, while unexpected
 * responses or exceptions fail the work.
 */
package com.zalvevik.app713744883.workmanager

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.zalvevik.app713744883.R
import com.google.common.util.concurrent.ListenableFuture
import ecommerce.plobalapps.shopify.buy3.model.LineItem
import ecommerce.plobalapps.shopify.checkout.ShopifyRequest
import ecommerce.plobalapps.shopify.common.PAEventLogger
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.config.AnalyticsRequest
import org.json.JSONObject
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.PaymentOptionsModel

@SuppressLint("RestrictedApi")
class PollingWorkManager(val appContext: Context, workerParams: WorkerParameters) :
    ListenableWorker(appContext, workerParams) {

    private val TAG: String = "PollingWorkManager"
    /**
     * The analytics calls below dereference this with !!, so a null logger throws inside the try
     * and fails the work.
     */
    var mEventLogger: PAEventLogger? = PAEventLogger.getInstance(appContext)

    override fun startWork(): ListenableFuture<Result> {

        // Inputs come from the enqueued Data. order_id and checkout_payment_model may be null, and
        // both flags default to false when absent.
        var orderId: String? = inputData.getString("order_id")
        var paymentModelString: String? =
            inputData.getString("checkout_payment_model")
        var webViewCheckout: Boolean = inputData.getBoolean("webViewCheckout", false)
        var isFromBuyNow: Boolean =  inputData.getBoolean("is_from_buy_now", false)
        // CallbackToFutureAdapter turns the callback-based ShopifyRequest into the future
        // WorkManager waits on; the work ends only when completer is set on one of the paths
        // below.
        return CallbackToFutureAdapter.getFuture { completer ->

            val fetchingOrderTask = ShopifyRequest(
                -1,
                null,
                appContext,
                JSONObject(),
                true,
                orderId,
                object : TaskCallback {
                    override fun onTaskCompleted(response: Any) {
                        // Only a JSONObject response counts; any other type fails the work without
                        // a retry.
                        if (response is JSONObject) {
                            try {
                                // The order state is read from SDKUtility's checkoutNew, not from
                                // response; response itself is passed on only to the analytics
                                // calls.
                                val checkout =
                                    SDKUtility.getInstance(applicationContext).checkoutNew

                                // A checkout that lacks an order or an id is handled like a failed
                                // fetch: it is retried until the attempt limit is reached.
                                if (checkout != null && checkout.order != null && checkout.id != null) {

                                    // Only a PENDING financial status matches, so any other status,
                                    // including null, takes the placed-order path.
                                    if (checkout.order.financialStatus != null &&
                                        checkout.order.financialStatus == com.shopify.buy3.Storefront.OrderFinancialStatus.PENDING
                                    ) {

                                        // The marker "checkout" signals that PendingDataStore
                                        // holds the checkout with a pending payment.
                                        val output: Data = Data.Builder()
                                            .putString("CHECKOUT_DATA", "checkout").build()
                                        PendingDataStore.setValue(checkout)

                                        completer.set(Result.success(output))

                                    } else {
                                        // Starts from a default model; fields missing from the
                                        // JSON keep their defaults.
                                        var paymentModel = PaymentOptionsModel()

                                        // TextUtils.isEmpty is true for both null and empty input,
                                        // and either case falls back to the Other/other model.
                                        if(!TextUtils.isEmpty(paymentModelString)){
                                            // Malformed JSON is swallowed, leaving only the fields
                                            // set before the failure. For example, {"name":"Card"}
                                            // alone sets name to Card and keeps the default id.
                                            try {
                                                val jsonObject =
                                                    JSONObject(paymentModelString)
                                                if (jsonObject.has("name")) {
                                                    paymentModel.name = jsonObject.getString("name")
                                                }
                                                if (jsonObject.has("id")) {
                                                    paymentModel.id = jsonObject.getString("id")
                                                }
                                            } catch (e: Exception) {
                                            }
                                        }else{
                                            paymentModel.name = "Other"
                                            paymentModel.id = "other"
                                        }

                                        // Only web-view checkouts report payment success here; the
                                        // other path hands the payment model on in a Bundle
                                        // instead.
                                        if (webViewCheckout) {
                                            // Two events are sent with different action strings;
                                            // the first carries per-item bundles and the second
                                            // carries none.
                                            mEventLogger!!.sendPaymentSuccessAnalytics(
                                                applicationContext,
                                                response,
                                                paymentModel,
                                                appContext.getString(R.string.action_payment_success),
                                                buildLineItemBundles()
                                            )
                                            mEventLogger!!.sendPaymentSuccessAnalytics(
                                                applicationContext,
                                                response,
                                                paymentModel,
                                                appContext.getString(R.string.payment_success_order_id),
                                                null
                                            )

                                            val analyticsRequest =
                                                AnalyticsRequest(applicationContext, isFromBuyNow)
                                            // The request runs on the io scheduler and delivers on
                                            // the main thread, but the worker does not wait for
                                            // it. The result is set right after subscribing, and
                                            // the observer ignores every emission, error and
                                            // completion.
                                            analyticsRequest.execute()
                                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                .subscribe(object : io.reactivex.observers.DisposableObserver<Any>() {
                                                    override fun onNext(o: Any) {
                                                        val configModel = o as ConfigModel
                                                        onConfigReceived(configModel)
                                                    }

                                                    fun onConfigReceived(configModel: ConfigModel){
                                                    }
                                                    override fun onError(e: Throwable) {}

                                                    override fun onComplete() {

                                                    }
                                                })

                                            val output: Data = Data.Builder()
                                                .putString("CHECKOUT_DATA", "checkout_order").build()
                                            // The same checkout object is stored as in the pending
                                            // case; only the marker "checkout_order" tells the two
                                            // apart.
                                            PendingDataStore.setValue(checkout)

                                            completer.set(Result.success(output))
                                        }else {

                                            // The Bundle keys are resource strings, so reading the
                                            // Bundle needs the same resource ids.
                                            val extrasBundle = Bundle()
                                            extrasBundle.putParcelable(
                                                appContext.getString(R.string.tag_payment_model),
                                                paymentModel
                                            )
                                            extrasBundle.putBoolean(
                                                appContext.getString(R.string.tag_is_from_buy_now),
                                                isFromBuyNow
                                            )

                                            // A different output key, LOGIN_OPTIONS, marks that
                                            // PendingDataStore now holds a Bundle rather than a
                                            // checkout.
                                            val output: Data = Data.Builder()
                                                .putString("LOGIN_OPTIONS", "login").build()
                                            PendingDataStore.setValue(extrasBundle)

                                            completer.set(Result.success(output))
                                        }
                                    }

                                } else {
                                    // runAttemptCount starts at 0, so retry is returned for counts
                                    // 0 through 10 and failure from 11 on, giving at most 12 runs
                                    // in total.
                                    if (10 >= runAttemptCount) {
                                        completer.set(Result.retry())
                                    } else {
                                        completer.set(Result.failure())
                                    }
                                }

                            } catch (ex: Exception) {
                                // Any exception thrown while building the result fails the work
                                // without a retry.
                                completer.set(Result.failure())
                            }
                        } else {
                            completer.set(Result.failure())
                        }
                    }

                    // A failed request uses the same attempt limit as a missing checkout above.
                    override fun onTaskFailed(response: Any) {
                        // Retry for up to 10 attempts before failing
                        if (10 >= runAttemptCount) {
                            completer.set(Result.retry())
                        } else {
                            completer.set(Result.failure())
                        }
                    }
                })

            // Sending the request starts the fetch; the callbacks above complete the future later.
            fetchingOrderTask.sendRequest()

        }
    }

    /**
     * Builds one Bundle per line item of SDKUtility's checkoutNew, keyed by position from 0, so
     * the LinkedHashMap keeps cart order. Returns null when there is no checkout, when there are
     * no items, or when any exception is thrown.
     */
    private fun buildLineItemBundles(): LinkedHashMap<Int, Bundle?>? {
        try {
            val sdkUtility: SDKUtility = SDKUtility.getInstance(applicationContext)
            val bundleHashMap: LinkedHashMap<Int, Bundle?> = LinkedHashMap<Int, Bundle?>()
            if (sdkUtility.checkoutNew != null && sdkUtility.checkoutNew.lineItems.size > 0) {
                val lineItems: List<LineItem> = sdkUtility.checkoutNew.lineItems
                val size: Int = lineItems.size

                for (i in 0 until size) {
                    val lineItem: LineItem = lineItems[i]
                    val bundle = Bundle()
                    var productId: String = lineItem.productId
                    if (productId.contains("gid://shopify/Product/")) productId =
                        productId.replace("gid://shopify/Product/", "")
                    bundle.putString(
                        appContext.getString(R.string.tag_analytics_macro_product_id),
                        productId
                    )
                    bundle.putString(
                        appContext.getString(R.string.tag_analytics_macro_product_title),
                        lineItem.title
                    )
                    bundle.putFloat(
                        appContext.getString(R.string.tag_analytics_macro_product_price),
                        lineItem.price.toFloat()
                    )
                    var varientId: String = lineItem.variantId
                    if (varientId.contains("gid://shopify/ProductVariant/")) varientId =
                        varientId.replace("gid://shopify/ProductVariant/", "")
                    bundle.putString(
                        appContext.getString(R.string.tag_analytics_macro_variant_id),
                        varientId
                    )
                    bundle.putString(
                        appContext.getString(R.string.tag_analytics_macro_variant_name),
                        lineItem.variantTitle
                    )
                    // Quantity is sent as text with a .0 suffix, so a quantity of 2 becomes "2.0".
                    bundle.putString(
                        appContext.getString(R.string.tag_analytics_macro_quantity),
                        lineItem.quantity.toString() + ".0"
                    )
                    bundleHashMap.put(i, bundle)
                }
                return bundleHashMap
            }
        } catch (ignored: java.lang.Exception) {
        }
        return null
    }
}
