package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.os.Messenger;

import org.json.JSONObject;

import com.zalvevik.app713744883.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.query.FullCheckoutQuery;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Reads the current checkout again (Storefront node query) to see whether its order exists yet,
 * as the order poller does; stores the checkout it reads and answers with a JSONObject holding
 * "title" (thank-you once there is an order, the payment failure tag otherwise) and "order_id"
 * (the order's name, else the order id the poller was given).
 */
public class ShopifyRequest {

    private final Context context;
    private final TaskReply reply;
    private final String orderId;

    public ShopifyRequest(int which, Messenger replyMessenger, Context context, JSONObject details, boolean statusOnly,
                          String orderId, TaskCallback callback) {
        this.context = context;
        this.reply = new TaskReply(which, replyMessenger, context, callback, context.getString(R.string.tag_checkout));
        this.orderId = orderId;
    }

    public void sendRequest() {
        final SDKUtility utility = SDKUtility.getInstance(context);
        final Checkout current = utility.getCheckoutNew() != null ? utility.getCheckoutNew() : utility.getCheckoutOld();
        if (current == null) {
            reply.failure("no checkout");
            return;
        }
        Single.fromCallable(() -> {
            Checkout checkout = CheckoutCalls.fetch(SDKUtility.getNoCacheGraphClient(), current.id, new FullCheckoutQuery());
            utility.setCheckoutNew(checkout);
            JSONObject result = new JSONObject();
            if (checkout.order != null) {
                result.put(context.getString(R.string.title), context.getString(R.string.title_thank_you));
                result.put(context.getString(R.string.order_id), checkout.order.name);
                utility.setOrderName(checkout.order.name);
                if (checkout.order.id != null) {
                    utility.setOrderId(checkout.order.id.toString());
                }
            } else {
                result.put(context.getString(R.string.title), context.getString(R.string.tag_payment_failure));
                result.put(context.getString(R.string.order_id), orderId == null ? "" : orderId);
            }
            return result;
        }).subscribeOn(Schedulers.io()).subscribe(reply::success, reply::failure);
    }
}
