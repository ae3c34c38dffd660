// Stand-in for the app maker's app server (the base URL of PrefsHelper.getBaseUrl): app details
// and init (GET init?[code=..&]device_token=..&mac_id=.., headers App-Id / Api-Key; the App-Id of
// one of the data's stores gets that store's details; the features and drawer rows named in the
// request's App-Language where the data's "translations" give that language), register-device
// (PUT, form body), notifications (GET notifications?last_id=&limit=), live streams (GET
// live-streams: {liveStreamList}), currency rates (GET currency-rate?currency=: the store
// currency's rate into it), user requests (POST userrequest), error reports (POST error-report),
// social-login lookups, the scripts endpoints
// (scripts/customer-search, customer-update, referral, read-discount, deeplink), page configs
// (GET page-config?name=: the app details' integrations of that feature that are switched on and its
// page_configs settings) and
// one small handler per integration: integrations/search/<engine> (klevu: KlevuSearch),
// integrations/recommendations/<engine>, integrations/reviews, hooks/<event>. Data:
// appserver.json plus the shared Catalog. The states
// trial_expired (402), force_update (426) and maintenance (200 with error 1) are switched with
// setMode; a Version-No header below state.min_version_no also gets 426. The free trial is a
// purchase check: the data starts with it expired, and only a test's own setMode("normal", ..)
// lets the app past it.
package com.zalvevik.app713744883.stubserver;

import static com.zalvevik.app713744883.stubserver.StubFiles.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Requests arrive on up to four pool threads, but each is routed while holding this server's lock
 * and then the catalog's, so route and all it calls see and change data, catalog and the recorded
 * lists one request at a time; the synchronized setters below take the same lock on this.
 */
public final class AppServer {

    private final Catalog catalog;
    /**
     * The parsed appserver.json, kept live: setMode and setMenuType write into it, and appDetails
     * copies out of it per request so answers can be edited without touching it.
     */
    private final Map<String, Object> data;
    private HttpServer server;
    /** What the app sent: registered devices (mac_id -> token), user requests, error reports. */
    public final Map<String, String> devices = new LinkedHashMap<>();
    public final List<Map<String, Object>> userRequests = new ArrayList<>();
    public final List<Map<String, Object>> errorReports = new ArrayList<>();
    /**
     * One entry per scripts/<name> or hooks/<event> call, holding its name and the merged input it
     * was given.
     */
    public final List<Map<String, Object>> scriptCalls = new ArrayList<>();
    /**
     * Email to password of accounts kept for social or phone sign-in; filled on the first customer
     * lookup and replaced by an UPDATE.
     */
    public final Map<String, String> socialPasswords = new LinkedHashMap<>();

    public AppServer(Catalog catalog) {
        this.catalog = catalog;
        this.data = parseObject(StubFiles.read("appserver.json"));
    }

