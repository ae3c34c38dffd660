// Stand-in for Klevu's search API, the outside search service the app's "klevu" search
// integration queries (KlevuSearchRequest: GET <url>?ticket=&term=&paginationStartsFrom=&noOfResults=).
// AppServer serves it at the integration's URL (integrations/search/klevu). It searches the shared
// Catalog: the products matching the term (Catalog.matches), a page of them as "result" (each
// product's title as Klevu's "name") with "meta".totalResultsFound, as "suggestions" the titles,
// product types and tags of the matches that hold the term, and as "categories" the collections
// holding matches, most matches first.
package com.zalvevik.app713744883.stubserver;

import static com.zalvevik.app713744883.stubserver.StubFiles.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

final class KlevuSearch {

    private static final int MAX_SUGGESTIONS = 5;

    private KlevuSearch() {
    }

    /** The answer to one query; null without a ticket (the API key the integration sends). */
    static Map<String, Object> search(Catalog catalog, Map<String, String> q, Function<Map<String, Object>, Map<String, Object>> productJson) {
        String ticket = q.get("ticket");
        if (ticket == null || ticket.isEmpty()) return null;
        String term = q.getOrDefault("term", "").trim();
        int from = (int) Math.max(0, num(obj("f", q.get("paginationStartsFrom")), "f", 0));
        int size = (int) Math.max(1, Math.min(100, num(obj("n", q.get("noOfResults")), "n", 20)));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> p : catalog.products) if (!term.isEmpty() && Catalog.matches(p, term)) hits.add(p);
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = from; i < hits.size() && result.size() < size; i++) {
            Map<String, Object> item = productJson.apply(hits.get(i));
            item.put("name", item.remove("title"));
            result.add(item);
        }
        String lower = term.toLowerCase(Locale.ROOT);
        Map<String, String> suggestions = new LinkedHashMap<>();
        for (Map<String, Object> p : hits) {
            List<Object> texts = new ArrayList<>(Arrays.asList(str(p, "title"), str(p, "productType")));
            texts.addAll(list(p.get("tags")));
            for (Object text : texts) {
                String s = String.valueOf(text);
                if (suggestions.size() < MAX_SUGGESTIONS && s.toLowerCase(Locale.ROOT).contains(lower)) suggestions.putIfAbsent(s.toLowerCase(Locale.ROOT), s);
            }
        }
        List<Map<String, Object>> held = new ArrayList<>();
        for (Map<String, Object> c : catalog.collections) {
            long count = Catalog.productsOf(c).stream().filter(hits::contains).count();
            if (count > 0) held.add(obj("id", str(c, "id"), "name", str(c, "title"), "handle", str(c, "handle"), "_count", count));
        }
        held.sort((a, b) -> Long.compare((Long) b.get("_count"), (Long) a.get("_count")));
        for (Map<String, Object> c : held) c.remove("_count");
        return obj("meta", obj("totalResultsFound", hits.size(), "paginationStartsFrom", from, "noOfResults", size, "typeOfQuery", "WILDCARD_AND"),
                "result", result, "suggestions", new ArrayList<>(suggestions.values()), "categories", held);
    }
}
