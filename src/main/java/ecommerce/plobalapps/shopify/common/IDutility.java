package ecommerce.plobalapps.shopify.common;

/** Storefront global ids ("gid://shopify/Product/123") and the plain numeric ids the app keeps. */
public final class IDutility {

    private IDutility() {
    }

    /** The id as a global id under the prefix (e.g. "gid://shopify/ProductVariant/"); kept if it is one. */
    public static String getEndPointwithID(String prefix, String id) {
        if (id == null) return null;
        String text = id.trim();
        if (text.startsWith("gid://")) return text;
        return prefix + text;
    }

    /** The last part of a global id ("gid://shopify/Product/123?x=1" gives "123"); other ids as they are. */
    public static String plainId(String id) {
        if (id == null) return "";
        String text = id.trim();
        if (!text.startsWith("gid://")) return text;
        int query = text.indexOf('?');
        if (query >= 0) text = text.substring(0, query);
        return text.substring(text.lastIndexOf('/') + 1);
    }
}
