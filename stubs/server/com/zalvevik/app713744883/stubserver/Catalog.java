// Test helper: the store's data shared by the stand-ins for the Shopify Storefront API
// (StorefrontServer) and the maker's app server (AppServer). Loaded from catalog.json; products,
// variants (with stock), collections, customers (with addresses, tokens, orders), discount codes,
// gift cards and shipping rates live here as plain maps shaped like Storefront objects, and change
// as mutations and completed checkouts change them. Callers lock on the Catalog while they work.
package com.zalvevik.app713744883.stubserver;

import static com.zalvevik.app713744883.stubserver.StubFiles.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Catalog {

    public final Map<String, Object> data;
    public final String currency;
    public final List<Map<String, Object>> products = new ArrayList<>();
    public final List<Map<String, Object>> collections = new ArrayList<>();
    public final List<Map<String, Object>> customers = new ArrayList<>();
    public final Map<String, Map<String, Object>> variants = new LinkedHashMap<>();
    /** customer access token -> customer map */
    public final Map<String, Map<String, Object>> tokens = new LinkedHashMap<>();
    public final List<Map<String, Object>> orders = new ArrayList<>();
    /** Absolute base of the Storefront stand-in (images, web checkout), set when it starts. */
    public volatile String storefrontBase = "http://127.0.0.1";
    private long nextId = 90000;
    private long nextOrderNumber = 1001;

    public static Catalog load() {
        return new Catalog(parseObject(StubFiles.read("catalog.json")));
    }

    public Catalog(Map<String, Object> data) {
        this.data = data;
        this.currency = str(shop(), "currency");
        int position = 0;
        for (Map<String, Object> p : maps(data.get("products"))) products.add(product(p, position++));
        for (Map<String, Object> c : maps(data.get("collections"))) collections.add(collection(c));
        for (Map<String, Object> c : maps(data.get("customers"))) customers.add(customer(c));
        for (Map<String, Object> o : maps(data.get("orders"))) {
            Map<String, Object> customer = byId(customers, gid("Customer", num(o, "customer", 0)));
            Map<String, Object> address = null;
            for (Map<String, Object> a : addresses(customer)) {
                if (a.get("id").equals(gid("MailingAddress", num(o, "address", 0)))) address = a;
            }
            List<Map<String, Object>> lines = new ArrayList<>();
            for (Map<String, Object> l : maps(o.get("lines"))) {
                Map<String, Object> v = variants.get(gid("ProductVariant", num(l, "variant", 0)));
                BigDecimal total = price(v).multiply(BigDecimal.valueOf(num(l, "quantity", 1)));
                lines.add(orderLine(v, (int) num(l, "quantity", 1), new ArrayList<>(), total, total));
            }
            BigDecimal subtotal = BigDecimal.ZERO;
            for (Map<String, Object> l : lines) subtotal = subtotal.add((BigDecimal) l.get("_total"));
            BigDecimal shipping = dec(o.get("shipping"));
            Map<String, Object> order = order(customer == null ? null : str(customer, "email"), lines, subtotal, shipping,
                    BigDecimal.ZERO, subtotal.add(shipping), address, new ArrayList<>(), new ArrayList<>(), str(o, "processedAt"));
            order.put("financialStatus", str(o, "financialStatus"));
            order.put("fulfillmentStatus", str(o, "fulfillmentStatus"));
            Map<String, Object> t = map(o.get("tracking"));
            if (t != null) {
                order.put("successfulFulfillments", List.of(obj("trackingCompany", str(t, "company"),
                        "trackingInfo", List.of(obj("number", str(t, "number"), "url", str(t, "url"))))));
            }
            if (customer != null) orders(customer).add(order);
        }
    }

    // ------------------------------------------------------------------ ids and money

    public static String gid(String type, Object id) {
        return "gid://shopify/" + type + "/" + id;
    }

    /** Accepts gid://shopify/T/n, its base64 form (older API versions) and a bare number. */
    public static String normalizeId(String type, String id) {
        if (id == null) return null;
        if (!id.startsWith("gid://")) {
            try {
                String decoded = new String(Base64.getDecoder().decode(id), StandardCharsets.UTF_8);
                if (decoded.startsWith("gid://")) id = decoded;
            } catch (IllegalArgumentException ignored) {
                // not base64
            }
        }
        if (!id.startsWith("gid://") && id.matches("\\d+") && type != null) id = gid(type, id);
        int q = id.indexOf('?');
        return q < 0 ? id : id.substring(0, q);
    }

    public synchronized String newId(String type) {
        return gid(type, ++nextId);
    }

    public Map<String, Object> money(BigDecimal amount) {
        if (amount == null) return null;
        BigDecimal a = amount.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        if (a.scale() < 1) a = a.setScale(1);
        return obj("__typename", "MoneyV2", "amount", a.toPlainString(), "currencyCode", currency);
    }

    public static BigDecimal price(Map<String, Object> variant) {
        return (BigDecimal) variant.get("_price");
    }

    public static int stock(Map<String, Object> variant) {
        return ((Number) variant.get("_qty")).intValue();
    }

    public Map<String, Object> shop() {
        return map(data.get("shop"));
    }

    public String now() {
        return Instant.now().toString();
    }

    // ------------------------------------------------------------------ building from the file

    private Map<String, Object> product(Map<String, Object> p, int position) {
        String id = gid("Product", p.get("id"));
        // updatedAt and publishedAt are both copied from createdAt in this stub, whereas the
        // Storefront API reports when the product was last changed and when it was published.
        Map<String, Object> out = obj("__typename", "Product", "id", id, "handle", str(p, "handle"), "title", str(p, "title"),
                "productType", str(p, "productType"), "vendor", str(p, "vendor"), "tags", p.get("tags"),
                "createdAt", str(p, "createdAt"), "updatedAt", str(p, "createdAt"), "publishedAt", str(p, "createdAt"),
                "_description", str(p, "description"), "descriptionHtml", "<p>" + str(p, "description") + "</p>",
                "requiresSellingPlan", false, "_sales", num(p, "sales", 0), "_position", position,
                "seo", obj("title", str(p, "title"), "description", str(p, "description")),
                "_reviews", p.get("reviews"));
        List<Map<String, Object>> images = new ArrayList<>();
        int i = 0;
        for (Object path : list(p.get("images"))) {
            // Every image reports a fixed 600 by 600 size here, whereas the Storefront API gives
            // each image's actual width and height.
            images.add(obj("__typename", "Image", "id", gid("ProductImage", num(p, "id", 0) * 10 + i++), "_path", path,
                    "altText", str(p, "title"), "width", 600, "height", 600));
        }
        out.put("_images", images);
        List<Map<String, Object>> options = new ArrayList<>();
        List<String> optionNames = new ArrayList<>();
        for (Map<String, Object> o : maps(p.get("options"))) {
            optionNames.add(str(o, "name"));
            options.add(obj("__typename", "ProductOption", "id", gid("ProductOption", num(p, "id", 0) * 10 + options.size()),
                    "name", str(o, "name"), "values", o.get("values")));
        }
        out.put("options", options);
        List<Map<String, Object>> vs = new ArrayList<>();
        for (Map<String, Object> v : maps(p.get("variants"))) {
            List<Object> values = list(v.get("options"));
            List<Map<String, Object>> selected = new ArrayList<>();
            for (int k = 0; k < values.size() && k < optionNames.size(); k++) {
                selected.add(obj("name", optionNames.get(k), "value", values.get(k)));
            }
            // Weight is fixed at 0.5 kilograms and currentlyNotInStock at false for every variant
            // in this stub, whereas the Storefront API reports the weight and stock state stored
            // for each variant.
            Map<String, Object> variant = obj("__typename", "ProductVariant", "id", gid("ProductVariant", v.get("id")),
                    "title", String.join(" / ", values.stream().map(String::valueOf).toArray(String[]::new)),
                    "sku", str(v, "sku"), "_price", dec(v.get("price")), "_compare", dec(v.get("compareAtPrice")),
                    "_qty", (int) num(v, "quantity", 0), "requiresShipping", bool(p, "requiresShipping", true),
                    "weight", 0.5, "weightUnit", "KILOGRAMS", "selectedOptions", selected, "currentlyNotInStock", false,
                    "image", images.isEmpty() ? null : images.get((int) Math.min(num(v, "image", 0), images.size() - 1)),
                    "_product", out);
            vs.add(variant);
            variants.put((String) variant.get("id"), variant);
        }
        out.put("_variants", vs);
        out.put("_metafields", metafields(id, maps(p.get("metafields"))));
        return out;
    }

    private List<Map<String, Object>> metafields(String owner, List<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        int i = 0;
        for (Map<String, Object> m : list) {
            // createdAt and updatedAt are one fixed timestamp for every metafield here, whereas
            // Shopify reports when each metafield was really created and last changed.
            out.add(obj("__typename", "Metafield", "id", gid("Metafield", Math.abs(owner.hashCode() % 100000) * 10 + i++),
                    "namespace", str(m, "namespace"), "key", str(m, "key"), "value", str(m, "value"),
                    "type", str(m, "type"), "description", null, "createdAt", "2024-01-01T00:00:00Z",
                    "updatedAt", "2024-01-01T00:00:00Z"));
        }
        return out;
    }

    private Map<String, Object> collection(Map<String, Object> c) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object id : list(c.get("products"))) items.add(byId(products, gid("Product", id)));
        // Every collection reports the same fixed updatedAt in this stub, rather than the time the
        // collection was last edited.
        return obj("__typename", "Collection", "id", gid("Collection", c.get("id")), "handle", str(c, "handle"),
                "title", str(c, "title"), "_description", str(c, "description"),
                "descriptionHtml", "<p>" + str(c, "description") + "</p>", "updatedAt", "2024-05-01T00:00:00Z",
                "_image", str(c, "image"), "seo", obj("title", str(c, "title"), "description", str(c, "description")),
                "_sortOrder", str(c, "sortOrder"), "_products", items, "_metafields", new ArrayList<>());
    }

    private Map<String, Object> customer(Map<String, Object> c) {
        Map<String, Object> out = obj("__typename", "Customer", "id", gid("Customer", c.get("id")),
                "email", str(c, "email"), "_password", str(c, "password"), "firstName", str(c, "firstName"),
                "lastName", str(c, "lastName"), "phone", str(c, "phone"), "acceptsMarketing", bool(c, "acceptsMarketing", false),
                "tags", c.get("tags"), "createdAt", str(c, "createdAt"), "updatedAt", str(c, "createdAt"),
                "_orders", new ArrayList<Map<String, Object>>(), "_metafields", new ArrayList<>());
        List<Map<String, Object>> addresses = new ArrayList<>();
        for (Map<String, Object> a : maps(c.get("addresses"))) {
            Map<String, Object> address = address(a, gid("MailingAddress", a.get("id")));
            addresses.add(address);
        }
        out.put("_addresses", addresses);
        out.put("_defaultAddressId", c.get("defaultAddress") == null ? null : gid("MailingAddress", c.get("defaultAddress")));
        return out;
    }

    static final String[] ADDRESS_FIELDS = {"address1", "address2", "city", "company", "country", "firstName", "lastName",
            "phone", "province", "zip"};

    /** A MailingAddress map from input fields (country name or code accepted). */
    public static Map<String, Object> address(Map<String, Object> input, String id) {
        Map<String, Object> a = obj("__typename", "MailingAddress", "id", id);
        for (String f : ADDRESS_FIELDS) a.put(f, input == null ? null : str(input, f));
        updateDerived(a, input);
        return a;
    }

    public static void updateDerived(Map<String, Object> a, Map<String, Object> input) {
        String code = countryCode(str(a, "country"));
        a.put("countryCodeV2", input != null && input.get("countryCodeV2") != null ? str(input, "countryCodeV2") : code);
        a.put("provinceCode", input != null && input.get("provinceCode") != null ? str(input, "provinceCode") : null);
        String name = ((str(a, "firstName") == null ? "" : str(a, "firstName")) + " "
                + (str(a, "lastName") == null ? "" : str(a, "lastName"))).trim();
        a.put("name", name);
        a.put("latitude", null);
        a.put("longitude", null);
    }

    /**
     * Only six country names and any two-letter input are recognised; any other name gives a null
     * code in this stub, whereas Shopify accepts the full name of any country it supports.
     */
    public static String countryCode(String country) {
        if (country == null) return null;
        String c = country.trim();
        switch (c.toLowerCase(Locale.ROOT)) {
            case "united states": case "usa": case "united states of america": return "US";
            case "canada": return "CA";
            case "united kingdom": case "great britain": return "GB";
            case "india": return "IN";
            case "germany": return "DE";
            case "australia": return "AU";
            default: return c.length() == 2 ? c.toUpperCase(Locale.ROOT) : null;
        }
    }

    // ------------------------------------------------------------------ orders

    public Map<String, Object> orderLine(Map<String, Object> variant, int quantity, List<Map<String, Object>> allocations,
                                         BigDecimal original, BigDecimal discounted) {
        Map<String, Object> product = map(variant.get("_product"));
        return obj("title", str(product, "title"), "quantity", quantity, "currentQuantity", quantity, "variant", variant,
                "customAttributes", new ArrayList<>(), "originalTotalPrice", money(original),
                "discountedTotalPrice", money(discounted), "discountAllocations", allocations, "_total", original);
    }

    public synchronized Map<String, Object> order(String email, List<Map<String, Object>> lines, BigDecimal subtotal,
                                                  BigDecimal shipping, BigDecimal tax, BigDecimal total,
                                                  Map<String, Object> address, List<Map<String, Object>> discountApplications,
                                                  List<Map<String, Object>> shippingAllocations, String processedAt) {
        long number = nextOrderNumber++;
        String id = gid("Order", 7000 + number);
        // Every order built here starts as PAID and UNFULFILLED with zero refunded, whatever
        // happened at checkout, whereas Shopify sets these from the order's actual payment and
        // fulfilment.
        Map<String, Object> order = obj("__typename", "Order", "id", id, "name", "#" + number, "orderNumber", number,
                "email", email, "phone", null, "processedAt", processedAt, "canceledAt", null, "cancelReason", null,
                "statusUrl", storefrontBase + "/orders/" + (7000 + number), "customerUrl", storefrontBase + "/account/orders/" + (7000 + number),
                "currencyCode", currency, "financialStatus", "PAID", "fulfillmentStatus", "UNFULFILLED", "edited", false,
                "subtotalPrice", money(subtotal), "subtotalPriceV2", money(subtotal), "totalPrice", money(total),
                "totalPriceV2", money(total), "totalShippingPrice", money(shipping), "totalShippingPriceV2", money(shipping),
                "totalTax", money(tax), "totalTaxV2", money(tax), "totalRefunded", money(BigDecimal.ZERO),
                "totalRefundedV2", money(BigDecimal.ZERO), "currentTotalPrice", money(total),
                "currentSubtotalPrice", money(subtotal), "originalTotalPrice", money(total),
                "shippingAddress", address == null ? null : new LinkedHashMap<>(address),
                "shippingDiscountAllocations", shippingAllocations, "_lineItems", lines,
                "_discountApplications", discountApplications, "successfulFulfillments", new ArrayList<>());
        orders.add(order);
        return order;
    }

    // ------------------------------------------------------------------ lookups

    public static Map<String, Object> byId(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> m : list) if (m.get("id").equals(id)) return m;
        return null;
    }

    public static Map<String, Object> byKey(List<Map<String, Object>> list, String key, String value) {
        if (value == null) return null;
        for (Map<String, Object> m : list) if (value.equalsIgnoreCase(str(m, key))) return m;
        return null;
    }

    public Map<String, Object> product(String id) {
        return byId(products, normalizeId("Product", id));
    }

    public Map<String, Object> variant(String id) {
        return variants.get(normalizeId("ProductVariant", id));
    }

    public Map<String, Object> collection(String id) {
        return byId(collections, normalizeId("Collection", id));
    }

    public Map<String, Object> customerByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public Map<String, Object> customerByEmail(String email) {
        return byKey(customers, "email", email == null ? null : email.trim());
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> addresses(Map<String, Object> customer) {
        return customer == null ? new ArrayList<>() : (List<Map<String, Object>>) customer.get("_addresses");
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> orders(Map<String, Object> customer) {
        return (List<Map<String, Object>>) customer.get("_orders");
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> variantsOf(Map<String, Object> product) {
        return (List<Map<String, Object>>) product.get("_variants");
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> productsOf(Map<String, Object> collection) {
        return (List<Map<String, Object>>) collection.get("_products");
    }

    public static BigDecimal minPrice(Map<String, Object> product) {
        return variantsOf(product).stream().map(Catalog::price).min(Comparator.naturalOrder()).orElse(BigDecimal.ZERO);
    }

    public static BigDecimal maxPrice(Map<String, Object> product) {
        return variantsOf(product).stream().map(Catalog::price).max(Comparator.naturalOrder()).orElse(BigDecimal.ZERO);
    }

    public static boolean available(Map<String, Object> product) {
        return variantsOf(product).stream().anyMatch(v -> stock(v) > 0);
    }

    public String imageUrl(Object path) {
        if (path == null) return null;
        String p = String.valueOf(path);
        return p.startsWith("http") ? p : storefrontBase + p;
    }

    // ------------------------------------------------------------------ search, sort, filter

    /**
     * Shopify-style product search: terms are ANDed, "OR" separates alternatives, parentheses
     * group; a term is a word of the title, a tag, the product type or the vendor, or field:value
     * with field title, tag, product_type, vendor, available_for_sale, handle or id, where a value
     * in double quotes may hold spaces; a trailing * matches a prefix; a leading - or NOT negates.
     */
    public static boolean matches(Map<String, Object> product, String query) {
        if (query == null || query.trim().isEmpty()) return true;
        List<String> tokens = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[()]|[^\\s()\"]*\"[^\"]*\"|[^\\s()]+").matcher(query);
        while (m.find()) tokens.add(m.group());
        return anyOf(product, tokens, new int[]{0});
    }

    /** The alternatives from tokens[at[0]] up to a closing parenthesis (consumed) or the end. */
    private static boolean anyOf(Map<String, Object> product, List<String> tokens, int[] at) {
        boolean any = false, all = true, negate = false;
        while (at[0] < tokens.size()) {
            String term = tokens.get(at[0]++);
            if (term.equals(")")) break;
            if (term.equals("OR")) { any |= all; all = true; continue; }
            if (term.equals("AND")) continue;
            if (term.equals("NOT")) { negate = true; continue; }
            boolean neg = negate;
            negate = false;
            if (term.startsWith("-")) { neg = true; term = term.substring(1); }
            boolean hit = term.equals("(") ? anyOf(product, tokens, at) : termMatches(product, term.replace("\"", "").replace("'", ""));
            if (hit == neg) all = false;
        }
        return any || all;
    }

    private static boolean termMatches(Map<String, Object> product, String term) {
        String field = null;
        int colon = term.indexOf(':');
        if (colon > 0) {
            field = term.substring(0, colon).toLowerCase(Locale.ROOT);
            term = term.substring(colon + 1);
        }
        String t = term.toLowerCase(Locale.ROOT);
        boolean prefix = t.endsWith("*");
        if (prefix) t = t.substring(0, t.length() - 1);
        if (t.isEmpty()) return true;
        List<String> words = new ArrayList<>();
        if (field == null || field.equals("title")) {
            for (String w : str(product, "title").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) words.add(w);
            words.add(str(product, "title").toLowerCase(Locale.ROOT));
        }
        if (field == null || field.equals("tag")) for (Object tag : list(product.get("tags"))) words.add(String.valueOf(tag).toLowerCase(Locale.ROOT));
        if (field == null || field.equals("product_type")) words.add(str(product, "productType").toLowerCase(Locale.ROOT));
        if (field == null || field.equals("vendor")) words.add(str(product, "vendor").toLowerCase(Locale.ROOT));
        if ("handle".equals(field)) words.add(str(product, "handle"));
        if ("id".equals(field)) words.add(str(product, "id").substring(str(product, "id").lastIndexOf('/') + 1));
        if ("available_for_sale".equals(field)) return Boolean.parseBoolean(t) == available(product);
        for (String w : words) {
            if (prefix ? w.startsWith(t) : w.equals(t)) return true;
            if (field == null && !prefix && t.length() >= 3 && w.startsWith(t)) return true;
        }
        return false;
    }

    /** Sorts products by a ProductSortKeys / ProductCollectionSortKeys name (defaults kept for others). */
    public static void sort(List<Map<String, Object>> list, String key, boolean reverse) {
        Comparator<Map<String, Object>> c = null;
        switch (key == null ? "" : key) {
            case "TITLE": c = Comparator.comparing(p -> str(p, "title").toLowerCase(Locale.ROOT)); break;
            case "PRICE": c = Comparator.comparing(Catalog::minPrice); break;
            case "BEST_SELLING": c = Comparator.comparing((Map<String, Object> p) -> num(p, "_sales", 0)).reversed(); break;
            case "CREATED": case "CREATED_AT": c = Comparator.comparing(p -> str(p, "createdAt")); break;
            case "UPDATED_AT": c = Comparator.comparing(p -> str(p, "updatedAt")); break;
            case "PRODUCT_TYPE": c = Comparator.comparing(p -> str(p, "productType")); break;
            case "VENDOR": c = Comparator.comparing(p -> str(p, "vendor")); break;
            case "ID": c = Comparator.comparing(p -> num(p, "_position", 0)); break;
            case "CREATED_DESC": c = Comparator.comparing((Map<String, Object> p) -> str(p, "createdAt")).reversed(); break;
            case "PRICE_DESC": c = Comparator.comparing(Catalog::minPrice).reversed(); break;
            default: break; // MANUAL, COLLECTION_DEFAULT, RELEVANCE: list order
        }
        if (c != null) list.sort(c);
        if (reverse) java.util.Collections.reverse(list);
    }

    /** One Storefront ProductFilter (available, price, productType, productVendor, tag, variantOption, productMetafield). */
    @SuppressWarnings("unchecked")
    public static boolean passes(Map<String, Object> product, Map<String, Object> filter) {
        if (filter == null) return true;
        if (filter.get("available") != null && (Boolean) filter.get("available") != available(product)) return false;
        if (filter.get("productType") != null && !str(filter, "productType").equalsIgnoreCase(str(product, "productType"))) return false;
        if (filter.get("productVendor") != null && !str(filter, "productVendor").equalsIgnoreCase(str(product, "vendor"))) return false;
        if (filter.get("tag") != null) {
            boolean hit = false;
            for (Object tag : list(product.get("tags"))) hit |= String.valueOf(tag).equalsIgnoreCase(str(filter, "tag"));
            if (!hit) return false;
        }
        Map<String, Object> price = map(filter.get("price"));
        if (price != null) {
            boolean any = false;
            for (Map<String, Object> v : variantsOf(product)) {
                double p = price(v).doubleValue();
                Object min = price.get("min"), max = price.get("max");
                if ((min == null || p >= ((Number) min).doubleValue()) && (max == null || p <= ((Number) max).doubleValue())) any = true;
            }
            if (!any) return false;
        }
        Map<String, Object> option = map(filter.get("variantOption"));
        if (option != null) {
            boolean any = false;
            for (Map<String, Object> v : variantsOf(product)) {
                for (Map<String, Object> so : (List<Map<String, Object>>) v.get("selectedOptions")) {
                    any |= str(so, "name").equalsIgnoreCase(str(option, "name")) && str(so, "value").equalsIgnoreCase(str(option, "value"));
                }
            }
            if (!any) return false;
        }
        Map<String, Object> mf = map(filter.get("productMetafield"));
        if (mf != null) {
            boolean any = false;
            for (Map<String, Object> m : (List<Map<String, Object>>) product.get("_metafields")) {
                any |= str(m, "namespace").equals(str(mf, "namespace")) && str(m, "key").equals(str(mf, "key"))
                        && str(m, "value").equalsIgnoreCase(str(mf, "value"));
            }
            if (!any) return false;
        }
        return true;
    }
}
