package privaza.android.baselib.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import privaza.android.baselib.model.UserBasicInfo;

/**
 * Signs the shopper out on this device: forgets the signed-in user (social and maker account
 * ids, Storefront token, applied codes) and the shopper's data (cart, wishlist, addresses), then
 * tells the screens with the "logout_broadcast" and "user_update_broadcast" broadcasts.
 */
public class LogoutTask {

    private final Context context;
    private final String appId;
    private final String apiKey;

    public LogoutTask(Context context, String appId, String apiKey) {
        this.context = context;
        this.appId = appId;
        this.apiKey = apiKey;
    }

    public void execute() {
        UserBasicInfo.setFbUserName("");
        UserBasicInfo.setPlobalUserId("");
        AppSession.accessToken = "";
        AppSession.couponCode = "";
        AppSession.discountCode = "";
        AppSession.appliedGiftCards.clear();
        AppData.discountCode = "";
        FeatureFlags.appliedDiscountCode = "";
        CartManager.getInstance(context).clearAll();
        Intent logout = new Intent("logout_broadcast");
        logout.setPackage(context.getPackageName());
        context.sendBroadcast(logout);
        context.sendBroadcast(new Intent("user_update_broadcast"));
        Logger.debug("LogoutTask", "signed out");
    }
}
