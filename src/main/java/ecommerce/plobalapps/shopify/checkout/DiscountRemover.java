/*
 * Applies a discount code to the stored checkout through a Storefront GraphQL mutation, then
 * reports the outcome to a TaskCallback or, when there is none, as a Message to a reply Messenger.
 * The constructor builds the code to send from the bundle value and an optional suffix kept in
 * SharedPreferences. start() picks the query definition and calls applyDiscountCode, whose handler
 * works out the discount from the returned checkout and saves it as the local discount. If
 * customisations are stored, every line item is then tagged with a "_discount" attribute before
 * success is reported. An error triggers one retry without the suffix, and every failure report
 * also sends a removeDiscount mutation through clearLocalDiscount.
 */
package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.Toast;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.query.FullCheckoutQuery;
import ecommerce.plobalapps.shopify.buy3.query.ShippingCheckoutQuery;
import ecommerce.plobalapps.shopify.buy3.model.Cart;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.CheckoutConfig;
import ecommerce.plobalapps.shopify.buy3.model.LineItem;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.checkout.graphql.CheckoutMutation;
import ecommerce.plobalapps.shopify.checkout.graphql.LineItemsMutation;
import ecommerce.plobalapps.shopify.checkout.customisation.ConfigFetcher;

import java.util.Currency;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.Analytics;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.utils.FeatureFlags;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.network.NetworkChecker;
import privaza.android.baselib.model.ConfigModel;

/**
 * Each instance keeps per-request state (discountCode, query, hasFailed) that its Rx callbacks
 * read and change, so one instance serves one apply attempt plus its single retry.
 */
public class DiscountRemover {

    private SDKUtility utility;
    private Messenger replyMessenger = null;
    private Context context = null;
    /**
     * Starts as FullCheckoutQuery and is replaced in start() when the checkout has no shipping
     * line; the same definition shapes the apply, remove and line-item mutations of this instance.
     */
    private Storefront.CheckoutQueryDefinition query;
    /**
     * The code actually sent: sourceId plus codeSuffix when a suffix exists and is not already
     * contained, reset to sourceId for the retry and to "" by clearLocalDiscount.
     */
    private String discountCode;
    /**
     * Read from the tag_mobile_discount preference; "" when that preference is missing, which
     * disables both the appending and the retry.
     */
    private String codeSuffix;
    /**
     * Stays null when the "customisations" preference is missing or does not parse as JSON; only a
     * non-null value leads to the ConfigFetcher call and the line-item tagging.
     */
    private JSONObject customisations;
    private int messageWhat;
    /**
     * When non-null, results go here and replyMessenger is not used.
     */
    private TaskCallback callback;
    /**
     * The code exactly as it arrived in the bundle; failure replies and ConfigFetcher use it
     * rather than discountCode.
     */
    private String sourceId;
    private int pendingCount = 0;
    /**
     * Set in onError and cleared again after a retry is started; while it is set, the "no discount
     * found" branch sends no second failure report.
     */
    boolean hasFailed;

    /**
     * The bundle is expected to hold the code under the tag_code key. Example: sourceId "SAVE10"
     * with suffix "_APP" gives discountCode "SAVE10_APP", while a sourceId of "SAVE10_APP" is kept
     * unchanged.
     */
    public DiscountRemover(int which, Messenger replyMessenger, Context mContext, Bundle bundle, TaskCallback callback) {
        this.messageWhat = which;
        this.replyMessenger = replyMessenger;
        this.context = mContext;
        this.utility = SDKUtility.getInstance(context);
        this.sourceId = bundle.getString(context.getString(R.string.tag_code));
        this.discountCode = sourceId;
        query = new FullCheckoutQuery();
        this.callback = callback;

        // The suffix and the customisations JSON both come from this preferences file, which is
        // named after the package.
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0); // 0 - for private mode
        codeSuffix = settings.getString(context.getString(R.string.tag_mobile_discount), "");

        // The contains check keeps the suffix from being added twice when the caller already
        // passed the suffixed code.
        if (!TextUtils.isEmpty(codeSuffix) && !this.discountCode.contains(codeSuffix)) {
            this.discountCode += codeSuffix;
        }