    public synchronized AppServer start() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address; baseUrl reads the
        // chosen one back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        // Daemon threads, so a server left running does not keep the JVM from exiting.
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "appserver-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return this;
    }

    public synchronized void stop() {
        // stop(0) closes at once without waiting for exchanges in progress.
        if (server != null) server.stop(0);
        server = null;
    }

    /** "http://127.0.0.1:<port>/": the value for the app's base_url setting. */
    public String baseUrl() {
        // Only valid between start() and stop(), since it reads the port from server.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String appId() {
        return str(app(), "app_id");
    }

    public String apiKey() {
        return str(app(), "api_key");
    }

    /** normal, trial_expired, force_update or maintenance; message null keeps the data's text. */
    public synchronized void setMode(String mode, String message) {
        state().put("mode", mode);
        if (message != null) {
            // The mode picks the key: trial_expired writes trial_message, force_update writes
            // update_message, and every other mode, normal included, writes maintenance_message.
            state().put("trial_expired".equals(mode) ? "trial_message" : "force_update".equals(mode) ? "update_message" : "maintenance_message", message);
        }
    }

    /** The menu type answered (7: drawer, 3: tabs) when no preview code chooses one. */
    public synchronized void setMenuType(String menuType) {
        app().put("menu_type", menuType);
    }

    public synchronized Map<String, Object> app() {
        return map(data.get("app"));
    }

    private Map<String, Object> state() {
        return map(data.get("state"));
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Leading and trailing slashes are dropped, so "/init/" and "init" route alike and the
            // prefixes in route are matched without a leading slash.
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "").replaceAll("/+$", "");
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            // The body is read in full before the locks are taken, so a slow upload does not hold
            // them.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object[] answer;
            // Both locks are taken in this order: this first, then catalog.
            synchronized (this) {
                synchronized (catalog) {
                    answer = route(ex, path, q, body);
                }
            }
            // answer[0] is the status and answer[1] the body, as built by answer().
            StorefrontServer.send(ex, (Integer) answer[0], "application/json", toJson(answer[1]));
        } catch (RuntimeException e) {
            // A RuntimeException from routing becomes a 500 in the same error shape as fail; an
            // IOException is not caught here.
            StorefrontServer.send(ex, 500, "application/json", toJson(obj("error", 1, "status", 500, "message", String.valueOf(e))));
        } finally {
            // The exchange is closed on every path, error or not.
            ex.close();
        }
    }

    private static Object[] answer(int status, Object body) {
        return new Object[]{status, body};
    }

    private static Object[] fail(int status, String message) {
        // Every error answer has error 1 and repeats the HTTP status in its body.
        return answer(status, obj("error", 1, "status", status, "message", message));
    }

    private static Object[] ok(Object... keyValues) {
        // Success answers start with error 0, status 200 and "success"; the given keys are added
        // after, so a caller's key of the same name replaces these.
        Map<String, Object> m = obj("error", 0, "status", 200, "message", "success");
        m.putAll(obj(keyValues));
        return answer(200, m);
    }

    private Object[] route(HttpExchange ex, String path, Map<String, String> q, String body) {
        String method = ex.getRequestMethod();
        // init does its own authorization, since a preview code can stand in for App-Id and
        // Api-Key.
        if (path.equals("init")) return init(ex, q);
        if (path.equals("register-device")) {
            if (!authorized(ex)) return fail(401, "Invalid App-Id or Api-Key");
            Map<String, String> form = params(body);
            // Form fields win; the query is the fallback for each of the two values separately.
            String token = form.getOrDefault("device_token", q.get("device_token"));
            String mac = form.getOrDefault("mac_id", q.get("mac_id"));
            if (mac == null || mac.isEmpty()) return fail(400, "mac_id is required");
            // A repeated mac_id replaces the earlier token; a missing token is kept as "".
            devices.put(mac, token == null ? "" : token);
            return ok("device", obj("mac_id", mac, "device_token", token, "platform", ex.getRequestHeaders().getFirst("Platform")));
        }
        if (path.equals("notifications")) return notifications(q);
        if (path.equals("live-streams")) return ok("liveStreamList", data.get("live_streams"));
        if (path.equals("currency-rate")) {
            // Looks the currency up in the data's currency_rates; a code without an entry gets
            // 404.
            Object rate = map(data.get("currency_rates")).get(q.get("currency"));
            return rate == null ? fail(404, "No rate for " + q.get("currency")) : ok("currency", q.get("currency"), "rate", rate);
        }
        if (path.equals("userrequest")) {
            // A body starting with "{" is parsed as JSON; anything else is read as a form.
            Map<String, Object> req = body.trim().startsWith("{") ? parseObject(body) : new LinkedHashMap<>(params(body));
            // contact_us sends "email"; the free-trial request keys it by the app's R.string.email ("Email").
            String email = str(req, req.containsKey("email") ? "email" : "Email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(422, "A valid email is required");
            req.put("received_at", catalog.now());
            userRequests.add(req);
            // request_id is the count of requests so far, so the first is 1.
            return ok("request_id", userRequests.size());
        }
        if (path.equals("customer")) {
            // The store account kept for a social or phone sign-in: GET makes up a password the
            // first time; UPDATE stores the one the app sends; DELETE deletes the store customer of
            // that id and email (the customer deleting their account).
            Map<String, Object> in = parseObject(body);
            Map<String, Object> person = map(in.get("customer"));
            String email = person == null ? null : str(person, "email");
            if (email == null || email.isEmpty()) return fail(422, "email is required");
            // The action is compared without case; anything other than DELETE falls through to the
            // password path below.
            if ("DELETE".equalsIgnoreCase(str(in, "action"))) {
                Map<String, Object> c = catalog.customerByEmail(email);
                // Both email and id must match the stored customer, so a known email sent with
                // another id gets 404.
                if (c == null || !str(c, "id").equals(str(person, "id"))) return fail(404, "No such customer");
                catalog.customers.remove(c);
                // Drops every login token mapped to this very customer object, so no token still
                // resolves to it.
                catalog.tokens.values().removeIf(t -> t == c);
                socialPasswords.remove(email);
                return ok("customer", obj("email", email, "deleted", true));
            }
            String password = str(person, "password");
            // An UPDATE without a non-empty password keeps the current one.
            if ("UPDATE".equalsIgnoreCase(str(in, "action")) && password != null && !password.isEmpty()) socialPasswords.put(email, password);
            // A first lookup makes up a password from the email's hash code, so the same email
            // always gets the same password.
            socialPasswords.putIfAbsent(email, "social-" + Integer.toHexString(email.hashCode()));
            return ok("customer", obj("email", email, "password", socialPasswords.get(email),
                    "first_name", str(person, "first_name"), "last_name", str(person, "last_name")));
        }
        if (path.equals("error-report")) {
            // A non-JSON report is kept whole under "body".
            Map<String, Object> report = body.trim().startsWith("{") ? parseObject(body) : obj("body", body);
            errorReports.add(report);
            return ok("report_id", errorReports.size());
        }
        if (path.equals("social-login")) {
            Map<String, Object> c = catalog.customerByEmail(q.get("email"));
            // An unknown or missing email is not an error: it answers 200 with user_exists false.
            if (c == null) return ok("user_exists", false, "customer", null);
            return ok("user_exists", true, "customer", customerJson(c));
        }
        if (path.startsWith("scripts/")) return script(path.substring(8), q, body);
        if (path.equals("page-config")) return pageConfig(q.get("name"));
        // This exact path is matched before the general search prefix below, so that engine gets
        // its own handler; its null answer, given when no ticket is sent, becomes a 401 here.
        if (path.equals("integrations/search/klevu")) {
            Map<String, Object> found = KlevuSearch.search(catalog, q, this::productJson);
            return found == null ? fail(401, "ticket is required") : answer(200, found);
        }
        // substring(20) strips "integrations/search/", leaving the engine name.
        if (path.startsWith("integrations/search/")) return search(path.substring(20), q);
        if (path.startsWith("integrations/recommendations/")) {
            // NostoRecommendationsTask posts its product_id in a JSON body; others ask in the query.
            Map<String, String> in = new LinkedHashMap<>(q);
            // A product_id in the JSON body replaces one from the query.
            if (body.trim().startsWith("{") && str(parseObject(body), "product_id") != null) in.put("product_id", str(parseObject(body), "product_id"));
            // 29 is the length of "integrations/recommendations/", so what remains is the engine
            // name.
            return recommendations(path.substring(29), in);
        }
        if (path.equals("integrations/reviews")) return reviews(q);
        if (path.startsWith("hooks/")) return hook(path.substring(6), body);
        // Anything unmatched gets 404; no route above checks the request method.
        return fail(404, "Not found: " + method + " /" + path);
    }

    private boolean authorized(HttpExchange ex) {
        String id = ex.getRequestHeaders().getFirst("App-Id");
        // App-Id may be the app's own or any store's in the data, but the Api-Key must always be
        // the app's.
        return (appId().equals(id) || store(id) != null) && apiKey().equals(ex.getRequestHeaders().getFirst("Api-Key"));
    }

    /** The other app (more page's store picker) of that id in the data's stores, or null. */
    private Map<String, Object> store(String appId) {
        return Catalog.byKey(maps(data.get("stores")), "app_id", appId);
    }

    // ------------------------------------------------------------------ init / app details

    private Object[] init(HttpExchange ex, Map<String, String> q) {
        String code = q.get("code");
        Map<String, Object> preview = null;
        if (code != null && !code.isEmpty()) {
            // Codes are matched trimmed and in lower case, so " ABC12 " finds "abc12"; a code with
            // no entry fails with 400 before any mode check.
            preview = map(map(data.get("preview_codes")).get(code.trim().toLowerCase(Locale.ROOT)));
            if (preview == null) return fail(400, "No app found for the code " + code);
        } else if (!authorized(ex)) {
            return fail(401, "Invalid App-Id or Api-Key");
        }
        Map<String, Object> s = state();
        String mode = str(s, "mode");
        // The header goes through num with Long.MAX_VALUE as default, so a request without
        // Version-No never trips the minimum-version check below.
        long version = num(obj("v", ex.getRequestHeaders().getFirst("Version-No")), "v", Long.MAX_VALUE);
        // The order of checks decides which state wins: an expired trial answers 402 even when an
        // update is also due, and maintenance only shows once neither applies.
        if ("trial_expired".equals(mode)) {
            return answer(402, obj("error", 1, "status", 402, "message", str(s, "trial_message"), "error_msg", str(s, "trial_error_msg")));
        }
        if ("force_update".equals(mode) || version < num(s, "min_version_no", 0)) {
            return fail(426, str(s, "update_message"));
        }
        if ("maintenance".equals(mode)) {
            // Maintenance keeps HTTP 200 and signals only through error 1 in the body.
            return answer(200, obj("error", 1, "status", 200, "message", str(s, "maintenance_message")));
        }
        // putIfAbsent: init records a device once but never replaces a token that register-device
        // stored.
        if (q.get("mac_id") != null) devices.putIfAbsent(q.get("mac_id"), q.getOrDefault("device_token", ""));
        Map<String, Object> app = appDetails(preview, ex.getRequestHeaders().getFirst("App-Id"));
        // The details are a fresh copy, so translating them leaves data untouched.
        translate(app, ex.getRequestHeaders().getFirst("App-Language"));
        return ok("app", app);
    }

    /**
     * The details in the request's App-Language: an object's "translations" of that language
     * ({"fr": {"feature_name": "Accueil"}}) replace its keys; without one it keeps the data's.
     */
    private static void translate(Object node, String language) {
        // Items of a list are translated first; an object then merges its own translation before
        // its values, merged ones included, are walked.
        for (Object item : list(node)) translate(item, language);
        Map<String, Object> m = map(node);
        if (m == null) return;
        // "translations" is removed from every object whether or not it holds the language:
        // {"feature_name":"Home","translations":{"fr":{"feature_name":"Accueil"}}} gives "Accueil"
        // for fr and "Home" for de, both without the translations key.
        Map<String, Object> translated = map(m.remove("translations"));
        if (translated != null && map(translated.get(language)) != null) m.putAll(map(translated.get(language)));
        for (Object value : m.values()) translate(value, language);
    }

    /**
     * The "app" object: data file values (a picked store's over the app's) with layouts expanded
     * from the catalog.
     */
    Map<String, Object> appDetails(Map<String, Object> preview, String appId) {
        // The JSON round trip gives a deep copy, so the edits below never reach data.
        Map<String, Object> app = parseObject(toJson(app()));
        // A store chosen by App-Id overlays its keys on the app's, at top level only.
        if (store(appId) != null) app.putAll(parseObject(toJson(store(appId))));
        app.put("myshopify_domain", catalog.storefrontBase.replaceFirst("^https?://", ""));
        app.put("shop_domain", catalog.storefrontBase);
        app.put("storefront_access_token", str(catalog.shop(), "storefrontAccessToken"));
        app.put("is_preview_app", preview != null);
        if (catalog.shop().get("multipassSecret") != null) app.put("multipass_secret", str(catalog.shop(), "multipassSecret")); // a shop with Multipass on
        app.put("splash_path", catalog.imageUrl(app.get("splash_path")));
        app.put("logo_path", catalog.imageUrl(app.get("logo_path")));
        // A preview code's menu_type overrides both the app's and a store's.
        if (preview != null) app.put("menu_type", str(preview, "menu_type"));
        app.put("dependency_json", obj("ecomm", obj("platform", str(app, "platform"), "shop_domain", catalog.storefrontBase,
                "storefront_access_token", str(catalog.shop(), "storefrontAccessToken"), "currency", catalog.currency)));
        String base = baseUrl();
        for (Map<String, Object> i : maps(app.get("integrations"))) {
            Map<String, Object> d = map(i.get("details"));
            if (d != null && d.get("path") != null) {
                d.put("url", base + str(d, "path"));
                i.put("value", base + str(d, "path"));
            }
            // An integration without an enabled flag counts as on.
            if (!i.containsKey("enabled")) i.put("enabled", true);
        }
        // Each script hook gets a link on this server built from its path.
        for (Map<String, Object> h : maps(map(app.get("scripts")).get("hooks"))) h.put("link", base + str(h, "path"));
        for (Map<String, Object> f : maps(app.get("features"))) {
            Map<String, Object> e = map(f.get("elements_json"));
            // A feature naming a policy gets that policy's storefront page as webview_url and its
            // title, both from the catalog's shop.
            if (e != null && e.get("policy") != null) {
                Map<String, Object> policy = map(map(catalog.shop().get("policies")).get(str(e, "policy")));
                e.put("webview_url", catalog.storefrontBase + "/policies/" + str(policy, "handle"));
                e.put("title", str(policy, "title"));
            }
        }
        List<Map<String, Object>> layouts = new ArrayList<>();
        for (Map<String, Object> l : maps(app.get("home_layouts"))) layouts.add(expandLayout(l));
        app.put("home_layouts", layouts);
        // The same expanded list goes under both keys.
        app.put("layouts", layouts);
        return app;
    }

    private Map<String, Object> expandLayout(Map<String, Object> l) {
        Map<String, Object> out = new LinkedHashMap<>(l);
        // A layout naming a collection gets it as "category", which is null when the catalog has
        // no such handle.
        if (l.get("collection") != null) out.put("category", category(str(l, "collection"), str(l, "sort_order")));
        List<Map<String, Object>> banners = new ArrayList<>();
        for (Map<String, Object> b : maps(l.get("banners"))) {
            Map<String, Object> banner = new LinkedHashMap<>(b);
            banner.put("banner_url", catalog.imageUrl(b.get("banner_url")));
            banners.add(banner);
        }
        // Banners and children are only replaced when there are some; otherwise the copy keeps
        // whatever the layout held under those keys.
        if (!banners.isEmpty()) out.put("banners", banners);
        List<Map<String, Object>> children = new ArrayList<>();
        // Children are expanded the same way, to any depth.
        for (Map<String, Object> c : maps(l.get("children"))) children.add(expandLayout(c));
        if (!children.isEmpty()) out.put("children", children);
        return out;
    }

    private Map<String, Object> category(String handle, String sortOrder) {
        Map<String, Object> c = Catalog.byKey(catalog.collections, "handle", handle);
        if (c == null) return null;
        // A sort_order on the layout wins over the collection's own; product_count counts the
        // collection's products.
        return obj("category_id", str(c, "id"), "category_name", str(c, "title"), "handle", handle, "type", "collection",
                "image", catalog.imageUrl(c.get("_image")), "sort_order", sortOrder != null ? sortOrder : str(c, "_sortOrder"),
                "product_count", Catalog.productsOf(c).size());
    }

    // ------------------------------------------------------------------ page configs

    /**
     * A screen's config: as "integrations" the app details' integrations of its feature that are on,
     * as "config" the screen's settings of the details' page_configs (the cart's has_discount_coupon …).
     */
    @SuppressWarnings("unchecked")
    private Object[] pageConfig(String name) {
        List<Map<String, Object>> integrations = new ArrayList<>();
        // Built from the main app's details (no store, no preview), so store overlays never reach
        // page configs.
        for (Map<String, Object> i : maps(appDetails(null, null).get("integrations"))) {
            // String.valueOf turns a missing name into "null", which matches only a feature
            // literally named so.
            if (String.valueOf(name).equals(str(i, "feature")) && bool(i, "enabled", true)) integrations.add(i);
        }
        Map<String, Object> configs = (Map<String, Object>) appDetails(null, null).get("page_configs");
        Object config = configs == null ? null : configs.get(name);
        // Three shapes: no config and no integrations gives the bare success answer, no config
        // gives integrations alone, and a config gives both, even with an empty integrations list.
        return config == null ? (integrations.isEmpty() ? ok() : ok("integrations", integrations))
                : ok("integrations", integrations, "config", config);
    }

    // ------------------------------------------------------------------ notifications

    private Object[] notifications(Map<String, String> q) {
        List<Map<String, Object>> all = maps(data.get("notifications"));
        // limit is clamped to 1..50, default 10.
        int limit = (int) Math.max(1, Math.min(50, num(obj("l", q.get("limit")), "l", 10)));
        // last_id is read first, cursor only as fallback.
        String last = q.getOrDefault("last_id", q.get("cursor"));
        int start = 0;
        // Paging starts just after the item whose id equals last_id; an unknown id starts at the
        // beginning.
        for (int i = 0; last != null && !last.isEmpty() && i < all.size(); i++) if (last.equals(str(all.get(i), "id"))) start = i + 1;
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < all.size() && page.size() < limit; i++) {
            // Each item is copied, so the keys added below do not touch data.
            Map<String, Object> n = new LinkedHashMap<>(all.get(i));
            n.put("notification_id", n.get("id"));
            if (n.get("image_url") != null) n.put("image_url", catalog.imageUrl(n.get("image_url")));
            // External webview values are relative paths, made absolute on the storefront.
            if ("external_webview".equals(n.get("type"))) n.put("value", catalog.storefrontBase + "/" + n.get("value"));
            page.add(n);
        }
        // E.g. 12 notifications with last_id at index 9: start is 10, the page holds 2, and 12 <
        // 12 is false, so has_next is false and next_cursor null.
        boolean more = start + page.size() < all.size();
        // unread_count is the whole list's size, however far paging has gone.
        return ok("notifications", page, "has_next", more, "next_cursor", more ? page.get(page.size() - 1).get("id") : null,
                "unread_count", all.size());
    }

    // ------------------------------------------------------------------ scripts

    private Object[] script(String name, Map<String, String> q, String body) {
        // Body as JSON or form, then the query parameters laid over it, so a query value wins.
        Map<String, Object> in = body.trim().startsWith("{") ? parseObject(body) : new LinkedHashMap<>(params(body));
        in.putAll(q);
        // Recorded before dispatch, so unknown scripts are recorded too.
        scriptCalls.add(obj("script", name, "input", in));
        switch (name) {
            case "customer-search": {
                Map<String, Object> c = catalog.customerByEmail(str(in, "email"));
                // Email is tried first, phone only when no customer has that email.
                if (c == null && in.get("phone") != null) c = Catalog.byKey(catalog.customers, "phone", str(in, "phone"));
                return c == null ? ok("found", false, "customer", null) : ok("found", true, "customer", customerJson(c));
            }
            case "customer-update": {
                Map<String, Object> c = catalog.customerByEmail(str(in, "email"));
                if (c == null) return fail(404, "Customer not found");
                if (in.get("tags") != null) {
                    List<Object> tags = new ArrayList<>(list(c.get("tags")));
                    // Tags come as a list or a comma string; existing ["vip"] with "vip, new"
                    // gives ["vip","new"]: trimmed, blanks and repeats skipped, new ones appended.
                    for (String t : String.valueOf(in.get("tags") instanceof List ? String.join(",", toStrings(in.get("tags"))) : in.get("tags")).split(",")) {
                        if (!t.trim().isEmpty() && !tags.contains(t.trim())) tags.add(t.trim());
                    }
                    c.put("tags", tags);
                }
                // The catalog customer is changed in place, so later lookups see the new phone and
                // tags.
                if (in.get("phone") != null) c.put("phone", str(in, "phone"));
                return ok("customer", customerJson(c));
            }
            case "referral":
                // Echoes the merged input back.
                return ok("referral", in);
            case "read-discount": {
                // "code" wins over "discount_code".
                String code = str(in, "code") != null ? str(in, "code") : str(in, "discount_code");
                Map<String, Object> d = Catalog.byKey(maps(catalog.data.get("discountCodes")), "code", code);
                if (d == null) return fail(404, CheckoutBook.DISCOUNT_NOT_FOUND);
                return ok("discount", obj("code", str(d, "code"), "type", str(d, "type"), "value", str(d, "value"),
                        "title", str(d, "title"), "minimum_subtotal", str(d, "minimumSubtotal")));
            }
            case "deeplink":
                return ok("store", q.get("store"), "link", catalog.storefrontBase);
            default:
                return fail(404, "Unknown script " + name);
        }
    }

    private static List<String> toStrings(Object o) {
        List<String> out = new ArrayList<>();
        for (Object x : list(o)) out.add(String.valueOf(x));
        return out;
    }

    private Map<String, Object> customerJson(Map<String, Object> c) {
        // The catalog's camelCase fields go out in snake_case; orders_count counts the customer's
        // orders.
        return obj("id", str(c, "id"), "email", str(c, "email"), "first_name", str(c, "firstName"), "last_name", str(c, "lastName"),
                "phone", str(c, "phone"), "tags", c.get("tags"), "orders_count", Catalog.orders(c).size());
    }

    // ------------------------------------------------------------------ integrations

    /** A product as the integrations answer it. */
    Map<String, Object> productJson(Map<String, Object> p) {
        List<Map<String, Object>> variants = new ArrayList<>();
        for (Map<String, Object> v : Catalog.variantsOf(p)) {
            // Prices go out as plain strings without exponent; a variant is available while its
            // stock is above 0.
            variants.add(obj("id", str(v, "id"), "title", str(v, "title"), "price", Catalog.price(v).toPlainString(),
                    "compare_at_price", v.get("_compare") == null ? null : v.get("_compare").toString(), "available", Catalog.stock(v) > 0));
        }
        List<Map<String, Object>> images = maps(p.get("_images"));
        // The product's compare-at price is its first variant's.
        Object compare = Catalog.variantsOf(p).get(0).get("_compare");
        return obj("id", str(p, "id"), "handle", str(p, "handle"), "title", str(p, "title"), "vendor", str(p, "vendor"),
                "product_type", str(p, "productType"), "tags", p.get("tags"), "price", Catalog.minPrice(p).toPlainString(),
                "compare_at_price", compare == null ? null : compare.toString(), "available", Catalog.available(p),
                "image", images.isEmpty() ? null : catalog.imageUrl(images.get(0).get("_path")), "variants", variants,
                "url", catalog.storefrontBase + "/products/" + str(p, "handle"));
    }

    private Object[] search(String engine, Map<String, String> q) {
        // "q" first, then "query", else "" is what Catalog.matches gets.
        String text = q.getOrDefault("q", q.getOrDefault("query", ""));
        // page is at least 1 (default 1); limit is clamped to 1..50 (default 10).
        int page = (int) Math.max(1, num(obj("p", q.get("page")), "p", 1));
        int limit = (int) Math.max(1, Math.min(50, num(obj("l", q.get("limit")), "l", 10)));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> p : catalog.products) {
            if (!Catalog.matches(p, text)) continue;
            if (q.get("product_type") != null && !q.get("product_type").equalsIgnoreCase(str(p, "productType"))) continue;
            if (q.get("vendor") != null && !q.get("vendor").equalsIgnoreCase(str(p, "vendor"))) continue;
            // A price filter keeps a product whose variant range overlaps it: price_min is tested
            // against the highest variant price, price_max against the lowest.
            if (q.get("price_min") != null && Catalog.maxPrice(p).doubleValue() < Double.parseDouble(q.get("price_min"))) continue;
            if (q.get("price_max") != null && Catalog.minPrice(p).doubleValue() > Double.parseDouble(q.get("price_max"))) continue;
            // Only show_out_of_stock=0 drops unavailable products; any other value, or none, keeps
            // them.
            if ("0".equals(q.get("show_out_of_stock")) && !Catalog.available(p)) continue;
            hits.add(p);
        }
        String sort = q.getOrDefault("sort", "RELEVANCE").toUpperCase(Locale.ROOT);
        // "price_desc" becomes key "PRICE" sorted in reverse; an "_ASC" suffix is dropped the same
        // way and sorts forward.
        boolean desc = sort.endsWith("_DESC");
        Catalog.sort(hits, sort.replace("_DESC", "").replace("_ASC", ""), desc);
        List<Map<String, Object>> out = new ArrayList<>();
        // E.g. page 2, limit 10, 25 hits: indices 10..19 go out, and has_next is 20 < 25, true.
        for (int i = (page - 1) * limit; i < hits.size() && out.size() < limit; i++) out.add(productJson(hits.get(i)));
        List<String> suggestions = new ArrayList<>();
        // Suggestions are the first five titles of all sorted hits, not just of this page.
        for (Map<String, Object> p : hits) if (suggestions.size() < 5) suggestions.add(str(p, "title"));
        return ok("engine", engine, "query", text, "page", page, "limit", limit, "total", hits.size(),
                "has_next", page * limit < hits.size(), "products", out, "suggestions", suggestions);
    }

    private Object[] recommendations(String engine, Map<String, String> q) {
        List<Map<String, Object>> seeds = new ArrayList<>();
        // product_ids (a comma list) wins over product_id; each id is tried as an id, then as a
        // handle, and unknown ones are skipped.
        for (String id : q.getOrDefault("product_ids", q.getOrDefault("product_id", "")).split(",")) {
            Map<String, Object> p = id.isEmpty() ? null : catalog.product(id);
            if (p == null && !id.isEmpty()) p = Catalog.byKey(catalog.products, "handle", id);
            if (p != null) seeds.add(p);
        }
        // limit is clamped to 1..20, default 4.
        int limit = (int) Math.max(1, Math.min(20, num(obj("l", q.get("limit")), "l", 4)));
        List<Map<String, Object>> picked = new ArrayList<>();
        // Without a seed, all products sorted as best sellers are offered.
        if (seeds.isEmpty()) {
            picked.addAll(catalog.products);
            Catalog.sort(picked, "BEST_SELLING", false);
        } else {
            for (Map<String, Object> seed : seeds) {
                for (Map<String, Object> p : StorefrontServer.recommendations(catalog, seed, 20)) {
                    // Each seed contributes up to 20 related products; repeats and the seeds
                    // themselves are left out, in order of first appearance.
                    if (!picked.contains(p) && !seeds.contains(p)) picked.add(p);
                }
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        // Unavailable products are skipped before counting, so up to limit available ones go out.
        for (Map<String, Object> p : picked) if (out.size() < limit && Catalog.available(p)) out.add(productJson(p));
        return ok("engine", engine, "type", q.getOrDefault("type", "Related"), "title", "You may also like", "products", out);
    }

    private Object[] reviews(Map<String, String> q) {
        String id = q.getOrDefault("product_id", "");
        // The id may also be a handle.
        Map<String, Object> p = catalog.product(id);
        if (p == null) p = Catalog.byKey(catalog.products, "handle", id);
        if (p == null) return fail(404, "Product not found");
        List<Map<String, Object>> reviews = maps(p.get("_reviews"));
        double sum = 0;
        for (Map<String, Object> r : reviews) sum += num(r, "rating", 0);
        // Rounded to one decimal: ratings 5, 4 and 4 give 13/3 = 4.33, times 10 rounds to 43, so
        // 4.3; no reviews gives 0.
        double avg = reviews.isEmpty() ? 0 : Math.round(sum / reviews.size() * 10) / 10.0;
        return ok("product_id", str(p, "id"), "average_rating", avg, "count", reviews.size(), "reviews", reviews);
    }

    private Object[] hook(String event, String body) {
        // A non-JSON body counts as empty input.
        Map<String, Object> in = body.trim().startsWith("{") ? parseObject(body) : new LinkedHashMap<>();
        scriptCalls.add(obj("script", "hooks/" + event, "input", in));
        Map<String, Object> customer = map(in.get("customer"));
        // customer.email is preferred over a top-level email.
        String email = customer != null ? str(customer, "email") : str(in, "email");
        List<Object> actions = new ArrayList<>();
        for (Map<String, Object> rule : maps(data.get("hook_rules"))) {
            if (!event.equals(str(rule, "event"))) continue;
            String suffix = str(rule, "when_email_ends_with");
            // A rule with when_email_ends_with applies only to a request carrying an email whose
            // lower-cased form ends with that suffix; every matching rule adds its actions.
            if (suffix != null && (email == null || !email.toLowerCase(Locale.ROOT).endsWith(suffix))) continue;
            for (Map<String, Object> a : maps(rule.get("actions"))) {
                Map<String, Object> action = new LinkedHashMap<>(a);
                // A relative open_in_app becomes an absolute storefront URL; values starting with
                // "http" stay as they are.
                if (action.get("open_in_app") != null && !str(action, "open_in_app").startsWith("http")) {
                    action.put("open_in_app", catalog.storefrontBase + "/" + str(action, "open_in_app"));
                }
                actions.add(action);
            }
        }
        return ok("event", event, "actions", actions);
    }
}
