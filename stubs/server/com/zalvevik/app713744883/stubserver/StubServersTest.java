// Checks the stand-in servers over HTTP: a products page from the Storefront stand-in, a wrong
// discount code, and the app server's init in its normal and maintenance states.
package com.zalvevik.app713744883.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

public class StubServersTest {

    private static String http(String method, String url, String body, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        for (int i = 0; i + 1 < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        return c.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void storefrontAnswersProductsAndRejectsUnknownDiscount() throws Exception {
        try (StubServers servers = StubServers.start()) {
            String endpoint = servers.storefront.shopDomain() + "/api/" + servers.storefront.apiVersion() + "/graphql.json";
            String token = servers.storefront.accessToken();
            String page = http("POST", endpoint, "{\"query\":\"{ products(first: 2, sortKey: PRICE) { edges { node { title } } pageInfo { hasNextPage } } }\"}",
                    "Content-Type", "application/json", "X-Shopify-Storefront-Access-Token", token);
            assertEquals("200 {\"data\":{\"products\":{\"edges\":[{\"node\":{\"title\":\"Wool Beanie\"}},{\"node\":{\"title\":\"Canvas Tote Bag\"}}],"
                    + "\"pageInfo\":{\"hasNextPage\":true}}}}", page);

            Map<String, Object> created = servers.storefront.execute("mutation { checkoutCreate(input: {lineItems: [{variantId: \"gid://shopify/ProductVariant/2031\", quantity: 2}]}) { checkout { id } } }", null);
            String id = (String) StubFiles.map(StubFiles.map(StubFiles.map(created.get("data")).get("checkoutCreate")).get("checkout")).get("id");
            String wrong = http("POST", endpoint, "{\"query\":\"mutation($id: ID!) { checkoutDiscountCodeApplyV2(checkoutId: $id, discountCode: \\\"NOPE\\\") { checkout { totalPrice { amount } } checkoutUserErrors { code message } } }\",\"variables\":{\"id\":\"" + id + "\"}}",
                    "Content-Type", "application/json", "X-Shopify-Storefront-Access-Token", token);
            assertTrue(wrong, wrong.contains("\"totalPrice\":{\"amount\":\"30.0\"}") && wrong.contains("\"code\":\"DISCOUNT_NOT_FOUND\"")
                    && wrong.contains(CheckoutBook.DISCOUNT_NOT_FOUND));

            String auth = servers.appServer.baseUrl() + "init?device_token=t&mac_id=m";
            assertTrue(http("GET", auth, null, "App-Id", servers.appServer.appId(), "Api-Key", servers.appServer.apiKey()).startsWith("200 {\"error\":0"));
            servers.appServer.setMode("maintenance", "Back soon");
            assertEquals("200 {\"error\":1,\"status\":200,\"message\":\"Back soon\"}",
                    http("GET", auth, null, "App-Id", servers.appServer.appId(), "Api-Key", servers.appServer.apiKey()));
        }
    }
}
