package ecommerce.plobalapps.shopify.common;

import android.content.Context;

import io.reactivex.Observable;
import privaza.android.baselib.model.ConfigModel;

/** The configurations of the login, register, listing, my-orders and checkout pages (see GetConfigHandler). */
public final class GetConfigHandlerNew {

    public static final GetConfigHandlerNew INSTANCE = new GetConfigHandlerNew();

    private GetConfigHandlerNew() {
    }

    /** 1 show_app_name, 2 show_login_form (Booleans), 3 integrations. */
    public Observable<ConfigModel> getLoginConfig(Context context) {
        return new GetConfigHandler(context, "login", null).sendRequest();
    }

    /** 1 show_app_name, 2 show_native_form (Booleans), 3 integrations. */
    public Observable<ConfigModel> getRegisterConfig(Context context) {
        return new GetConfigHandler(context, "register", null).sendRequest();
    }

    /** 1 the listing's integration, 2 its fallback integration. */
    public Observable<ConfigModel> getPLPConfig(Context context) {
        return new GetConfigHandler(context, "plp", null).sendRequest();
    }

    /** 1 the order tracking settings. */
    public Observable<ConfigModel> getMyOrderConfig(Context context) {
        return new GetConfigHandler(context, "my_orders", null).sendRequest();
    }

    /** 1 the checkout integrations, 2 the checkout settings. */
    public Observable<ConfigModel> getCheckoutConfig(Context context) {
        return new GetConfigHandler(context, "checkout", null).sendRequest();
    }
}
