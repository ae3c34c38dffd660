/*
 * Applies one gift card code from the bundle to the stored checkout with a GiftCardMutation, then
 * reports the result to a TaskCallback or as a Message to a reply Messenger. Before the call,
 * start() counts the gift cards already applied; that count is the index of the new card in the
 * returned checkout, and the new card is sent to analytics. Failures are reported with a message
 * that may be rewritten to reflect network state.
 */
package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.query.FullCheckoutQuery;
import ecommerce.plobalapps.shopify.buy3.query.ShippingCheckoutQuery;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.checkout.graphql.GiftCardMutation;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import privaza.android.baselib.utils.Analytics;
import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.network.NetworkChecker;

/**
 * Each instance handles one apply request, and start() is the only entry point.
 */
public class GiftCardRemover {

    private SDKUtility utility;
    private Messenger replyMessenger = null;
    private Context context = null;
    /**
     * FullCheckoutQuery by default; start() replaces it when the stored checkout has no shipping
     * line.
     */
    private Storefront.CheckoutQueryDefinition query;
    private int messageWhat;
    /**
     * The gift card code read from the bundle under tag_code; it is sent as the only entry of the
     * code list and echoed in every reply.
     */
    private String sourceId;
    private TaskCallback callback;

    public GiftCardRemover(int which, Messenger replyMessenger, Context mContext, Bundle bundle, TaskCallback taskCallback) {
        this.messageWhat = which;
        this.replyMessenger = replyMessenger;
        this.context = mContext;
        this.utility = SDKUtility.getInstance(context);
        this.sourceId = bundle.getString(context.getString(R.string.tag_code));
        query = new FullCheckoutQuery();
        this.callback = taskCallback;
    }

    public void start() {

        // Without a stored checkout it reports failure with a null message and makes no network
        // call.
        if (utility.getCheckoutNew() != null) {
            Checkout checkout = utility.getCheckoutNew();
            if (checkout.shippingLine == null) {
                query = new ShippingCheckoutQuery();
            }
            final List<String> discounts = new ArrayList<>();
            discounts.add(sourceId);

            // A missing list counts as zero cards. Example: with two cards already applied,
            // newCount is 2, so the new card is expected at index 2 of the returned list.
            List<Checkout.AppliedGiftCard> list = utility.getCheckoutNew().appliedGiftCards != null ? utility.getCheckoutNew().appliedGiftCards : new ArrayList<>();
            final int newCount = list.size();

            new GiftCardMutation(SDKUtility.getNoCacheGraphClient()).applyGiftCards(checkout.id, discounts, query)
                    .toObservable()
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

                        public void handleCheckout(Checkout mCheckout) {
                            if (mCheckout != null) {
                                utility.setCheckoutNew(mCheckout);

                                // the gift card just added is the one past the previous count
                                if(mCheckout.appliedGiftCards != null && mCheckout.appliedGiftCards.size() > newCount) {
                                    trackGiftCard(mCheckout.appliedGiftCards.get(newCount));
                                }
                                // Success is reported even when the returned list did not grow,
                                // for example when the code was already applied; in that case
                                // nothing is tracked.
                                notifySuccess(mCheckout);
                            } else {
                                notifyFailure((String) null);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // getMessage() may be null here; notifyFailure checks for null before
                            // comparing.
                            notifyFailure(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            notifyFailure((String) null);
        }
    }

    /**
     * The reply carries sourceId under key_code with REQUEST_STATUS true; exceptions such as a
     * failed Messenger send go to ErrorReportTask.
     */
    private void notifySuccess(Checkout checkout) {
        try {
            if (callback == null) {
                Message message = Message.obtain(null, this.messageWhat);
                Bundle bundle = new Bundle();
                bundle.putString("TAG", context.getString(R.string.tag_checkout));
                bundle.putString(context.getString(R.string.key_code), this.sourceId);
                bundle.putBoolean("REQUEST_STATUS", true);
                message.setData(bundle);
                replyMessenger.send(message);
            } else {
                callback.onTaskCompleted(this.sourceId);
            }

        } catch (Exception e) {
            new ErrorReportTask(context,e,AppConfig.config.getApp_id(),"",this.getClass().getSimpleName());
        }
    }

    /**
     * Only the card's last characters, prefixed with "****", are recorded. presentmentAmount is
     * reported as the amount used and amount as the balance, both to analytics.track and to
     * logEvent under "gift_card".
     */
    private void trackGiftCard(Checkout.AppliedGiftCard appliedGiftCard) {
        try {
            Analytics analytics = Analytics.getInstance(context.getApplicationContext());

            HashMap<String, Object> traits = new HashMap<>();
            traits.put(context.getString(R.string.analytics_gift_card_code), "****" + appliedGiftCard.lastCharacters);
            traits.put(context.getString(R.string.analytics_amount_used), String.valueOf(appliedGiftCard.presentmentAmount));
            traits.put(context.getString(R.string.analytics_balance), String.valueOf(appliedGiftCard.amount));
            traits.put(context.getString(R.string.analytics_action), context.getString(R.string.action_apply));

            JSONObject prop = new JSONObject();
            prop.put(context.getString(R.string.analytics_category), context.getString(R.string.category_checkout));
            prop.put(context.getString(R.string.analytics_event_type), context.getString(R.string.event_type_gift_card));

            analytics.track(traits, prop);

            Bundle bundle = new Bundle();
            bundle.putString("action", context.getString(R.string.action_apply));
            bundle.putString("gift_card_code", "****" + appliedGiftCard.lastCharacters);
            bundle.putString("amount_used", String.valueOf(appliedGiftCard.presentmentAmount));
            bundle.putString("balance",String.valueOf(appliedGiftCard.amount));
            bundle.putString("currency", String.valueOf(Currency.getInstance(AppConfig.config.getCurrency())));
            analytics.logEvent("gift_card",bundle);
        } catch (Exception e) {
            new ErrorReportTask(context,e,AppConfig.config.getApp_id(),"",this.getClass().getSimpleName());
        }
    }

    /**
     * Only msg_request_failed is rewritten, to no-internet or connected-error depending on
     * connectivity. A null message stays null and is sent that way in the bundle or to
     * onTaskFailed.
     */
    private void notifyFailure(String message) {
        try {
            if (message != null && message.equalsIgnoreCase(context.getString(R.string.msg_request_failed))) {
                NetworkChecker mNetworkCheck = NetworkChecker.getInstance(context);
                if (!mNetworkCheck.isConnected()) {
                    message = context.getString(R.string.msg_no_internet);
                } else {
                    message = context.getResources().getString(R.string.msg_connected_error);
                }

            }
            TextUtils.isEmpty(message);
            if (callback == null) {
                Message msg = Message.obtain(null, this.messageWhat);
                Bundle bundle = new Bundle();
                bundle.putString(context.getString(R.string.key_error_message), message);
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