        String custom = settings.getString("customisations", "");
        if(!TextUtils.isEmpty(custom)) {
            // A parse failure is ignored on purpose, so customisations stays null and the tagging
            // steps are skipped later.
            try {
                customisations = new JSONObject(custom);
            } catch (Exception ignored) {}
        }

    }

    /**
     * Also called again from onError for the retry. Without a stored checkout it reports failure
     * with "", which notifyFailure turns into msg_default_error.
     */
    public void start() {

        final Checkout checkout = utility.getCheckoutNew();
        if (checkout == null) {
            notifyFailure("");
            return;
        }
        // Changes the query for every later mutation of this instance, including the retry and
        // clearLocalDiscount.
        if (checkout.shippingLine == null) {
            query = new ShippingCheckoutQuery();
        }
        // applyDiscountCode reads the checkout id from the stored checkout again, so the null
        // check above is what guards it.
        applyDiscountCode();
    }

    /**
     * Reads the local discount that handleCheckout has just stored and copies its description into
     * the shared AppConfig.appliedCoupon. It reports and tracks only when that discount is active,
     * and any exception goes to ErrorReportTask instead of reaching the caller.
     */
    private void notifySuccess() {
        try {
            CheckoutConfig checkoutDiscount = utility.getLocalDiscount();
            AppConfig.appliedCoupon = checkoutDiscount.description;
            if (checkoutDiscount != null && checkoutDiscount.active) {
                if (callback == null) {
                    Message message = Message.obtain(null, this.messageWhat);
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", context.getString(R.string.tag_checkout));
                    // A success reply carries discountCode, which may include the suffix, whereas
                    // a failure reply carries sourceId.
                    bundle.putString(context.getString(R.string.key_code), this.discountCode);
                    bundle.putBoolean("REQUEST_STATUS", true);
                    message.setData(bundle);
                    replyMessenger.send(message);
                } else {
                    callback.onTaskCompleted(this.discountCode);
                }
                // Analytics runs after the reply has been sent, so a tracking error cannot hold
                // back the result.
                trackDiscount(checkoutDiscount);
            }

        } catch (Exception e) {
            new ErrorReportTask(context,e,AppConfig.config.getApp_id(),"",this.getClass().getSimpleName());
        }
    }

    /**
     * Sends the same discount both to analytics.track (traits plus category and event-type
     * properties) and to logEvent under "discount". An invalid currency code makes
     * Currency.getInstance throw, and the catch reports that.
     */
    private void trackDiscount(CheckoutConfig checkoutDiscount) {
        try {
            Analytics analytics = Analytics.getInstance(context.getApplicationContext());
            HashMap<String, Object> traits = new HashMap<String, Object>();
            traits.put(context.getString(R.string.analytics_coupon), checkoutDiscount.description);
            traits.put(context.getString(R.string.analytics_value), checkoutDiscount.name);
            traits.put(context.getString(R.string.analytics_action), context.getString(R.string.action_apply));

            JSONObject prop = new JSONObject();
            prop.put(context.getString(R.string.analytics_category), context.getString(R.string.category_checkout));
            prop.put(context.getString(R.string.analytics_event_type), context.getString(R.string.event_type_discount));

            analytics.track(traits, prop);

            Bundle bundle = new Bundle();
            bundle.putString("action", context.getString(R.string.action_apply));
            bundle.putString("currency", String.valueOf(Currency.getInstance(AppConfig.config.getCurrency())));
            bundle.putString("coupon", checkoutDiscount.description);
            bundle.putString("value", checkoutDiscount.name);
            analytics.logEvent("discount", bundle);
        } catch (Exception e) {
            new ErrorReportTask(context,e,AppConfig.config.getApp_id(),"",this.getClass().getSimpleName());
        }
    }

    /**
     * Runs from notifyFailure. It empties discountCode before anything else, then asks the server
     * to remove the discount from the stored checkout and keeps the checkout that comes back.
     */
    private void clearLocalDiscount() {
        discountCode = "";

        if (utility.getCheckoutNew() == null) return;

        // The work is subscribed on the io scheduler and observed on the main thread, and the
        // Toast in the handler needs that main thread.
        new CheckoutMutation(SDKUtility.getNoCacheGraphClient()).removeDiscount(utility.getCheckoutNew().id, query)
                .toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        handleCheckout((Checkout) o);
                    }

                    public void handleCheckout(Checkout checkout) {
                        if (checkout != null) {

                            utility.setCheckoutNew(checkout);
                            // Local discount, Cart and the Toast are reset only when
                            // AppConfig.appliedCoupon says a coupon was applied; the new checkout
                            // is stored in either case.
                            if(!AppConfig.appliedCoupon.isEmpty()){
                                utility.setLocalDiscount(null);
                                Cart.reset();
                                Toast.makeText(context,context.getResources().getString(R.string.msg_discount_removed), Toast.LENGTH_SHORT).show();
                            }
                            Logger.log("RemoveDiscountCheckout1", checkout + "");
                        }
                    }

                    // Errors from the remove mutation are dropped, so the failure reply from
                    // notifyFailure still goes out unchanged.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Subscribes asynchronously and returns at once; all outcomes arrive on the main thread
     * through the observer below.
     */
    private void applyDiscountCode() {

        new CheckoutMutation(SDKUtility.getNoCacheGraphClient()).applyDiscount(utility.getCheckoutNew().id, discountCode, query).toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleCheckout((Checkout) o);
                    }

                    // Saves the returned checkout, then picks one of three cases in order: a
                    // shipping discount allocation, a positive sum of code allocations on line
                    // items, or a visible Cart config. If none of these holds, it reports failure.
                    public void handleCheckout(Checkout checkout) {
                        if (checkout != null) {
                            utility.setCheckoutNew(checkout);
                            // Adds up only the line-item allocations whose method is
                            // "DiscountCodeApplication"; for example, amounts "5.00" and "2.50" on
                            // two items give 7.5.
                            float codeDiscount = 0;
                            if (utility.getCheckoutNew() != null && utility.getCheckoutNew().lineItems.size() > 0) {
                                List<LineItem> mLineItems = utility.getCheckoutNew().lineItems;
                                for (int i = 0; i < mLineItems.size(); i++) {
                                    List<Checkout.DiscountAllocation> discountAllocations = mLineItems.get(i).discountLineItems;
                                    if (discountAllocations != null && discountAllocations.size() > 0) {
                                        for (int j = 0; j < discountAllocations.size(); j++) {
                                            Checkout.DiscountAllocation discount = discountAllocations.get(j);
                                            if (!TextUtils.isEmpty(discount.allocationMethod) && discount.allocationMethod.equals("DiscountCodeApplication")) {
                                                codeDiscount += Float.valueOf(discount.amount);
                                            }
                                        }
                                    }
                                }
                            }
                            // Only the first shipping allocation's amount is used, and the local
                            // discount is stored with setEnabled(false). Unlike the other two
                            // cases, this one leaves FeatureFlags.removeDiscountPending unchanged.
                            if (checkout.discountAllocationShipping != null && checkout.discountAllocationShipping.size() > 0) {
                                float discountAmt = Float.parseFloat(checkout.discountAllocationShipping.get(0).amount);
                                CheckoutConfig checkoutDiscount = new CheckoutConfig(String.valueOf(discountAmt), true, discountCode);
                                checkoutDiscount.setEnabled(false);
                                utility.setLocalDiscount(checkoutDiscount);

                                if (customisations != null) {
                                    // The fetched ConfigModel is not read; the fetch only has to
                                    // emit before the line items are tagged. If the fetch fails,
                                    // success is still reported, because the discount has already
                                    // been stored.
                                    new ConfigFetcher(context, sourceId, customisations).fetch().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver() {
                                        @Override
                                        public void onNext(Object o) {
                                            onFetched((ConfigModel) o);
                                        }

                                        public void onFetched(ConfigModel config) {
                                            SDKUtility utility = DiscountRemover.this.utility;
                                            GraphClient mClient = SDKUtility.getNoCacheGraphClient();
                                            LineItemsMutation mutation = new LineItemsMutation(mClient);

                                            // Changes the line items of the stored checkout in
                                            // place and sends that same list in the update. A null
                                            // attribute map becomes a new map, so {"a":"b"}
                                            // becomes {"a":"b","_discount":"true"} and null
                                            // becomes {"_discount":"true"}.
                                            List<LineItem> mLineItems = utility.getCheckoutNew().lineItems;
                                            int size = mLineItems.size();
                                            for (int i = 0; i < size; i++) {
                                                HashMap<String, String> stringHashMap = mLineItems.get(i).customAttributes;
                                                stringHashMap = stringHashMap == null ? new HashMap<String, String>() : stringHashMap;
                                                stringHashMap.put("_discount", "true");
                                                mLineItems.get(i).customAttributes = stringHashMap;
                                            }

                                            mutation.updateLineItems(utility.getCheckoutNew().id, query, mLineItems)
                                                    .toObservable()
                                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                                    .subscribe(new io.reactivex.Observer() {
                                                        @Override
                                                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                                                        }

                                                        @Override
                                                        public void onNext(Object mCheckout) {
                                                            handleCheckout((Checkout) mCheckout);
                                                        }

                                                        // Only a null checkout from the update reports
                                                        // failure; any exception in here is swallowed.
                                                        public void handleCheckout(Checkout mCheckout) {
                                                            try {
                                                                if (mCheckout != null) {
                                                                    utility.setCheckoutNew(mCheckout);
                                                                    notifySuccess();
                                                                } else {
                                                                    notifyFailure("");
                                                                }
                                                            } catch (Exception Ex) {

                                                            }
                                                        }

                                                        // A failed tagging update still reports success,
                                                        // since the discount itself was applied.
                                                        @Override
                                                        public void onError(Throwable e) {
                                                            String err = e.getLocalizedMessage();
                                                            notifySuccess();
                                                        }

                                                        @Override
                                                        public void onComplete() {

                                                        }
                                                    });

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            notifySuccess();
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                                } else {
                                    notifySuccess();
                                }


                            } else if (codeDiscount > 0) {

                                // The summed amount becomes the stored value, so 7.5f is stored as
                                // "7.5", and this time the discount is marked enabled.
                                CheckoutConfig checkoutDiscount = new CheckoutConfig(String.valueOf(codeDiscount), true, discountCode);
                                checkoutDiscount.setEnabled(true);
                                utility.setLocalDiscount(checkoutDiscount);
                                FeatureFlags.removeDiscountPending = false;

                                // Runs the same fetch-then-tag sequence as the shipping case, with
                                // the same rule that only a null update result reports failure.
                                if (customisations != null) {
                                    new ConfigFetcher(context, sourceId, customisations).fetch().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver() {
                                        @Override
                                        public void onNext(Object o) {
                                            onFetched((ConfigModel) o);
                                        }

                                        public void onFetched(ConfigModel config) {
                                            SDKUtility utility = DiscountRemover.this.utility;
                                            GraphClient mClient = SDKUtility.getNoCacheGraphClient();
                                            LineItemsMutation mutation = new LineItemsMutation(mClient);

                                            List<LineItem> mLineItems = utility.getCheckoutNew().lineItems;
                                            int size = mLineItems.size();
                                            for (int i = 0; i < size; i++) {
                                                HashMap<String, String> stringHashMap = mLineItems.get(i).customAttributes;
                                                stringHashMap = stringHashMap == null ? new HashMap<String, String>() : stringHashMap;
                                                stringHashMap.put("_discount", "true");
                                                mLineItems.get(i).customAttributes = stringHashMap;
                                            }

                                            mutation.updateLineItems(utility.getCheckoutNew().id, query, mLineItems)
                                                    .toObservable()
                                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                                    .subscribe(new io.reactivex.Observer() {
                                                        @Override
                                                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                                                        }

                                                        @Override
                                                        public void onNext(Object mCheckout) {
                                                            handleCheckout((Checkout) mCheckout);
                                                        }

                                                        public void handleCheckout(Checkout mCheckout) {
                                                            try {
                                                                if (mCheckout != null) {
                                                                    utility.setCheckoutNew(mCheckout);
                                                                    notifySuccess();
                                                                } else {
                                                                    notifyFailure("");
                                                                }
                                                            } catch (Exception Ex) {

                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            String err = e.getLocalizedMessage();
                                                            notifySuccess();
                                                        }

                                                        @Override
                                                        public void onComplete() {

                                                        }
                                                    });

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            notifySuccess();
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                                } else {
                                    notifySuccess();
                                }
                            } else {
                                // No discount amount was found; a visible Cart config still counts
                                // as success and stores a zero discount, which String.valueOf(0f)
                                // writes as "0.0".
                                if(Cart.getConfig() != null && Cart.getConfig().visible) {
                                    CheckoutConfig checkoutDiscount = new CheckoutConfig(String.valueOf(codeDiscount), true, discountCode);
                                    checkoutDiscount.setEnabled(true);
                                    utility.setLocalDiscount(checkoutDiscount);
                                    FeatureFlags.removeDiscountPending = false;

                                    notifySuccess();
                                } else {
                                    // hasFailed stays true only after an onError has already sent
                                    // its failure report, so this check prevents a duplicate
                                    // report.
                                    if(!hasFailed) {
                                        notifyFailure((String) null);
                                    }
                                }
                            }
                        } else {
                            notifyFailure((String) null);
                        }
                    }

                    // Retries once when the failed code was the suffixed one. Example: sourceId
                    // "SAVE10" and suffix "_APP" fail as "SAVE10_APP", so start() resends
                    // "SAVE10". If that also fails, discountCode no longer matches the suffixed
                    // form and the failure is reported.
                    @Override
                    public void onError(Throwable e) {
                        hasFailed = true;
                        // retry once without the stored suffix
                        if (!TextUtils.isEmpty(codeSuffix) && discountCode.equals(sourceId + codeSuffix)) {
                            discountCode = sourceId;
                            start();
                            // start() only subscribes, and results are observed on the main thread
                            // that is running this code, so this reset happens before the retry
                            // can answer.
                            hasFailed = false;
                        }
                        if(hasFailed) {
                            // A null error or an empty message is passed on as null, which
                            // notifyFailure replaces with msg_default_error.
                            if (e == null || TextUtils.isEmpty(e.getMessage())) {
                                notifyFailure((String) null);
                            } else {
                                notifyFailure(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Calling it also starts clearLocalDiscount, which empties discountCode and removes the
     * discount on the server. An empty message becomes msg_default_error, and msg_request_failed
     * is rewritten as no-internet or connected-error depending on the current connectivity.
     */
    private void notifyFailure(String message) {
        try {
            Logger.log("RemoveDiscountCheckout",message + "...");
            Message msg = Message.obtain(null, this.messageWhat);
            Bundle bundle = new Bundle();
            clearLocalDiscount();
            message = TextUtils.isEmpty(message) ? context.getString(R.string.msg_default_error) : message;
            if (message.equalsIgnoreCase(context.getString(R.string.msg_request_failed))) {
                NetworkChecker mNetworkCheck = NetworkChecker.getInstance(context);
                if (!mNetworkCheck.isConnected()) {
                    message = context.getString(R.string.msg_no_internet);
                } else {
                    message = context.getResources().getString(R.string.msg_connected_error);
                }
            }
            if (callback == null) {
                bundle.putString(context.getString(R.string.key_error_message), message);
                // The failure reply echoes the code the caller sent, not the suffixed code.
                bundle.putString(context.getString(R.string.key_code), this.sourceId);
                bundle.putString("TAG", context.getString(R.string.tag_checkout));
                bundle.putBoolean("REQUEST_STATUS", false);
                msg.setData(bundle);
                replyMessenger.send(msg);
            } else {
                callback.onTaskFailed(message);
            }

        } catch (Exception e) {
            new ErrorReportTask(context,e,AppConfig.config.getApp_id(),"",this.getClass().getSimpleName());
        }
    }
}
