// Stand-in for a Shopify store's Storefront API (GraphQL, POST /api/<version>/graphql.json with
// the X-Shopify-Storefront-Access-Token header) and the few store web pages the app opens: the
// web checkout (/checkouts/<token>, completed with POST /checkouts/<token>/complete), order
// status, policies and product images; and the card vault (POST /sessions, the shop's
// cardVaultUrl), whose sessions pay checkouts through checkoutCompleteWithCreditCardV2. GraphQL
// runs through graphql-java over the schema in storefront.graphqls and the data of Catalog
// (catalog.json); CheckoutBook does the checkouts.
package com.zalvevik.app713744883.stubserver;

import static com.zalvevik.app713744883.stubserver.StubFiles.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.GraphQLException;
import graphql.language.StringValue;
import graphql.schema.Coercing;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLScalarType;
import graphql.schema.GraphQLSchema;
import graphql.schema.TypeResolver;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.TypeRuntimeWiring;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class StorefrontServer {

    private final Catalog catalog;
    private final CheckoutBook book;
    private final GraphQL graphQL;
    private HttpServer server;

    public StorefrontServer(Catalog catalog) {
        this.catalog = catalog;
        this.book = new CheckoutBook(catalog);
        GraphQLSchema schema = new SchemaGenerator().makeExecutableSchema(
                new SchemaParser().parse(StubFiles.read("storefront.graphqls")), wiring());
        this.graphQL = GraphQL.newGraphQL(schema).build();
    }

    // ------------------------------------------------------------------ lifecycle

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public synchronized StorefrontServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "storefront-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        catalog.storefrontBase = shopDomain();
        return this;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** "http://127.0.0.1:<port>": the value for the app's shop_domain setting. */
    public String shopDomain() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String accessToken() {
        return str(catalog.shop(), "storefrontAccessToken");
    }

    public String apiVersion() {
        return str(catalog.shop(), "apiVersion");
    }

    public Catalog catalog() {
        return catalog;
    }

    /** Runs a GraphQL document directly (tests); the answer as {data, errors}. */
    public Map<String, Object> execute(String query, Map<String, Object> variables) {
        synchronized (catalog) {
            ExecutionResult result = graphQL.execute(ExecutionInput.newExecutionInput().query(query)
                    .variables(variables == null ? new LinkedHashMap<>() : variables).build());
            return result.toSpecification();
        }
    }

    /** Completes a checkout (by id or token) as the web checkout's pay button does; returns the order. */
    public Map<String, Object> completeCheckout(String checkoutId, String email) {
        synchronized (catalog) {
            return book.complete(book.find(checkoutId), email);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            if (path.matches("/api/([^/]+/)?graphql(\\.json)?")) {
                graphqlRequest(ex);
            } else if (path.startsWith("/images/")) {
                // Every image path named in the catalog or app server data gets the same 1x1 PNG,
                // whatever its listed width, height or content. A real store's CDN serves the
                // uploaded picture.
                if (IMAGES.contains(path)) send(ex, 200, "image/png", PNG);
                else send(ex, 404, "text/plain", "Not found: " + path);
            } else if (path.matches("/checkouts/[^/]+/complete")) {
                String token = path.split("/")[2];
                Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String email = form.getOrDefault("email", query.get("email"));
                boolean json = "json".equals(query.get("format"));
                try {
                    Map<String, Object> order = completeCheckout(token, email);
                    if (json) send(ex, 200, "application/json", toJson(obj("order", obj("id", order.get("id"), "name", order.get("name")))));
                    else redirect(ex, "/checkouts/" + token + "/thank_you");
                } catch (CheckoutBook.UserError e) {
                    if (json) send(ex, 422, "application/json", toJson(obj("errors", List.of(e.toMap()))));
                    else send(ex, 422, "text/html", page("Checkout", "<p class='error'>" + esc(e.getMessage()) + "</p>"
                            + "<a href='/checkouts/" + token + "'>Back</a>"));
                }
            } else if (path.equals("/sessions") && "POST".equals(method)) {
                try {
                    String session;
                    synchronized (catalog) {
                        session = book.vault(map(parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("credit_card")));
                    }
                    send(ex, 200, "application/json", toJson(obj("id", session)));
                } catch (CheckoutBook.UserError e) {
                    send(ex, 422, "application/json", toJson(obj("errors", List.of(e.toMap()))));
                }
            } else if (path.matches("/checkouts/[^/]+/thank_you")) {
                thankYou(ex, path.split("/")[2]);
            } else if (path.matches("/checkouts/[^/]+")) {
                checkoutPage(ex, path.split("/")[2]);
            } else if (path.matches("/(orders|account/orders)/\\d+")) {
                // The order status page only shows the order name with its financial and
                // fulfillment statuses, nothing like a real store's full order status page.
                Map<String, Object> order = Catalog.byId(catalog.orders, Catalog.gid("Order", path.substring(path.lastIndexOf('/') + 1)));
                if (order == null) send(ex, 404, "text/html", page("Not found", "<p>Order not found</p>"));
                else send(ex, 200, "text/html", page("Order " + order.get("name"), "<p>Order " + esc(str(order, "name"))
                        + ": " + str(order, "financialStatus") + ", " + str(order, "fulfillmentStatus") + "</p>"));
            } else if (path.startsWith("/policies/")) {
                Map<String, Object> policy = null;
                for (Map<String, Object> p : policies().values()) if (path.endsWith("/" + str(p, "handle"))) policy = p;
                if (policy == null) send(ex, 404, "text/html", page("Not found", ""));
                else send(ex, 200, "text/html", page(str(policy, "title"), str(policy, "body")));
            } else if (path.matches("/(products|collections)/[^/]+")) {
                String handle = path.substring(path.lastIndexOf('/') + 1);
                Map<String, Object> item = Catalog.byKey(path.startsWith("/products") ? catalog.products : catalog.collections, "handle", handle);
                if (item == null) send(ex, 404, "text/html", page("Not found", ""));
                else send(ex, 200, "text/html", page(str(item, "title"), "<p>" + esc(str(item, "_description")) + "</p>"));
            } else {
                send(ex, 404, "application/json", "{\"errors\":\"Not Found\"}");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json", toJson(obj("errors", String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private void graphqlRequest(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "application/json", "{\"errors\":\"Method Not Allowed\"}");
            return;
        }
        String token = ex.getRequestHeaders().getFirst("X-Shopify-Storefront-Access-Token");
        if (token == null || !token.equals(accessToken())) {
            send(ex, 401, "application/json", "{\"errors\":\"[API] Invalid API key or access token (unrecognized login or wrong password)\"}");
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String query;
        Map<String, Object> variables = null;
        if (contentType.startsWith("application/graphql")) {
            query = body;
        } else {
            Map<String, Object> request;
            try {
                request = parseObject(body);
            } catch (RuntimeException e) {
                send(ex, 400, "application/json", "{\"errors\":\"Bad Request\"}");
                return;
            }
            query = str(request, "query");
            variables = map(request.get("variables"));
        }
        if (query == null) {
            send(ex, 400, "application/json", "{\"errors\":[{\"message\":\"No query string was present\"}]}");
            return;
        }
        send(ex, 200, "application/json", toJson(execute(query, variables)));
    }

    private void checkoutPage(HttpExchange ex, String token) throws IOException {
        Map<String, Object> view;
        synchronized (catalog) {
            CheckoutBook.Checkout c = book.checkouts.get(token);
            if (c == null) {
                send(ex, 404, "text/html", page("Not found", "<p>Checkout not found</p>"));
                return;
            }
            if (c.completedAt != null) {
                redirect(ex, "/checkouts/" + token + "/thank_you");
                return;
            }
            view = book.view(c);
        }
        // The whole web checkout is this one page: line items, totals and an email form whose Pay
        // now button posts to /complete and places the order at once. It has no steps for address,
        // shipping method or card entry, which a real store's checkout asks for before payment.
        StringBuilder sb = new StringBuilder("<table id='lines'>");
        for (Map<String, Object> l : maps(view.get("_lineItems"))) {
            sb.append("<tr><td>").append(esc(str(l, "title"))).append(" - ").append(esc(str(map(l.get("variant")), "title")))
                    .append("</td><td>x").append(l.get("quantity")).append("</td></tr>");
        }
        sb.append("</table><p>Subtotal: <span id='subtotal'>").append(amount(view.get("subtotalPrice"))).append("</span></p>");
        if (view.get("shippingLine") != null) sb.append("<p>Shipping: ").append(amount(map(view.get("shippingLine")).get("price"))).append("</p>");
        sb.append("<p>Total: <span id='total'>").append(amount(view.get("totalPrice"))).append("</span></p>")
                .append("<p>Payment due: <span id='due'>").append(amount(view.get("paymentDue"))).append("</span></p>")
                .append("<form method='post' action='/checkouts/").append(token).append("/complete'>")
                .append("<input name='email' type='email' value='").append(esc(str(view, "email") == null ? "" : str(view, "email")))
                .append("'><button id='pay' type='submit'>Pay now</button></form>");
        send(ex, 200, "text/html", page("Checkout", sb.toString()));
    }

    private void thankYou(HttpExchange ex, String token) throws IOException {
        Map<String, Object> order;
        List<Map<String, Object>> cards = new ArrayList<>();
        Map<String, Object> data = obj("gift_cards", cards);
        synchronized (catalog) {
            CheckoutBook.Checkout c = book.checkouts.get(token);
            order = c == null ? null : c.order;
            if (c != null && order != null) {
                Map<String, Object> view = book.view(c);
                data.put("subtotal_price", amount(view.get("subtotalPrice")));
                data.put("total_tax", amount(view.get("totalTax")));
                data.put("taxes_included", view.get("taxesIncluded"));
                data.put("email", view.get("email"));
                Map<String, Object> a = map(view.get("shippingAddress"));
                if (a != null) {
                    Map<String, Object> address = obj("id", str(a, "id").substring(str(a, "id").lastIndexOf('/') + 1));
                    for (String f : Catalog.ADDRESS_FIELDS) {
                        address.put(f.replace("Name", "_name"), str(a, f) == null ? "" : str(a, f));
                    }
                    data.put("shipping_address", address);
                }
                Map<String, Object> line = map(view.get("shippingLine"));
                if (line != null) data.put("shipping_rate", obj("price", amount(line.get("price")), "title", str(line, "title")));
                BigDecimal off = new BigDecimal(amount(view.get("lineItemsSubtotalPrice"))).subtract(new BigDecimal(amount(view.get("subtotalPrice"))));
                for (Map<String, Object> s : maps(view.get("shippingDiscountAllocations"))) off = off.add(new BigDecimal(amount(s.get("allocatedAmount"))));
                for (Map<String, Object> d : maps(view.get("_discountApplications"))) {
                    data.put("discount", obj("applicable", d.get("applicable"), "amount", off.toPlainString(), "code", str(d, "code")));
                }
                for (Map<String, Object> g : maps(view.get("appliedGiftCards"))) {
                    String id = str(g, "id");
                    cards.add(obj("id", Long.parseLong(id.substring(id.lastIndexOf('/') + 1)), "amount_used", amount(g.get("amountUsed")),
                            "balance", amount(g.get("balance")), "last_characters", str(g, "lastCharacters")));
                }
            }
        }
        if (order == null) {
            send(ex, 404, "text/html", page("Not found", "<p>No order for this checkout</p>"));
            return;
        }
        String id = str(order, "id");
        String result = toJson(obj("order_id", id.substring(id.lastIndexOf('/') + 1), "order_name", order.get("name"),
                "payment_mode", "card", "checkout_data", data));
        send(ex, 200, "text/html", page("Thank you", "<p id='order'>Order " + esc(str(order, "name")) + " confirmed</p>"
                + "<script>var r=" + result + ";if(window.AndroidBridge&&AndroidBridge.successV1){AndroidBridge.successV1(JSON.stringify(r));}</script>"));
    }

    private static String amount(Object money) {
        return money == null ? "0.0" : str(map(money), "amount");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    private String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + esc(title) + " - " + esc(str(catalog.shop(), "name"))
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(303, -1);
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** The image paths the catalog and the app server's data name; others are 404. */
    static final java.util.Set<String> IMAGES = new java.util.HashSet<>();
    static {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/images/[^\"\\s]+")
                .matcher(StubFiles.read("catalog.json") + StubFiles.read("appserver.json"));
        while (m.find()) IMAGES.add(m.group());
    }

    /** A 1x1 PNG served for each product and banner image. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    // ------------------------------------------------------------------ GraphQL wiring

    private static GraphQLScalarType scalar(String name) {
        return GraphQLScalarType.newScalar().name(name).coercing(new Coercing<Object, Object>() {
            @Override
            @SuppressWarnings("deprecation")
            public Object serialize(Object value) {
                return value == null ? null : value instanceof Number || value instanceof Boolean ? value : String.valueOf(value);
            }

            @Override
            @SuppressWarnings("deprecation")
            public Object parseValue(Object input) {
                return input == null ? null : String.valueOf(input);
            }

            @Override
            @SuppressWarnings("deprecation")
            public Object parseLiteral(Object input) {
                return input instanceof StringValue ? ((StringValue) input).getValue() : String.valueOf(input);
            }
        }).build();
    }

    private static final TypeResolver BY_TYPENAME = env -> {
        Object o = env.getObject();
        String name = o instanceof Map ? str(map(o), "__typename") : null;
        return name == null ? null : env.getSchema().getObjectType(name);
    };

    private RuntimeWiring wiring() {
        RuntimeWiring.Builder w = RuntimeWiring.newRuntimeWiring();
        for (String s : new String[]{"URL", "DateTime", "Decimal", "HTML", "JSON"}) w.scalar(scalar(s));
        for (String s : new String[]{"Node", "DiscountApplication", "PricingValue"}) {
            w.type(TypeRuntimeWiring.newTypeWiring(s).typeResolver(BY_TYPENAME));
        }
        w.type(TypeRuntimeWiring.newTypeWiring("QueryRoot")
                .dataFetcher("shop", env -> shop())
                .dataFetcher("node", env -> node(env.getArgument("id")))
                .dataFetcher("nodes", env -> {
                    List<Object> out = new ArrayList<>();
                    for (Object id : list(env.getArgument("ids"))) out.add(node(String.valueOf(id)));
                    return out;
                })
                .dataFetcher("product", env -> env.getArgument("id") != null ? catalog.product(env.getArgument("id"))
                        : Catalog.byKey(catalog.products, "handle", env.getArgument("handle")))
                .dataFetcher("productByHandle", env -> Catalog.byKey(catalog.products, "handle", env.getArgument("handle")))
                .dataFetcher("products", env -> {
                    List<Map<String, Object>> list = new ArrayList<>();
                    String q = env.getArgument("query");
                    for (Map<String, Object> p : catalog.products) if (Catalog.matches(p, q)) list.add(p);
                    Catalog.sort(list, env.getArgument("sortKey"), Boolean.TRUE.equals(env.getArgument("reverse")));
                    return connection(list, env, null);
                })
                .dataFetcher("search", env -> {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (Map<String, Object> p : catalog.products) if (Catalog.matches(p, env.getArgument("query"))) list.add(p);
                    return obj("productFilters", filterFacets(list));
                })
                .dataFetcher("productTags", env -> strings(env, p -> list(p.get("tags"))))
                .dataFetcher("productTypes", env -> strings(env, p -> List.of(str(p, "productType"))))
                .dataFetcher("productRecommendations", env -> recommendations(catalog, catalog.product(env.getArgument("productId")), 10))
                .dataFetcher("collection", env -> env.getArgument("id") != null ? catalog.collection(env.getArgument("id"))
                        : Catalog.byKey(catalog.collections, "handle", env.getArgument("handle")))
                .dataFetcher("collectionByHandle", env -> Catalog.byKey(catalog.collections, "handle", env.getArgument("handle")))
                .dataFetcher("collections", env -> {
                    List<Map<String, Object>> list = new ArrayList<>();
                    String q = env.getArgument("query");
                    for (Map<String, Object> c : catalog.collections) {
                        // Only the collection title is matched. A leading "title:" and every "*"
                        // are stripped, then a case-insensitive substring test is applied, so
                        // "title:sum*" matches a collection titled "Summer Sale". Shopify's
                        // collection query syntax also filters on other fields and supports
                        // operators, which are not understood here.
                        if (q == null || str(c, "title").toLowerCase(Locale.ROOT).contains(q.replaceFirst("^title:", "").replace("*", "").toLowerCase(Locale.ROOT))) list.add(c);
                    }
                    if ("TITLE".equals(env.getArgument("sortKey"))) list.sort((a, b) -> str(a, "title").compareToIgnoreCase(str(b, "title")));
                    if (Boolean.TRUE.equals(env.getArgument("reverse"))) java.util.Collections.reverse(list);
                    return connection(list, env, null);
                })
                .dataFetcher("customer", env -> catalog.customerByToken(env.getArgument("customerAccessToken")))
                .dataFetcher("localization", env -> {
                    List<Map<String, Object>> countries = new ArrayList<>();
                    for (Object code : list(catalog.shop().get("shipsToCountries"))) {
                        // Every ship-to country is given the shop's single currency, with its name
                        // and symbol taken from java.util.Currency. The country name comes from
                        // Locale in English. A real store can present other currencies for other
                        // countries.
                        countries.add(obj("isoCode", code, "name", new Locale("", String.valueOf(code)).getDisplayCountry(Locale.ENGLISH),
                                "currency", obj("isoCode", catalog.currency, "name", java.util.Currency.getInstance(catalog.currency).getDisplayName(Locale.ENGLISH),
                                        "symbol", java.util.Currency.getInstance(catalog.currency).getSymbol(Locale.US))));
                    }
                    Map<String, Object> home = countries.get(0);
                    for (Map<String, Object> c : countries) if (c.get("isoCode").equals(str(catalog.shop(), "countryCode"))) home = c;
                    return obj("availableCountries", countries, "country", home);
                }));

        DataFetcher<Object> metafield = env -> {
            for (Map<String, Object> m : maps(src(env).get("_metafields"))) {
                String ns = env.getArgument("namespace");
                if ((ns == null || ns.equals(str(m, "namespace"))) && str(m, "key").equals(env.getArgument("key"))) return m;
            }
            return null;
        };
        DataFetcher<Object> metafields = env -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> id : maps(env.getArgument("identifiers"))) {
                Map<String, Object> hit = null;
                for (Map<String, Object> m : maps(src(env).get("_metafields"))) {
                    if (str(m, "namespace").equals(str(id, "namespace")) && str(m, "key").equals(str(id, "key"))) hit = m;
                }
                out.add(hit);
            }
            return out;
        };
        DataFetcher<Object> description = env -> {
            String d = str(src(env), "_description");
            Integer cut = env.getArgument("truncateAt");
            return d == null ? "" : cut != null && d.length() > cut ? d.substring(0, Math.max(0, cut - 3)) + "..." : d;
        };
        w.type(TypeRuntimeWiring.newTypeWiring("Product")
                .dataFetcher("description", description)
                .dataFetcher("availableForSale", env -> Catalog.available(src(env)))
                .dataFetcher("totalInventory", env -> Catalog.variantsOf(src(env)).stream().mapToInt(Catalog::stock).sum())
                .dataFetcher("onlineStoreUrl", env -> catalog.storefrontBase + "/products/" + str(src(env), "handle"))
                .dataFetcher("options", env -> {
                    List<Map<String, Object>> o = maps(src(env).get("options"));
                    Integer first = env.getArgument("first");
                    return first == null ? o : o.subList(0, Math.min(first, o.size()));
                })
                .dataFetcher("priceRange", env -> range(src(env), "_price"))
                .dataFetcher("compareAtPriceRange", env -> range(src(env), "_compare"))
                .dataFetcher("featuredImage", env -> {
                    List<Map<String, Object>> images = maps(src(env).get("_images"));
                    return images.isEmpty() ? null : images.get(0);
                })
                .dataFetcher("images", env -> connection(maps(src(env).get("_images")), env, null))
                .dataFetcher("variants", env -> {
                    List<Map<String, Object>> list = new ArrayList<>(Catalog.variantsOf(src(env)));
                    if ("TITLE".equals(env.getArgument("sortKey"))) list.sort((a, b) -> str(a, "title").compareTo(str(b, "title")));
                    if ("SKU".equals(env.getArgument("sortKey"))) list.sort((a, b) -> str(a, "sku").compareTo(str(b, "sku")));
                    if (Boolean.TRUE.equals(env.getArgument("reverse"))) java.util.Collections.reverse(list);
                    return connection(list, env, null);
                })
                .dataFetcher("variantBySelectedOptions", env -> {
                    for (Map<String, Object> v : Catalog.variantsOf(src(env))) {
                        boolean all = true;
                        for (Map<String, Object> want : maps(env.getArgument("selectedOptions"))) {
                            boolean hit = false;
                            for (Map<String, Object> so : maps(v.get("selectedOptions"))) {
                                hit |= str(so, "name").equalsIgnoreCase(str(want, "name")) && str(so, "value").equalsIgnoreCase(str(want, "value"));
                            }
                            all &= hit;
                        }
                        if (all) return v;
                    }
                    return null;
                })
                .dataFetcher("collections", env -> {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (Map<String, Object> c : catalog.collections) if (Catalog.productsOf(c).contains(src(env))) list.add(c);
                    return connection(list, env, null);
                })
                .dataFetcher("metafield", metafield).dataFetcher("metafields", metafields));
        w.type(TypeRuntimeWiring.newTypeWiring("ProductVariant")
                .dataFetcher("price", env -> catalog.money(Catalog.price(src(env))))
                .dataFetcher("priceV2", env -> catalog.money(Catalog.price(src(env))))
                .dataFetcher("compareAtPrice", env -> catalog.money((BigDecimal) src(env).get("_compare")))
                .dataFetcher("compareAtPriceV2", env -> catalog.money((BigDecimal) src(env).get("_compare")))
                .dataFetcher("unitPrice", env -> null)
                .dataFetcher("availableForSale", env -> Catalog.stock(src(env)) > 0)
                .dataFetcher("quantityAvailable", env -> Math.max(0, Catalog.stock(src(env))))
                .dataFetcher("product", env -> src(env).get("_product"))
                .dataFetcher("metafield", env -> null)
                .dataFetcher("metafields", env -> new ArrayList<>(java.util.Collections.nCopies(list(env.getArgument("identifiers")).size(), null))));
        DataFetcher<Object> imageUrl = env -> catalog.imageUrl(src(env).get("_path"));
        w.type(TypeRuntimeWiring.newTypeWiring("Image").dataFetcher("url", imageUrl).dataFetcher("src", imageUrl)
                .dataFetcher("originalSrc", imageUrl).dataFetcher("transformedSrc", imageUrl));
        w.type(TypeRuntimeWiring.newTypeWiring("Collection")
                .dataFetcher("description", description)
                .dataFetcher("onlineStoreUrl", env -> catalog.storefrontBase + "/collections/" + str(src(env), "handle"))
                .dataFetcher("image", env -> src(env).get("_image") == null ? null
                        : obj("id", Catalog.gid("CollectionImage", str(src(env), "id").replaceAll("\\D", "")), "_path", src(env).get("_image"),
                        "altText", str(src(env), "title"), "width", 800, "height", 400))
                .dataFetcher("products", env -> collectionProducts(src(env), env))
                .dataFetcher("metafield", metafield).dataFetcher("metafields", metafields));
        w.type(TypeRuntimeWiring.newTypeWiring("Customer")
                .dataFetcher("displayName", env -> {
                    String name = ((str(src(env), "firstName") == null ? "" : str(src(env), "firstName")) + " "
                            + (str(src(env), "lastName") == null ? "" : str(src(env), "lastName"))).trim();
                    return name.isEmpty() ? str(src(env), "email") : name;
                })
                .dataFetcher("numberOfOrders", env -> String.valueOf(Catalog.orders(src(env)).size()))
                .dataFetcher("defaultAddress", env -> Catalog.byId(Catalog.addresses(src(env)), str(src(env), "_defaultAddressId")))
                .dataFetcher("addresses", env -> connection(Catalog.addresses(src(env)), env, null))
                .dataFetcher("orders", env -> {
                    List<Map<String, Object>> list = new ArrayList<>(Catalog.orders(src(env)));
                    String key = env.getArgument("sortKey");
                    if ("PROCESSED_AT".equals(key)) list.sort((a, b) -> str(a, "processedAt").compareTo(str(b, "processedAt")));
                    if ("TOTAL_PRICE".equals(key)) list.sort((a, b) -> dec(map(a.get("totalPrice")).get("amount")).compareTo(dec(map(b.get("totalPrice")).get("amount"))));
                    if (Boolean.TRUE.equals(env.getArgument("reverse"))) java.util.Collections.reverse(list);
                    Map<String, Object> conn = connection(list, env, null);
                    conn.put("totalCount", String.valueOf(list.size()));
                    return conn;
                })
                .dataFetcher("metafield", metafield).dataFetcher("metafields", metafields));
        w.type(TypeRuntimeWiring.newTypeWiring("MailingAddress")
                .dataFetcher("formatted", env -> {
                    Map<String, Object> a = src(env);
                    List<String> out = new ArrayList<>();
                    if (Boolean.TRUE.equals(env.getArgument("withName")) && !str(a, "name").isEmpty()) out.add(str(a, "name"));
                    if (!Boolean.FALSE.equals(env.getArgument("withCompany")) && str(a, "company") != null) out.add(str(a, "company"));
                    for (String f : new String[]{"address1", "address2"}) if (str(a, f) != null && !str(a, f).isEmpty()) out.add(str(a, f));
                    out.add(String.join(" ", nonEmpty(str(a, "city"), str(a, "provinceCode") != null ? str(a, "provinceCode") : str(a, "province"), str(a, "zip"))));
                    if (str(a, "country") != null) out.add(str(a, "country"));
                    return out;
                })
                .dataFetcher("formattedArea", env -> String.join(", ", nonEmpty(str(src(env), "city"), str(src(env), "province"), str(src(env), "country")))));
        w.type(TypeRuntimeWiring.newTypeWiring("Order")
                .dataFetcher("lineItems", env -> connection(maps(src(env).get("_lineItems")), env, null))
                .dataFetcher("discountApplications", env -> connection(maps(src(env).get("_discountApplications")), env, null)));
        w.type(TypeRuntimeWiring.newTypeWiring("Fulfillment").dataFetcher("trackingInfo", env -> src(env).get("trackingInfo")));
        w.type(TypeRuntimeWiring.newTypeWiring("Checkout")
                .dataFetcher("lineItems", env -> connection(maps(src(env).get("_lineItems")), env, null))
                .dataFetcher("discountApplications", env -> connection(maps(src(env).get("_discountApplications")), env, null)));
        w.type(mutations());
        return w.build();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> src(DataFetchingEnvironment env) {
        return (Map<String, Object>) env.getSource();
    }

    private static List<String> nonEmpty(String... values) {
        List<String> out = new ArrayList<>();
        for (String v : values) if (v != null && !v.isEmpty()) out.add(v);
        return out;
    }

    private Map<String, Object> range(Map<String, Object> product, String key) {
        BigDecimal min = null, max = null;
        for (Map<String, Object> v : Catalog.variantsOf(product)) {
            BigDecimal p = (BigDecimal) v.get(key);
            if (p == null) p = BigDecimal.ZERO;
            min = min == null || p.compareTo(min) < 0 ? p : min;
            max = max == null || p.compareTo(max) > 0 ? p : max;
        }
        return obj("minVariantPrice", catalog.money(min == null ? BigDecimal.ZERO : min), "maxVariantPrice", catalog.money(max == null ? BigDecimal.ZERO : max));
    }

    private Map<String, Object> shop() {
        Map<String, Object> s = catalog.shop();
        String base = catalog.storefrontBase;
        // The shop id, the accepted card brands, the empty digital wallet list, the single
        // presentment currency and the null payments account id are fixed here, not read from
        // catalog settings. cardVaultUrl points at this same server's /sessions, whereas a real
        // shop names a separate card vault service.
        Map<String, Object> out = obj("id", "gid://shopify/Shop/1", "name", str(s, "name"), "description", str(s, "description"),
                "moneyFormat", str(s, "moneyFormat"), "shipsToCountries", s.get("shipsToCountries"),
                "primaryDomain", obj("host", base.replaceFirst("^https?://", ""), "sslEnabled", base.startsWith("https"), "url", base),
                "paymentSettings", obj("currencyCode", catalog.currency, "countryCode", str(s, "countryCode"),
                        "acceptedCardBrands", List.of("VISA", "MASTERCARD", "AMERICAN_EXPRESS"), "supportedDigitalWallets", List.of(),
                        "enabledPresentmentCurrencies", List.of(catalog.currency), "cardVaultUrl", base + "/sessions", "shopifyPaymentsAccountId", null),
                "subscriptionPolicy", null, "_metafields", new ArrayList<>());
        out.putAll(policies());
        return out;
    }

    private Map<String, Map<String, Object>> policies() {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        int i = 1;
        for (Map.Entry<String, Object> e : map(catalog.shop().get("policies")).entrySet()) {
            Map<String, Object> p = map(e.getValue());
            out.put(e.getKey(), obj("__typename", "ShopPolicy", "id", Catalog.gid("ShopPolicy", i++), "title", str(p, "title"),
                    "body", str(p, "body"), "handle", str(p, "handle"), "url", catalog.storefrontBase + "/policies/" + str(p, "handle")));
        }
        return out;
    }

    private Object node(String id) {
        if (id == null) return null;
        String norm = Catalog.normalizeId(null, id);
        String[] parts = norm.split("/");
        if (parts.length < 5) return null;
        switch (parts[3]) {
            case "Product": return catalog.product(norm);
            case "ProductVariant": return catalog.variant(norm);
            case "Collection": return catalog.collection(norm);
            case "Order": return Catalog.byId(catalog.orders, norm);
            case "Checkout":
                try {
                    return book.view(book.find(norm));
                } catch (CheckoutBook.UserError e) {
                    return null;
                }
            case "MailingAddress":
                for (Map<String, Object> c : catalog.customers) {
                    Map<String, Object> a = Catalog.byId(Catalog.addresses(c), norm);
                    if (a != null) return a;
                }
                return null;
            default: return null;
        }
    }

    /** Products related to one: same type or sharing a tag, best sellers first. */
    static List<Map<String, Object>> recommendations(Catalog catalog, Map<String, Object> product, int limit) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (product == null) return null;
        for (Map<String, Object> p : catalog.products) {
            if (p == product) continue;
            boolean related = str(p, "productType").equals(str(product, "productType"));
            for (Object tag : list(p.get("tags"))) related |= list(product.get("tags")).contains(tag);
            if (related) out.add(p);
        }
        Catalog.sort(out, "BEST_SELLING", false);
        return out.subList(0, Math.min(limit, out.size()));
    }

    private Map<String, Object> strings(DataFetchingEnvironment env, Function<Map<String, Object>, List<Object>> values) {
        Set<String> set = new java.util.TreeSet<>();
        for (Map<String, Object> p : catalog.products) for (Object v : values.apply(p)) set.add(String.valueOf(v));
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (String s : set) nodes.add(obj("id", s, "_value", s));
        Map<String, Object> conn = connection(nodes, env, null);
        for (Map<String, Object> e : maps(conn.get("edges"))) e.put("node", map(e.get("node")).get("_value"));
        return conn;
    }

    // ------------------------------------------------------------------ collection products, filters

    private Map<String, Object> collectionProducts(Map<String, Object> collection, DataFetchingEnvironment env) {
        List<Map<String, Object>> all = new ArrayList<>(Catalog.productsOf(collection));
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> filters = maps(env.getArgument("filters"));
        for (Map<String, Object> p : all) {
            boolean ok = true;
            for (Map<String, Object> f : filters) ok &= Catalog.passes(p, f);
            if (ok) list.add(p);
        }
        String key = env.getArgument("sortKey");
        if (key == null || "COLLECTION_DEFAULT".equals(key)) key = str(collection, "_sortOrder");
        Catalog.sort(list, key, Boolean.TRUE.equals(env.getArgument("reverse")));
        Map<String, Object> conn = connection(list, env, null);
        conn.put("filters", filterFacets(all));
        return conn;
    }

    /** Storefront "filters" of a product list: availability, price range, type, vendor, tags, each variant option. */
    private List<Map<String, Object>> filterFacets(List<Map<String, Object>> products) {
        List<Map<String, Object>> out = new ArrayList<>();
        int inStock = 0;
        for (Map<String, Object> p : products) if (Catalog.available(p)) inStock++;
        out.add(obj("id", "filter.v.availability", "label", "Availability", "type", "LIST", "values", List.of(
                facet("filter.v.availability.1", "In stock", inStock, obj("available", true)),
                facet("filter.v.availability.0", "Out of stock", products.size() - inStock, obj("available", false)))));
        BigDecimal max = BigDecimal.ZERO;
        for (Map<String, Object> p : products) max = max.max(Catalog.maxPrice(p));
        out.add(obj("id", "filter.v.price", "label", "Price", "type", "PRICE_RANGE", "values", List.of(
                facet("filter.v.price", "Price", products.size(), obj("price", obj("min", 0, "max", max.doubleValue()))))));
        out.add(listFacet("filter.p.product_type", "Product type", products, p -> List.of(str(p, "productType")), v -> obj("productType", v)));
        out.add(listFacet("filter.p.vendor", "Vendor", products, p -> List.of(str(p, "vendor")), v -> obj("productVendor", v)));
        out.add(listFacet("filter.p.tag", "Tag", products, p -> list(p.get("tags")), v -> obj("tag", v)));
        Set<String> optionNames = new LinkedHashSet<>();
        for (Map<String, Object> p : products) for (Map<String, Object> o : maps(p.get("options"))) {
            if (!"Title".equals(str(o, "name"))) optionNames.add(str(o, "name"));
        }
        for (String name : optionNames) {
            out.add(listFacet("filter.v.option." + name.toLowerCase(Locale.ROOT), name, products, p -> {
                List<Object> values = new ArrayList<>();
                for (Map<String, Object> o : maps(p.get("options"))) if (name.equals(str(o, "name"))) values.addAll(list(o.get("values")));
                return values;
            }, v -> obj("variantOption", obj("name", name, "value", v))));
        }
        return out;
    }

    private Map<String, Object> listFacet(String id, String label, List<Map<String, Object>> products,
                                          Function<Map<String, Object>, List<Object>> valuesOf, Function<String, Map<String, Object>> input) {
        Map<String, Integer> counts = new java.util.TreeMap<>();
        for (Map<String, Object> p : products) {
            for (Object v : new LinkedHashSet<>(valuesOf.apply(p))) counts.merge(String.valueOf(v), 1, Integer::sum);
        }
        List<Map<String, Object>> values = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            values.add(facet(id + "." + e.getKey().toLowerCase(Locale.ROOT).replace(' ', '-'), e.getKey(), e.getValue(), input.apply(e.getKey())));
        }
        return obj("id", id, "label", label, "type", "LIST", "values", values);
    }

    private static Map<String, Object> facet(String id, String label, int count, Map<String, Object> input) {
        return obj("id", id, "label", label, "count", count, "input", toJson(input));
    }

    // ------------------------------------------------------------------ connections

    private static String cursorOf(Map<String, Object> item, int index) {
        Object id = item.get("id");
        String key = id != null ? String.valueOf(id) : "index:" + index;
        return Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8));
    }

    /** A Relay connection over a list: first/after and last/before, at most 250 a page. */
    static Map<String, Object> connection(List<Map<String, Object>> items, DataFetchingEnvironment env, Object unused) {
        Integer first = env.getArgument("first");
        Integer last = env.getArgument("last");
        String after = env.getArgument("after");
        String before = env.getArgument("before");
        if (first == null && last == null) throw new GraphQLException("you must provide one of first or last");
        if ((first != null && (first < 0 || first > 250)) || (last != null && (last < 0 || last > 250))) {
            throw new GraphQLException("first and last must be between 0 and 250");
        }
        int start = 0, end = items.size();
        for (int i = 0; i < items.size(); i++) {
            String c = cursorOf(items.get(i), i);
            if (c.equals(after)) start = i + 1;
            if (c.equals(before)) end = i;
        }
        if (end < start) end = start;
        int from = start, to = end;
        if (first != null) to = Math.min(end, start + first);
        if (last != null) from = Math.max(from, to - last);
        List<Map<String, Object>> edges = new ArrayList<>();
        List<Map<String, Object>> nodes = new ArrayList<>();
        for (int i = from; i < to; i++) {
            edges.add(obj("cursor", cursorOf(items.get(i), i), "node", items.get(i)));
            nodes.add(items.get(i));
        }
        Map<String, Object> pageInfo = obj("hasNextPage", to < end, "hasPreviousPage", from > start,
                "startCursor", edges.isEmpty() ? null : edges.get(0).get("cursor"),
                "endCursor", edges.isEmpty() ? null : edges.get(edges.size() - 1).get("cursor"));
        return obj("edges", edges, "nodes", nodes, "pageInfo", pageInfo, "filters", new ArrayList<>());
    }

    // ------------------------------------------------------------------ mutations

    private static Map<String, Object> customerError(String code, String message, String... field) {
        return obj("code", code, "field", field.length == 0 ? null : List.of(field), "message", message);
    }

    private static Map<String, Object> customerPayload(String key, Object value, List<Map<String, Object>> errors) {
        List<Map<String, Object>> userErrors = new ArrayList<>();
        for (Map<String, Object> e : errors) userErrors.add(obj("field", e.get("field"), "message", e.get("message")));
        Map<String, Object> out = obj("customerUserErrors", errors, "userErrors", userErrors);
        if (key != null) out.put(key, errors.isEmpty() ? value : null);
        return out;
    }

    private Map<String, Object> newToken(Map<String, Object> customer) {
        String token = UUID.randomUUID().toString().replace("-", "");
        catalog.tokens.put(token, customer);
        // Tokens are kept in catalog.tokens with no expiry attached, so the 30-day expiresAt is
        // only reported and never enforced. A Shopify customer access token stops working once it
        // expires.
        return obj("accessToken", token, "expiresAt", Instant.now().plus(30, ChronoUnit.DAYS).toString());
    }

    private static boolean validEmail(String email) {
        return email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /**
     * Reads a Multipass token as Shopify documents it: base64url of IV + AES-128-CBC ciphertext +
     * HMAC-SHA256 signature, keys from SHA-256 of the shop's multipass secret (first 16 bytes
     * encrypt, last 16 sign). Null when the token is malformed or not signed with the secret.
     */
    private Map<String, Object> multipass(String token) {
        try {
            // The decrypted payload's created_at is never read, so any old token with a valid
            // signature still signs in. Shopify rejects Multipass tokens that are too old.
            byte[] keys = java.security.MessageDigest.getInstance("SHA-256").digest(str(catalog.shop(), "multipassSecret").getBytes(StandardCharsets.UTF_8));
            byte[] raw = Base64.getUrlDecoder().decode(token.trim().replace('+', '-').replace('/', '_').replace("=", ""));
            if (raw.length < 16 + 16 + 32) return null;
            byte[] signed = java.util.Arrays.copyOf(raw, raw.length - 32);
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(keys, 16, 16, "HmacSHA256"));
            if (!java.security.MessageDigest.isEqual(mac.doFinal(signed), java.util.Arrays.copyOfRange(raw, raw.length - 32, raw.length))) return null;
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(keys, 0, 16, "AES"),
                    new javax.crypto.spec.IvParameterSpec(signed, 0, 16));
            return parseObject(new String(cipher.doFinal(signed, 16, signed.length - 16), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private interface CheckoutAction {
        void run(CheckoutBook.Checkout c);
    }

    private Map<String, Object> checkoutMutation(DataFetchingEnvironment env, CheckoutAction action) {
        CheckoutBook.Checkout c = null;
        List<Map<String, Object>> errors = new ArrayList<>();
        try {
            c = book.open(env.getArgument("checkoutId"));
            action.run(c);
        } catch (CheckoutBook.UserError e) {
            errors.add(e.toMap());
        }
        List<Map<String, Object>> userErrors = new ArrayList<>();
        for (Map<String, Object> e : errors) userErrors.add(obj("field", e.get("field"), "message", e.get("message")));
        return obj("checkout", c == null ? null : book.view(c), "checkoutUserErrors", errors, "userErrors", userErrors);
    }

    private TypeRuntimeWiring.Builder mutations() {
        TypeRuntimeWiring.Builder m = TypeRuntimeWiring.newTypeWiring("Mutation");
        m.dataFetcher("customerCreate", env -> {
            Map<String, Object> in = env.getArgument("input");
            List<Map<String, Object>> errors = new ArrayList<>();
            String email = str(in, "email") == null ? null : str(in, "email").trim();
            if (!validEmail(email)) errors.add(customerError("INVALID", "Email is invalid", "input", "email"));
            else if (catalog.customerByEmail(email) != null) errors.add(customerError("TAKEN", "Email has already been taken", "input", "email"));
            String password = str(in, "password");
            if (password == null || password.length() < 5) errors.add(customerError("TOO_SHORT", "Password is too short (minimum is 5 characters)", "input", "password"));
            String phone = str(in, "phone");
            if (phone != null && Catalog.byKey(catalog.customers, "phone", phone) != null) errors.add(customerError("TAKEN", "Phone has already been taken", "input", "phone"));
            if (!errors.isEmpty()) return customerPayload("customer", null, errors);
            Map<String, Object> c = obj("__typename", "Customer", "id", catalog.newId("Customer"), "email", email, "_password", password,
                    "firstName", str(in, "firstName"), "lastName", str(in, "lastName"), "phone", phone,
                    "acceptsMarketing", Boolean.TRUE.equals(in.get("acceptsMarketing")), "tags", new ArrayList<>(),
                    "createdAt", catalog.now(), "updatedAt", catalog.now(), "_orders", new ArrayList<Map<String, Object>>(),
                    "_addresses", new ArrayList<Map<String, Object>>(), "_defaultAddressId", null, "_metafields", new ArrayList<>());
            catalog.customers.add(c);
            return customerPayload("customer", c, errors);
        });
        m.dataFetcher("customerAccessTokenCreate", env -> {
            Map<String, Object> in = env.getArgument("input");
            Map<String, Object> c = catalog.customerByEmail(str(in, "email"));
            if (c == null || !str(c, "_password").equals(str(in, "password"))) {
                return customerPayload("customerAccessToken", null, List.of(customerError("UNIDENTIFIED_CUSTOMER", "Unidentified customer")));
            }
            return customerPayload("customerAccessToken", newToken(c), List.of());
        });
        m.dataFetcher("customerAccessTokenCreateWithMultipass", env -> {
            Map<String, Object> data = multipass(env.getArgument("multipassToken"));
            if (data == null || !validEmail(str(data, "email"))) {
                return customerPayload("customerAccessToken", null, List.of(customerError("INVALID_MULTIPASS_REQUEST", "Invalid multipass request")));
            }
            Map<String, Object> c = catalog.customerByEmail(str(data, "email"));
            if (c == null) {
                c = obj("__typename", "Customer", "id", catalog.newId("Customer"), "email", str(data, "email").trim(),
                        "_password", UUID.randomUUID().toString(), "firstName", str(data, "first_name"), "lastName", str(data, "last_name"),
                        "phone", null, "acceptsMarketing", false, "tags", new ArrayList<>(), "createdAt", catalog.now(), "updatedAt", catalog.now(),
                        "_orders", new ArrayList<Map<String, Object>>(), "_addresses", new ArrayList<Map<String, Object>>(),
                        "_defaultAddressId", null, "_metafields", new ArrayList<>());
                catalog.customers.add(c);
            }
            return customerPayload("customerAccessToken", newToken(c), List.of());
        });
        m.dataFetcher("customerAccessTokenRenew", env -> {
            String token = env.getArgument("customerAccessToken");
            if (catalog.customerByToken(token) == null) {
                return customerPayload("customerAccessToken", null, List.of(customerError("TOKEN_INVALID", "Access token does not exist")));
            }
            // Renewal hands back the same token with a freshly computed expiresAt and changes
            // nothing stored, since tokens here never expire anyway.
            return customerPayload("customerAccessToken", obj("accessToken", token, "expiresAt", Instant.now().plus(30, ChronoUnit.DAYS).toString()), List.of());
        });
        m.dataFetcher("customerAccessTokenDelete", env -> {
            String token = env.getArgument("customerAccessToken");
            if (catalog.tokens.remove(token) == null) {
                return obj("deletedAccessToken", null, "deletedCustomerAccessTokenId", null,
                        "userErrors", List.of(obj("field", null, "message", "Access token does not exist")));
            }
            return obj("deletedAccessToken", token, "deletedCustomerAccessTokenId", Catalog.gid("CustomerAccessToken", Math.abs(token.hashCode())), "userErrors", List.of());
        });
        // Only checks that a customer with this email exists. Unlike Shopify's customerRecover, no
        // password reset email is sent.
        m.dataFetcher("customerRecover", env -> catalog.customerByEmail(env.getArgument("email")) == null
                ? customerPayload(null, null, List.of(customerError("UNIDENTIFIED_CUSTOMER", "Could not find customer", "email")))
                : customerPayload(null, null, List.of()));
        m.dataFetcher("customerUpdate", env -> {
            String token = env.getArgument("customerAccessToken");
            Map<String, Object> c = catalog.customerByToken(token);
            if (c == null) return customerPayload("customer", null, List.of(customerError("TOKEN_INVALID", "Customer access token is invalid", "customerAccessToken")));
            Map<String, Object> in = env.getArgument("customer");
            List<Map<String, Object>> errors = new ArrayList<>();
            if (in.containsKey("email")) {
                Map<String, Object> other = catalog.customerByEmail(str(in, "email"));
                if (!validEmail(str(in, "email"))) errors.add(customerError("INVALID", "Email is invalid", "customer", "email"));
                else if (other != null && other != c) errors.add(customerError("TAKEN", "Email has already been taken", "customer", "email"));
            }
            if (in.get("phone") != null) {
                Map<String, Object> other = Catalog.byKey(catalog.customers, "phone", str(in, "phone"));
                if (other != null && other != c) errors.add(customerError("TAKEN", "Phone has already been taken", "customer", "phone"));
            }
            if (in.get("password") != null && str(in, "password").length() < 5) {
                errors.add(customerError("TOO_SHORT", "Password is too short (minimum is 5 characters)", "customer", "password"));
            }
            if (!errors.isEmpty()) return customerPayload("customer", null, errors);
            for (String f : new String[]{"firstName", "lastName", "email", "phone", "acceptsMarketing"}) if (in.containsKey(f)) c.put(f, in.get(f));
            Map<String, Object> newToken = null;
            if (in.get("password") != null) {
                c.put("_password", str(in, "password"));
                catalog.tokens.values().removeIf(x -> x == c);
                newToken = newToken(c);
            }
            c.put("updatedAt", catalog.now());
            Map<String, Object> out = customerPayload("customer", c, errors);
            out.put("customerAccessToken", newToken);
            return out;
        });
        m.dataFetcher("customerAddressCreate", env -> {
            Map<String, Object> c = catalog.customerByToken(env.getArgument("customerAccessToken"));
            if (c == null) return customerPayload("customerAddress", null, List.of(customerError("TOKEN_INVALID", "Customer access token is invalid", "customerAccessToken")));
            Map<String, Object> a = Catalog.address(env.getArgument("address"), catalog.newId("MailingAddress"));
            Catalog.addresses(c).add(a);
            if (c.get("_defaultAddressId") == null) c.put("_defaultAddressId", a.get("id"));
            return customerPayload("customerAddress", a, List.of());
        });
        m.dataFetcher("customerAddressUpdate", env -> {
            Map<String, Object> c = catalog.customerByToken(env.getArgument("customerAccessToken"));
            if (c == null) return customerPayload("customerAddress", null, List.of(customerError("TOKEN_INVALID", "Customer access token is invalid", "customerAccessToken")));
            Map<String, Object> a = Catalog.byId(Catalog.addresses(c), Catalog.normalizeId("MailingAddress", env.getArgument("id")));
            if (a == null) return customerPayload("customerAddress", null, List.of(customerError("NOT_FOUND", "Address does not exist", "id")));
            Map<String, Object> in = env.getArgument("address");
            for (String f : Catalog.ADDRESS_FIELDS) if (in.containsKey(f)) a.put(f, in.get(f));
            Catalog.updateDerived(a, null);
            return customerPayload("customerAddress", a, List.of());
        });
        m.dataFetcher("customerAddressDelete", env -> {
            Map<String, Object> c = catalog.customerByToken(env.getArgument("customerAccessToken"));
            List<Map<String, Object>> errors = new ArrayList<>();
            String id = Catalog.normalizeId("MailingAddress", env.getArgument("id"));
            if (c == null) errors.add(customerError("TOKEN_INVALID", "Customer access token is invalid", "customerAccessToken"));
            else if (!Catalog.addresses(c).removeIf(a -> a.get("id").equals(id))) errors.add(customerError("NOT_FOUND", "Address does not exist", "id"));
            else if (id.equals(c.get("_defaultAddressId"))) {
                c.put("_defaultAddressId", Catalog.addresses(c).isEmpty() ? null : Catalog.addresses(c).get(0).get("id"));
            }
            Map<String, Object> out = customerPayload(null, null, errors);
            out.put("deletedCustomerAddressId", errors.isEmpty() ? env.getArgument("id") : null);
            return out;
        });
        m.dataFetcher("customerDefaultAddressUpdate", env -> {
            Map<String, Object> c = catalog.customerByToken(env.getArgument("customerAccessToken"));
            if (c == null) return customerPayload("customer", null, List.of(customerError("TOKEN_INVALID", "Customer access token is invalid", "customerAccessToken")));
            Map<String, Object> a = Catalog.byId(Catalog.addresses(c), Catalog.normalizeId("MailingAddress", env.getArgument("addressId")));
            if (a == null) return customerPayload("customer", null, List.of(customerError("NOT_FOUND", "Address does not exist", "addressId")));
            c.put("_defaultAddressId", a.get("id"));
            return customerPayload("customer", c, List.of());
        });

        m.dataFetcher("checkoutCreate", env -> {
            try {
                return obj("checkout", book.view(book.create(env.getArgument("input"))), "checkoutUserErrors", List.of(), "userErrors", List.of());
            } catch (CheckoutBook.UserError e) {
                return obj("checkout", null, "checkoutUserErrors", List.of(e.toMap()), "userErrors", List.of(obj("field", e.field, "message", e.getMessage())));
            }
        });
        m.dataFetcher("checkoutLineItemsReplace", env -> checkoutMutation(env, c -> book.replaceLines(c, maps(env.getArgument("lineItems")))));
        m.dataFetcher("checkoutLineItemsAdd", env -> checkoutMutation(env, c -> book.addLines(c, maps(env.getArgument("lineItems")))));
        m.dataFetcher("checkoutLineItemsUpdate", env -> checkoutMutation(env, c -> book.updateLines(c, maps(env.getArgument("lineItems")))));
        m.dataFetcher("checkoutLineItemsRemove", env -> checkoutMutation(env, c -> book.removeLines(c, list(env.getArgument("lineItemIds")))));
        m.dataFetcher("checkoutEmailUpdateV2", env -> checkoutMutation(env, c -> book.setEmail(c, env.getArgument("email"))));
        m.dataFetcher("checkoutAttributesUpdateV2", env -> checkoutMutation(env, c -> {
            Map<String, Object> in = env.getArgument("input");
            if (in.containsKey("note")) c.note = str(in, "note");
            if (in.get("customAttributes") != null) c.customAttributes = CheckoutBook.attributes(in.get("customAttributes"));
        }));
        m.dataFetcher("checkoutShippingAddressUpdateV2", env -> checkoutMutation(env, c -> book.setAddress(c, env.getArgument("shippingAddress"))));
        m.dataFetcher("checkoutShippingLineUpdate", env -> checkoutMutation(env, c -> book.setShippingLine(c, env.getArgument("shippingRateHandle"))));
        m.dataFetcher("checkoutDiscountCodeApplyV2", env -> checkoutMutation(env, c -> book.applyDiscount(c, env.getArgument("discountCode"))));
        m.dataFetcher("checkoutDiscountCodeRemove", env -> checkoutMutation(env, book::removeDiscount));
        m.dataFetcher("checkoutGiftCardsAppend", env -> checkoutMutation(env, c -> book.appendGiftCards(c, list(env.getArgument("giftCardCodes")))));
        m.dataFetcher("checkoutGiftCardRemoveV2", env -> checkoutMutation(env, c -> book.removeGiftCard(c, env.getArgument("appliedGiftCardId"))));
        m.dataFetcher("checkoutCompleteWithCreditCardV2", env -> {
            Map<String, Object> payment = new LinkedHashMap<>();
            Map<String, Object> out = checkoutMutation(env, c -> payment.putAll(book.payWithCard(c, env.getArgument("payment"))));
            out.put("payment", payment.isEmpty() ? null : payment);
            return out;
        });
        m.dataFetcher("checkoutCompleteFree", env -> checkoutMutation(env, c -> {
            // paymentDue is read from a fresh view of the checkout, so discounts and gift cards
            // applied earlier count. Any positive amount due, for example 0.01, fails with
            // MISSING_PAYMENT_INPUT before book.complete runs.
            if (dec(map(book.view(c).get("paymentDue")).get("amount")).signum() > 0) {
                throw new CheckoutBook.UserError("MISSING_PAYMENT_INPUT", "Payment is required", "checkoutId");
            }
            book.complete(c, null);
        }));
        m.dataFetcher("checkoutCustomerAssociateV2", env -> {
            Map<String, Object> customer = catalog.customerByToken(env.getArgument("customerAccessToken"));
            Map<String, Object> out = checkoutMutation(env, c -> {
                if (customer == null) throw new CheckoutBook.UserError("INVALID", "Customer access token is invalid", "customerAccessToken");
                c.customerId = str(customer, "id");
            });
            out.put("customer", maps(out.get("checkoutUserErrors")).isEmpty() ? customer : null);
            return out;
        });
        m.dataFetcher("checkoutCustomerDisassociateV2", env -> {
            Map<String, Object> out = checkoutMutation(env, c -> c.customerId = null);
            out.put("customer", null);
            return out;
        });
        return m;
    }
}
