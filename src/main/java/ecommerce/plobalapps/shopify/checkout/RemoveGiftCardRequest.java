/*
 * Works out which applied gift card the caller meant, then removes it with a raw mutation on an io
 * thread and stores the returned checkout. cardId matches the given text against the checkout's
 * applied cards, first by id and then by last characters. The caller may therefore pass a JSON
 * row, a bare id or the last characters. An empty result fails the task before any network call.
 */
package ecommerce.plobalapps.shopify.checkout;

import android.content.Context;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import org.json.JSONObject;

import com.zalvevik.app713744883.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.query.FullCheckoutQuery;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;

/**
 * Removes a gift card from the current checkout (Storefront checkoutGiftCardRemoveV2), stores the
 * checkout and answers with it. The card is named under "tag_model_json" (else "key_code") by the
 * summary row's JSON ({id, lastCharacters}), its id or its last characters.
 */
public class RemoveGiftCardRequest {

    private final SDKUtility utility;
    private final TaskReply reply;
    private final String card;

    public RemoveGiftCardRequest(int which, Messenger replyMessenger, Context context, Bundle bundle,
                                 TaskCallback callback) {
        this.utility = SDKUtility.getInstance(context);
        this.reply = new TaskReply(which, replyMessenger, context, callback, context.getString(R.string.remove));
        String given = bundle.getString(context.getString(R.string.tag_model_json));
        // A tag_model_json value wins even when it is empty. key_code is read only when that key
        // is absent, and "" is used when both are missing.
        this.card = given != null ? given : bundle.getString(context.getString(R.string.key_code), "");
    }

    public void fetch() {
        final Checkout checkout = utility.getCheckoutNew();
        if (checkout == null) {
            reply.failure("no checkout");
            return;
        }
        Single.fromCallable(() -> {
            String id = cardId(checkout);
            // The exception is caught by Rx and reaches reply::failure with this message. The
            // stored checkout is left as it was.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalStateException("gift card not applied");
            }
            Checkout updated = CheckoutCalls.mutate(SDKUtility.getNoCacheGraphClient(), "checkoutGiftCardRemoveV2",
                    "$checkoutId: ID!, $appliedGiftCardId: ID!",
                    "checkoutId: $checkoutId, appliedGiftCardId: $appliedGiftCardId",
                    new JSONObject().put("checkoutId", checkout.id).put("appliedGiftCardId", id),
                    new FullCheckoutQuery());
            utility.setCheckoutNew(updated);
            return updated;
        }).subscribeOn(Schedulers.io()).subscribe(reply::success, reply::failure);
    }

    private String cardId(Checkout checkout) {
        // Plain text is tried both as an id and as last characters.
        String id = card == null ? "" : card.trim();
        String last = id;
        if (id.startsWith("{")) {
            // If the JSON is malformed, the error is swallowed and the raw text stays as both id
            // and last.
            try {
                JSONObject json = new JSONObject(id);
                id = json.optString("id", "");
                last = json.optString("lastCharacters", "");
            } catch (Exception ignored) {
            }
        }
        // With no applied list to check against, the id is returned unverified, which may be "".
        if (checkout.appliedGiftCards == null) {
            return id;
        }
        // Id matches are preferred over last-character matches. For example,
        // {"id":"","lastCharacters":"abcd"} skips this loop, and the next one returns the id of
        // the card ending in abcd.
        for (Checkout.AppliedGiftCard applied : checkout.appliedGiftCards) {
            if (!TextUtils.isEmpty(id) && id.equals(applied.id)) {
                return applied.id;
            }
        }
        for (Checkout.AppliedGiftCard applied : checkout.appliedGiftCards) {
            if (!TextUtils.isEmpty(last) && last.equals(applied.lastCharacters)) {
                return applied.id;
            }
        }
        // If nothing matches, the id falls through as given. When it is empty, fetch throws.
        return id;
    }
}
