package ecommerce.plobalapps.shopify.checkout.policies;

import com.shopify.buy3.GraphClient;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * The shop's policies (Storefront shop privacyPolicy, refundPolicy, termsOfService,
 * shippingPolicy, subscriptionPolicy): buildQuery().execute() emits a JSONArray of
 * {id, title, handle, body, url}, one per policy the shop has.
 */
public class PolicyRequest {

    private static final String FIELDS = "{ id title handle body url }";
    private static final String[] POLICIES = {"privacyPolicy", "refundPolicy", "termsOfService", "shippingPolicy",
            "subscriptionPolicy"};

    private final GraphClient client;

    public PolicyRequest(GraphClient client) {
        this.client = client;
    }

    public Call buildQuery() {
        StringBuilder query = new StringBuilder("query { shop {");
        for (String policy : POLICIES) {
            query.append(' ').append(policy).append(' ').append(FIELDS);
        }
        query.append(" } }");
        return new Call(query.toString());
    }

    /** The built query; execute() runs it where the caller subscribes. */
    public class Call {

        private final String query;

        Call(String query) {
            this.query = query;
        }

        public Observable<Object> execute() {
            return Observable.fromCallable(() -> {
                JSONObject shop = client.queryGraph(query, new JSONObject()).optJSONObject("shop");
                JSONArray policies = new JSONArray();
                for (String name : POLICIES) {
                    JSONObject policy = shop == null ? null : shop.optJSONObject(name);
                    if (policy != null) {
                        policies.put(policy);
                    }
                }
                return policies;
            });
        }
    }
}
