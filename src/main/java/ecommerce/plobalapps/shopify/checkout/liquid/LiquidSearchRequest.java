package ecommerce.plobalapps.shopify.checkout.liquid;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.checkout.api.Http;
import ecommerce.plobalapps.shopify.checkout.search.ProductJson;
import ecommerce.plobalapps.shopify.checkout.search.SearchResult;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;

/**
 * The store theme's own search page rendered as JSON (a Liquid view): GETs the integration's URL
 * with q, type=product and page, and emits a SearchResult of the products ("products" or
 * "results"); TAG is the next page, the end comes with "pages" or an empty page.
 */
public class LiquidSearchRequest {

    private final IntegrationsModel integration;
    private final String text;
    private final String tag;
    private final boolean showOutOfStock;

    public LiquidSearchRequest(Context context, IntegrationsModel integration, String text, String tag, String logTag,
                               boolean showOutOfStock) {
        this.integration = integration;
        this.text = text;
        this.tag = tag;
        this.showOutOfStock = showOutOfStock;
    }

    public Observable<ConfigModel> request() {
        return Observable.fromCallable(() -> {
            int page = SearchResult.pageOf(tag);
            String url = Http.param(SearchResult.urlOf(integration), "q", text);
            url = Http.param(url, "type", "product");
            url = Http.param(url, "page", String.valueOf(page));
            JSONObject answer = Http.getJson(url, Http.appHeaders());
            ArrayList<ProductModel> products = ProductJson.products(answer, "products", "results");
            int pages = answer.optInt("pages", -1);
            boolean end = products.isEmpty() || (pages >= 0 ? page >= pages : !answer.optBoolean("has_more", true));
            return SearchResult.of(SearchResult.inStock(products, showOutOfStock), String.valueOf(page + 1), text, end);
        }).subscribeOn(Schedulers.io());
    }
}
