// Test helper of StorefrontServer (stand-in for Shopify's Storefront API checkouts): holds the
// checkouts and does their arithmetic over the Catalog: line items priced from the variants,
// stock checks, discount codes (percentage, fixed amount with a minimum, free shipping), gift
// cards, shipping rates by country and subtotal, taxes, totals and payment due; completing a
// checkout turns it into an order (stock, gift card balances and sales counts change), also when a
// card vault session (a card the vault checked) pays its payment due.
package com.zalvevik.app713744883.stubserver;

import static com.zalvevik.app713744883.stubserver.StubFiles.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CheckoutBook {

    static final String DISCOUNT_NOT_FOUND = "Discount code Unable to find a valid discount matching the code entered";

    /** A checkout's state; {@link #view} computes what the API shows of it. */
    static final class Checkout {
        String token, id, email, note, createdAt, updatedAt, completedAt, shippingHandle, discountCode, customerId;
        List<Line> lines = new ArrayList<>();
        List<Map<String, Object>> customAttributes = new ArrayList<>();
        List<Map<String, Object>> giftCards = new ArrayList<>();
        Map<String, Object> address;
        Map<String, Object> order;
    }

    static final class Line {
        String id;
        Map<String, Object> variant;
        int quantity;
        List<Map<String, Object>> attributes = new ArrayList<>();
    }

    /** A user error: code, field path, message. */
    static final class UserError extends RuntimeException {
        final String code;
        final List<String> field;

        UserError(String code, String message, String... field) {
            super(message);
            this.code = code;
            this.field = field.length == 0 ? null : List.of(field);
        }

        Map<String, Object> toMap() {
            return obj("code", code, "field", field, "message", getMessage());
        }
    }

    private final Catalog catalog;
    final Map<String, Checkout> checkouts = new LinkedHashMap<>();
    /** The card vault's open sessions; a session pays once. */
    final java.util.Set<String> vaultSessions = new java.util.HashSet<>();

    CheckoutBook(Catalog catalog) {
        this.catalog = catalog;
    }

    Checkout find(String id) {
        if (id == null) throw new UserError("INVALID", "Checkout does not exist", "checkoutId");
        String norm = Catalog.normalizeId("Checkout", id);
        for (Checkout c : checkouts.values()) if (c.id.equals(norm) || c.token.equals(id)) return c;
        throw new UserError("INVALID", "Checkout does not exist", "checkoutId");
    }

    Checkout open(String id) {
        Checkout c = find(id);
        if (c.completedAt != null) throw new UserError("ALREADY_COMPLETED", "Checkout is already completed.", "checkoutId");
        c.updatedAt = catalog.now();
        return c;
    }

    // ------------------------------------------------------------------ mutations

    Checkout create(Map<String, Object> input) {
        Checkout c = new Checkout();
        c.token = UUID.randomUUID().toString().replace("-", "");
        c.id = Catalog.gid("Checkout", c.token);
        c.createdAt = c.updatedAt = catalog.now();
        if (input != null) {
            c.email = str(input, "email");
            c.note = str(input, "note");
            if (input.get("customAttributes") != null) c.customAttributes = attributes(input.get("customAttributes"));
            if (input.get("lineItems") != null) c.lines = lines(maps(input.get("lineItems")), "input", "lineItems");
            if (input.get("shippingAddress") != null) setAddress(c, map(input.get("shippingAddress")));
        }
        checkouts.put(c.token, c);
        return c;
    }

    List<Line> lines(List<Map<String, Object>> inputs, String... path) {
        List<Line> out = new ArrayList<>();
        for (int i = 0; i < inputs.size(); i++) {
            Map<String, Object> in = inputs.get(i);
            Map<String, Object> v = catalog.variant(str(in, "variantId"));
            String idx = String.valueOf(i);
            if (v == null) throw new UserError("INVALID", "Variant is invalid", field(path, idx, "variantId"));
            int q = (int) num(in, "quantity", 1);
            if (q < 1) throw new UserError("GREATER_THAN_OR_EQUAL_TO", "Quantity must be greater than or equal to 1", field(path, idx, "quantity"));
            Line merged = null;
            for (Line l : out) if (l.variant == v) merged = l;
            if (merged == null) {
                merged = new Line();
                merged.id = catalog.newId("CheckoutLineItem");
                merged.variant = v;
                out.add(merged);
            }
            merged.quantity += q;
            if (in.get("customAttributes") != null) merged.attributes = attributes(in.get("customAttributes"));
            if (merged.quantity > Catalog.stock(v)) {
                throw new UserError("NOT_ENOUGH_IN_STOCK", Catalog.stock(v) <= 0 ? "This product is sold out."
                        : "Not enough items available. Only " + Catalog.stock(v) + " left.", field(path, idx, "quantity"));
            }
        }
        return out;
    }

    private static String[] field(String[] path, String... more) {
        String[] out = new String[path.length + more.length];
        System.arraycopy(path, 0, out, 0, path.length);
        System.arraycopy(more, 0, out, path.length, more.length);
        return out;
    }

    static List<Map<String, Object>> attributes(Object input) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : maps(input)) out.add(obj("key", str(a, "key"), "value", str(a, "value")));
        return out;
    }

    void replaceLines(Checkout c, List<Map<String, Object>> inputs) {
        c.lines = lines(inputs, "lineItems");
        dropStaleShipping(c);
    }

    void addLines(Checkout c, List<Map<String, Object>> inputs) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Line l : c.lines) all.add(obj("variantId", l.variant.get("id"), "quantity", (long) l.quantity, "customAttributes", l.attributes));
        all.addAll(inputs);
        replaceLines(c, all);
    }

    void updateLines(Checkout c, List<Map<String, Object>> inputs) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Line l : c.lines) all.add(obj("variantId", l.variant.get("id"), "quantity", (long) l.quantity, "customAttributes", l.attributes, "_id", l.id));
        for (Map<String, Object> in : inputs) {
            Map<String, Object> target = null;
            for (Map<String, Object> a : all) if (a.get("_id").equals(Catalog.normalizeId("CheckoutLineItem", str(in, "id")))) target = a;
            if (target == null) throw new UserError("LINE_ITEM_NOT_FOUND", "Line item with id " + str(in, "id") + " not found", "lineItems");
            if (in.get("variantId") != null) target.put("variantId", in.get("variantId"));
            if (in.get("quantity") != null) target.put("quantity", in.get("quantity"));
            if (in.get("customAttributes") != null) target.put("customAttributes", in.get("customAttributes"));
        }
        all.removeIf(a -> num(a, "quantity", 0) <= 0);
        replaceLines(c, all);
    }

    void removeLines(Checkout c, List<Object> ids) {
        for (Object id : ids) {
            String norm = Catalog.normalizeId("CheckoutLineItem", String.valueOf(id));
            if (!c.lines.removeIf(l -> l.id.equals(norm))) {
                throw new UserError("LINE_ITEM_NOT_FOUND", "Line item with id " + id + " not found", "lineItemIds");
            }
        }
        dropStaleShipping(c);
    }

    void setEmail(Checkout c, String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new UserError("INVALID", "Email is invalid", "email");
        c.email = email.trim();
    }

    void setAddress(Checkout c, Map<String, Object> input) {
        String code = Catalog.countryCode(str(input, "country"));
        if (code != null && !list(catalog.shop().get("shipsToCountries")).contains(code)) {
            throw new UserError("NOT_SUPPORTED", "Country is not supported", "shippingAddress", "country");
        }
        c.address = Catalog.address(input, c.address == null ? catalog.newId("MailingAddress") : str(c.address, "id"));
        dropStaleShipping(c);
    }

    void setShippingLine(Checkout c, String handle) {
        for (Map<String, Object> rate : rates(c)) {
            if (str(rate, "handle").equals(handle)) {
                c.shippingHandle = handle;
                return;
            }
        }
        throw new UserError("SHIPPING_RATE_EXPIRED", "Shipping rate is not available", "shippingRateHandle");
    }

    void applyDiscount(Checkout c, String code) {
        Map<String, Object> d = Catalog.byKey(maps(catalog.data.get("discountCodes")), "code", code == null ? null : code.trim());
        if (d == null) throw new UserError("DISCOUNT_NOT_FOUND", DISCOUNT_NOT_FOUND, "discountCode");
        BigDecimal min = dec(d.get("minimumSubtotal"));
        if (min != null && lineSubtotal(c).compareTo(min) < 0) {
            throw new UserError("DISCOUNT_CODE_APPLICATION_FAILED", "Discount code " + str(d, "code")
                    + " requires a minimum subtotal of " + min.toPlainString(), "discountCode");
        }
        c.discountCode = str(d, "code");
    }

    void removeDiscount(Checkout c) {
        c.discountCode = null;
    }

    void appendGiftCards(Checkout c, List<Object> codes) {
        for (Object code : codes) {
            String normalized = String.valueOf(code).replace(" ", "").replace("-", "");
            Map<String, Object> card = null;
            for (Map<String, Object> g : maps(catalog.data.get("giftCards"))) {
                if (str(g, "code").replace("-", "").equalsIgnoreCase(normalized)) card = g;
            }
            if (card == null) throw new UserError("GIFT_CARD_CODE_INVALID", "Gift card code is invalid", "giftCardCodes");
            if (c.giftCards.contains(card)) throw new UserError("GIFT_CARD_ALREADY_APPLIED", "Code has already been applied", "giftCardCodes");
            if (dec(card.get("balance")).signum() <= 0) throw new UserError("GIFT_CARD_DEPLETED", "Gift card has no funds left", "giftCardCodes");
            c.giftCards.add(card);
        }
    }

    void removeGiftCard(Checkout c, String appliedId) {
        String norm = Catalog.normalizeId("AppliedGiftCard", appliedId);
        if (!c.giftCards.removeIf(g -> Catalog.gid("AppliedGiftCard", g.get("id")).equals(norm))) {
            throw new UserError("GIFT_CARD_NOT_FOUND", "Gift card was not found", "appliedGiftCardId");
        }
    }

    /**
     * The card vault (POST /sessions {credit_card}): the number passes the Luhn check, both names
     * are given, the month and year (two or four digits) are not past, the CVV has 3 or 4 digits;
     * the new session's id.
     */
    String vault(Map<String, Object> card) {
        String number = String.valueOf(str(card, "number")).replaceAll("\\s", "");
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        if (!number.matches("\\d{12,19}") || sum % 10 != 0) throw new UserError("INVALID", "Card number is invalid", "number");
        for (String name : new String[]{"first_name", "last_name"}) {
            if (str(card, name) == null || str(card, name).trim().isEmpty()) throw new UserError("BLANK", "Name is required", name);
        }
        int month = (int) num(card, "month", 0), year = (int) num(card, "year", 0);
        java.time.YearMonth expiry = month < 1 || month > 12 ? null : java.time.YearMonth.of(year < 100 ? 2000 + year : year, month);
        if (expiry == null || expiry.isBefore(java.time.YearMonth.now())) throw new UserError("INVALID", "Card has expired", "month");
        if (!String.valueOf(str(card, "verification_value")).matches("\\d{3,4}")) throw new UserError("INVALID", "Security code is invalid", "verification_value");
        String id = "east-" + UUID.randomUUID().toString().replace("-", "");
        vaultSessions.add(id);
        return id;
    }

    /**
     * checkoutCompleteWithCreditCardV2: the vault session pays the checkout's payment due (the
     * amount must match), which completes it into an order; the payment.
     */
    Map<String, Object> payWithCard(Checkout c, Map<String, Object> payment) {
        String session = str(payment, "vaultId");
        if (!vaultSessions.contains(session)) throw new UserError("INVALID", "Card vault session is invalid", "payment", "vaultId");
        BigDecimal due = dec(map(view(c).get("paymentDue")).get("amount"));
        if (due.compareTo(dec(map(payment.get("paymentAmount")).get("amount"))) != 0) {
            throw new UserError("TOTAL_PRICE_MISMATCH", "Payment amount does not match the payment due", "payment", "paymentAmount");
        }
        complete(c, null);
        vaultSessions.remove(session);
        return obj("id", catalog.newId("Payment"), "ready", true, "errorMessage", null, "checkout", view(c));
    }

    /** Completes a checkout into an order; throws a UserError when it can't be completed. */
    Map<String, Object> complete(Checkout c, String email) {
        if (c.completedAt != null) return c.order;
        if (email != null && !email.isEmpty()) setEmail(c, email);
        if (c.lines.isEmpty()) throw new UserError("EMPTY", "Checkout has no line items", "lineItems");
        Map<String, Object> view = view(c);
        boolean requiresShipping = (Boolean) view.get("requiresShipping");
        if (requiresShipping && c.address == null) throw new UserError("BLANK", "Shipping address is required", "shippingAddress");
        if (requiresShipping && c.shippingHandle == null) throw new UserError("BLANK", "Shipping rate is required", "shippingLine");
        Map<String, Object> customer = c.customerId == null ? catalog.customerByEmail(c.email) : Catalog.byId(catalog.customers, c.customerId);
        if (c.email == null && customer != null) c.email = str(customer, "email");
        if (c.email == null) throw new UserError("BLANK", "Email is required", "email");
        for (Line l : c.lines) {
            if (l.quantity > Catalog.stock(l.variant)) throw new UserError("NOT_ENOUGH_IN_STOCK", "Not enough items available.", "lineItems");
        }
        List<Map<String, Object>> orderLines = new ArrayList<>();
        for (Map<String, Object> line : maps(view.get("_lineItems"))) {
            Map<String, Object> v = map(line.get("variant"));
            BigDecimal original = (BigDecimal) line.get("_original");
            BigDecimal allocated = BigDecimal.ZERO;
            for (Map<String, Object> a : maps(line.get("discountAllocations"))) allocated = allocated.add(dec(map(a.get("allocatedAmount")).get("amount")));
            Map<String, Object> ol = catalog.orderLine(v, ((Number) line.get("quantity")).intValue(), maps(line.get("discountAllocations")), original, original.subtract(allocated));
            ol.put("customAttributes", line.get("customAttributes"));
            orderLines.add(ol);
        }
        Map<String, Object> order = catalog.order(c.email, orderLines, dec(map(view.get("subtotalPrice")).get("amount")),
                view.get("shippingLine") == null ? BigDecimal.ZERO : dec(map(map(view.get("shippingLine")).get("price")).get("amount")),
                dec(map(view.get("totalTax")).get("amount")), dec(map(view.get("totalPrice")).get("amount")), c.address,
                maps(view.get("_discountApplications")), maps(view.get("shippingDiscountAllocations")), catalog.now());
        for (Line l : c.lines) {
            l.variant.put("_qty", Catalog.stock(l.variant) - l.quantity);
            Map<String, Object> p = map(l.variant.get("_product"));
            p.put("_sales", num(p, "_sales", 0) + l.quantity);
        }
        for (Map<String, Object> g : maps(view.get("appliedGiftCards"))) {
            Map<String, Object> card = map(g.get("_card"));
            card.put("balance", dec(card.get("balance")).subtract(dec(map(g.get("amountUsed")).get("amount"))).toPlainString());
        }
        if (customer != null) Catalog.orders(customer).add(order);
        c.order = order;
        c.completedAt = catalog.now();
        return order;
    }

    // ------------------------------------------------------------------ arithmetic

    private static BigDecimal r2(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    BigDecimal lineSubtotal(Checkout c) {
        BigDecimal s = BigDecimal.ZERO;
        for (Line l : c.lines) s = s.add(Catalog.price(l.variant).multiply(BigDecimal.valueOf(l.quantity)));
        return r2(s);
    }

    boolean requiresShipping(Checkout c) {
        for (Line l : c.lines) if (Boolean.TRUE.equals(l.variant.get("requiresShipping"))) return true;
        return false;
    }

    /** The shipping rates open to the checkout: by the address's country and the subtotal. */
    List<Map<String, Object>> rates(Checkout c) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (c.address == null || !requiresShipping(c)) return out;
        String country = str(c.address, "countryCodeV2");
        BigDecimal subtotal = lineSubtotal(c);
        for (Map<String, Object> r : maps(catalog.data.get("shippingRates"))) {
            List<Object> countries = list(r.get("countries"));
            if (!countries.isEmpty() && !countries.contains(country)) continue;
            BigDecimal min = dec(r.get("minimumSubtotal"));
            if (min != null && subtotal.compareTo(min) < 0) continue;
            BigDecimal price = dec(r.get("price"));
            out.add(obj("handle", str(r, "handle"), "title", str(r, "title"), "price", catalog.money(price), "priceV2", catalog.money(price), "_price", price));
        }
        return out;
    }

    private void dropStaleShipping(Checkout c) {
        if (c.shippingHandle == null) return;
        boolean still = false;
        for (Map<String, Object> r : rates(c)) still |= str(r, "handle").equals(c.shippingHandle);
        if (!still) c.shippingHandle = null;
    }

    private Map<String, Object> discountApplication(Map<String, Object> d, boolean shipping, boolean applicable) {
        String type = str(d, "type");
        Object value = "percentage".equals(type) || "free_shipping".equals(type)
                ? obj("__typename", "PricingPercentageValue", "percentage", Double.parseDouble(str(d, "value")))
                : catalog.money(dec(d.get("value")));
        return obj("__typename", "DiscountCodeApplication", "code", str(d, "code"), "applicable", applicable,
                "allocationMethod", "percentage".equals(type) || shipping ? "EACH" : "ACROSS",
                "targetSelection", "ALL", "targetType", shipping ? "SHIPPING_LINE" : "LINE_ITEM", "value", value);
    }

    /** The checkout as the Storefront API shows it, with every total computed. */
    Map<String, Object> view(Checkout c) {
        BigDecimal lineSubtotal = lineSubtotal(c);
        Map<String, Object> d = c.discountCode == null ? null : Catalog.byKey(maps(catalog.data.get("discountCodes")), "code", c.discountCode);
        BigDecimal min = d == null ? null : dec(d.get("minimumSubtotal"));
        boolean applicable = d != null && (min == null || lineSubtotal.compareTo(min) >= 0) && !c.lines.isEmpty();
        String type = d == null ? null : str(d, "type");
        boolean shippingDiscount = "free_shipping".equals(type);
        Map<String, Object> application = d == null ? null : discountApplication(d, shippingDiscount, applicable);

        // line item allocations
        BigDecimal[] alloc = new BigDecimal[c.lines.size()];
        java.util.Arrays.fill(alloc, BigDecimal.ZERO);
        if (applicable && "percentage".equals(type)) {
            BigDecimal pct = new BigDecimal(str(d, "value"));
            for (int i = 0; i < c.lines.size(); i++) {
                Line l = c.lines.get(i);
                alloc[i] = r2(Catalog.price(l.variant).multiply(BigDecimal.valueOf(l.quantity)).multiply(pct).divide(BigDecimal.valueOf(100)));
            }
        } else if (applicable && "fixed_amount".equals(type) && lineSubtotal.signum() > 0) {
            BigDecimal amount = dec(d.get("value")).min(lineSubtotal), left = amount;
            for (int i = 0; i < c.lines.size(); i++) {
                Line l = c.lines.get(i);
                BigDecimal lt = Catalog.price(l.variant).multiply(BigDecimal.valueOf(l.quantity));
                alloc[i] = i == c.lines.size() - 1 ? left : r2(amount.multiply(lt).divide(lineSubtotal, 10, RoundingMode.HALF_UP));
                left = left.subtract(alloc[i]);
            }
        }
        List<Map<String, Object>> lineViews = new ArrayList<>();
        BigDecimal discountTotal = BigDecimal.ZERO;
        for (int i = 0; i < c.lines.size(); i++) {
            Line l = c.lines.get(i);
            List<Map<String, Object>> allocations = new ArrayList<>();
            if (alloc[i].signum() > 0) allocations.add(obj("allocatedAmount", catalog.money(alloc[i]), "discountApplication", application));
            discountTotal = discountTotal.add(alloc[i]);
            lineViews.add(obj("__typename", "CheckoutLineItem", "id", l.id, "title", str(map(l.variant.get("_product")), "title"),
                    "quantity", l.quantity, "variant", l.variant, "unitPrice", catalog.money(Catalog.price(l.variant)),
                    "customAttributes", l.attributes, "discountAllocations", allocations,
                    "_original", r2(Catalog.price(l.variant).multiply(BigDecimal.valueOf(l.quantity)))));
        }
        BigDecimal subtotal = lineSubtotal.subtract(discountTotal);

        boolean requiresShipping = requiresShipping(c);
        List<Map<String, Object>> rates = rates(c);
        Map<String, Object> shippingLine = null;
        for (Map<String, Object> r : rates) if (str(r, "handle").equals(c.shippingHandle)) shippingLine = r;
        BigDecimal shipping = shippingLine == null ? BigDecimal.ZERO : (BigDecimal) shippingLine.get("_price");
        List<Map<String, Object>> shippingAllocations = new ArrayList<>();
        BigDecimal shippingOff = BigDecimal.ZERO;
        if (applicable && shippingDiscount && shippingLine != null && shipping.signum() > 0) {
            shippingOff = r2(shipping.multiply(new BigDecimal(str(d, "value"))).divide(BigDecimal.valueOf(100)));
            shippingAllocations.add(obj("allocatedAmount", catalog.money(shippingOff), "discountApplication", application));
        }
        // One shop-wide tax rate is applied to every checkout here, whatever the shipping address.
        // The Storefront API works out tax from the address's region.
        BigDecimal rate = new BigDecimal(str(catalog.shop(), "taxRate"));
        boolean included = bool(catalog.shop(), "taxesIncluded", false);
        BigDecimal taxable = subtotal.add(shipping).subtract(shippingOff);
        BigDecimal tax = included ? r2(taxable.multiply(rate).divide(BigDecimal.ONE.add(rate), 10, RoundingMode.HALF_UP)) : r2(taxable.multiply(rate));
        BigDecimal total = included ? taxable : taxable.add(tax);

        List<Map<String, Object>> cards = new ArrayList<>();
        BigDecimal due = total;
        for (Map<String, Object> g : c.giftCards) {
            BigDecimal balance = dec(g.get("balance"));
            BigDecimal used = balance.min(due);
            due = due.subtract(used);
            String code = str(g, "code");
            cards.add(obj("__typename", "AppliedGiftCard", "id", Catalog.gid("AppliedGiftCard", g.get("id")),
                    "lastCharacters", code.substring(Math.max(0, code.length() - 4)),
                    "balance", catalog.money(balance.subtract(used)), "balanceV2", catalog.money(balance.subtract(used)),
                    "amountUsed", catalog.money(used), "amountUsedV2", catalog.money(used), "presentmentAmountUsed", catalog.money(used), "_card", g));
        }
        Map<String, Object> available = requiresShipping && c.address == null
                ? obj("ready", false, "shippingRates", null) : obj("ready", true, "shippingRates", rates);
        Map<String, Object> customer = c.customerId == null ? null : Catalog.byId(catalog.customers, c.customerId);
        String email = c.email != null ? c.email : customer == null ? null : str(customer, "email");
        List<Map<String, Object>> applications = application == null ? new ArrayList<>() : new ArrayList<>(List.of(application));
        // ready is always true here. In the Storefront API it can be false while the checkout's
        // asynchronous calculations are still running.
        return obj("__typename", "Checkout", "id", c.id, "ready", true, "webUrl", catalog.storefrontBase + "/checkouts/" + c.token + "?key=" + c.token,
                "orderStatusUrl", c.order == null ? null : c.order.get("statusUrl"), "currencyCode", catalog.currency,
                "requiresShipping", requiresShipping, "taxesIncluded", included, "taxExempt", false, "note", c.note,
                "email", email, "createdAt", c.createdAt, "updatedAt", c.updatedAt, "completedAt", c.completedAt,
                "customAttributes", c.customAttributes, "_lineItems", lineViews,
                "lineItemsSubtotalPrice", catalog.money(lineSubtotal), "subtotalPrice", catalog.money(subtotal),
                "subtotalPriceV2", catalog.money(subtotal), "totalTax", catalog.money(tax), "totalTaxV2", catalog.money(tax),
                "totalPrice", catalog.money(total), "totalPriceV2", catalog.money(total), "totalDuties", null,
                "paymentDue", catalog.money(due), "paymentDueV2", catalog.money(due), "shippingAddress", c.address,
                "shippingLine", shippingLine, "availableShippingRates", available,
                "shippingDiscountAllocations", shippingAllocations, "_discountApplications", applications,
                "appliedGiftCards", cards, "order", c.order);
    }
}
