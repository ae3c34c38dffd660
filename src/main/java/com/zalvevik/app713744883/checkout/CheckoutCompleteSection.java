/*
 * Shows recommendation strips on an order confirmation screen. load fetches the page configuration
 * on an io thread. showIntegrations keeps the integrations that recommend products and have a URL,
 * and showRecommendations gives each its own strip, which is added before its products arrive and
 * then filled or taken away on the main thread. Every subscription goes into the caller's
 * CompositeDisposable, so disposing it stops pending loads. isRecommendation and
 * fetchRecommendations are static and need no instance.
 */
package com.zalvevik.app713744883.checkout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalvevik.app713744883.adapter.ProductListAdapter;
import com.zalvevik.app713744883.databinding.ItemRecommendationBinding;

import java.util.ArrayList;
import java.util.Collections;

import ecommerce.plobalapps.shopify.checkout.nosto.NostoRecommendationsTask;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.utils.AppFunctions;

/**
 * The product recommendations below a completed order (order confirmation screens): the page's
 * configuration (GetConfigHandler, its integrations) names the recommendation integrations; each
 * gets a strip (item_recommendation) with its label, filled with the products its URL recommends
 * for the ordered product. A strip without products is taken away again.
 */
public class CheckoutCompleteSection {

    /** The integration types that recommend products. */
    public static final String[] RECOMMENDATION_TYPES = {"Upsell", "Related", "CrossSell", "nosto", "BoughtTogether"};

    private final Context context;
    private final String page;
    private final AppFunctions appFunctions;
    private final LinearLayout container;
    private final LayoutInflater inflater;
    private final String productId;
    /**
     * Owned by the caller; each request made here is added to it, including one per strip.
     */
    private final CompositeDisposable disposables;

    public CheckoutCompleteSection(Context context, String page, AppFunctions appFunctions, LinearLayout container,
                                   LayoutInflater inflater, String productId, CompositeDisposable disposables) {
        this.context = context;
        this.page = page;
        this.appFunctions = appFunctions;
        this.container = container;
        this.inflater = inflater;
        this.productId = productId;
        this.disposables = disposables;
    }

    /** Fetches the page's integrations, then shows a strip for each recommendation integration. */
    public void load() {
        // Without a container or an ordered product id nothing is requested and no strip appears.
        if (container == null || TextUtils.isEmpty(productId)) {
            return;
        }
        disposables.add(new GetConfigHandler(context, page, null).sendRequest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showIntegrations, Throwable::printStackTrace));
    }

    @SuppressWarnings("unchecked")
    private void showIntegrations(ConfigModel config) {
        // object2 carries the integrations list; any other value, null included, shows no strips.
        if (!(config.object2 instanceof ArrayList)) {
            return;
        }
        for (IntegrationsModel model : (ArrayList<IntegrationsModel>) config.object2) {
            // Each matching integration makes its own strip and request. Strips are added in
            // configuration order even though their fetches may finish in any order.
            if (model != null && isRecommendation(model.getType()) && !TextUtils.isEmpty(model.getUrl())) {
                showRecommendations(model);
            }
        }
    }

    public static boolean isRecommendation(String type) {
        for (String t : RECOMMENDATION_TYPES) {
            // Matching ignores case, so "upsell" or "NOSTO" count. A null type matches nothing and
            // returns false.
            if (t.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /** The products the integration's URL recommends for the product ids (comma separated). */
    public static Observable<ArrayList<ProductModel>> fetchRecommendations(Context context, IntegrationsModel model,
                                                                           String productIds) {
        // A signed-out shopper is sent with an empty customer id.
        String customerId = SDKUtility.getCustomer() == null ? "" : SDKUtility.getCustomer().getId();
        return new NostoRecommendationsTask(context, null, customerId, productIds, model.getExtra_details(),
                model.getUrl()).execute();
    }

    private void showRecommendations(IntegrationsModel model) {
        final ItemRecommendationBinding binding = ItemRecommendationBinding.inflate(inflater, container, false);
        binding.setModel(model);
        binding.titleText.setText(model.getLabel());
        binding.progressView.setVisibility(View.VISIBLE);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The strip is added at once with its progress view showing, so the section appears while
        // products load.
        container.addView(binding.getRoot());
        container.setVisibility(View.VISIBLE);

        // A failed fetch becomes an empty list. Its strip is then removed just like one with no
        // products, instead of keeping the spinner.
        disposables.add(fetchRecommendations(context, model, productId)
                .onErrorReturnItem(new ArrayList<>(Collections.emptyList()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(products -> {
                    binding.progressView.setVisibility(View.GONE);
                    if (products == null || products.isEmpty()) {
                        container.removeView(binding.getRoot());
                        return;
                    }
                    // The adapter gets the integration's type and the page, along with the
                    // products.
                    binding.recyclerView.setAdapter(new ProductListAdapter(context, products, model.getType(), page,
                            null, false));
                }, Throwable::printStackTrace));
    }
}
