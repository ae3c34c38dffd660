// Stand-in for com.shopify.buy3.Storefront of Shopify's Mobile Buy SDK (buy3), which no registry
// serves. buy3 generates one class per Storefront API type with fluent query builders; this
// stand-in keeps only the members the app and its SDK call: the input objects (with toJson() for
// the "variables" that GraphClient posts), the Customer answer object (fromJson), the order status
// enums, and CheckoutQueryDefinition, which here writes a GraphQL selection set as text.
package com.shopify.buy3;

import com.shopify.graphql.support.ID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Storefront {

    private Storefront() {
    }

    // ---------------------------------------------------------------- query definitions

    /** Writes the fields to select on a Checkout into the given builder. */
    public interface CheckoutQueryDefinition {
        void define(CheckoutQuery query);
    }

    /** Collects a GraphQL selection set (the text between the braces). */
    public static final class CheckoutQuery {
        private final StringBuilder fields = new StringBuilder();

        /**
         * Takes raw GraphQL selection text and appends it without any check, one selection per
         * line; buy3's generated CheckoutQuery has no such method and instead offers one typed
         * method per Checkout field.
         */
        public CheckoutQuery add(String selection) {
            if (fields.length() > 0) fields.append('\n');
            fields.append(selection);
            return this;
        }

        @Override
        public String toString() {
            return fields.toString();
        }
    }

    /** The selection set a definition writes, e.g. for "checkout { ... }". */
    public static String selectionOf(CheckoutQueryDefinition definition) {
        CheckoutQuery query = new CheckoutQuery();
        definition.define(query);
        return query.toString();
    }

    // ---------------------------------------------------------------- input objects

    /** A metafield to read, by namespace and key (Storefront input HasMetafieldsIdentifier). */
    public static class HasMetafieldsIdentifier {
        private String namespace;
        private String key;

        public HasMetafieldsIdentifier(String namespace, String key) {
            this.namespace = namespace;
            this.key = key;
        }

        public String getNamespace() {
            return namespace;
        }

        public HasMetafieldsIdentifier setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public String getKey() {
            return key;
        }

        public HasMetafieldsIdentifier setKey(String key) {
            this.key = key;
            return this;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            put(json, "namespace", namespace);
            put(json, "key", key);
            return json;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof HasMetafieldsIdentifier)) return false;
            HasMetafieldsIdentifier that = (HasMetafieldsIdentifier) o;
            return java.util.Objects.equals(namespace, that.namespace) && java.util.Objects.equals(key, that.key);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(namespace, key);
        }

        @Override
        public String toString() {
            return namespace + "." + key;
        }
    }

    /** One product filter of a collection's products (Storefront input ProductFilter). */
    public static class ProductFilter {
        private final JSONObject json = new JSONObject();

        public ProductFilter setAvailable(Boolean available) {
            put(json, "available", available);
            return this;
        }

        public ProductFilter setTag(String tag) {
            put(json, "tag", tag);
            return this;
        }

        public ProductFilter setProductType(String productType) {
            put(json, "productType", productType);
            return this;
        }

        public ProductFilter setProductVendor(String productVendor) {
            put(json, "productVendor", productVendor);
            return this;
        }

        /** Price range; either end may be null. */
        public ProductFilter setPrice(Double min, Double max) {
            JSONObject range = new JSONObject();
            put(range, "min", min);
            put(range, "max", max);
            put(json, "price", range);
            return this;
        }

        public ProductFilter setVariantOption(String name, String value) {
            JSONObject option = new JSONObject();
            put(option, "name", name);
            put(option, "value", value);
            put(json, "variantOption", option);
            return this;
        }

        public ProductFilter setProductMetafield(String namespace, String key, String value) {
            JSONObject metafield = new JSONObject();
            put(metafield, "namespace", namespace);
            put(metafield, "key", key);
            put(metafield, "value", value);
            put(json, "productMetafield", metafield);
            return this;
        }

        public JSONObject toJson() {
            return json;
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }

    /** The customer fields to change (Storefront input CustomerUpdateInput). */
    public static class CustomerUpdateInput {
        private final JSONObject json = new JSONObject();

        public CustomerUpdateInput setEmail(String email) {
            put(json, "email", email);
            return this;
        }

        public CustomerUpdateInput setFirstName(String firstName) {
            put(json, "firstName", firstName);
            return this;
        }

        public CustomerUpdateInput setLastName(String lastName) {
            put(json, "lastName", lastName);
            return this;
        }

        public CustomerUpdateInput setPhone(String phone) {
            put(json, "phone", phone);
            return this;
        }

        public CustomerUpdateInput setPassword(String password) {
            put(json, "password", password);
            return this;
        }

        public JSONObject toJson() {
            return json;
        }
    }

    /** A postal address (Storefront input MailingAddressInput); setters chain. */
    public static class MailingAddressInput {
        private final JSONObject json = new JSONObject();

        public MailingAddressInput setAddress1(String value) {
            put(json, "address1", value);
            return this;
        }

        public MailingAddressInput setAddress2(String value) {
            put(json, "address2", value);
            return this;
        }

        public MailingAddressInput setCity(String value) {
            put(json, "city", value);
            return this;
        }

        public MailingAddressInput setCompany(String value) {
            put(json, "company", value);
            return this;
        }

        public MailingAddressInput setCountry(String value) {
            put(json, "country", value);
            return this;
        }

        public MailingAddressInput setFirstName(String value) {
            put(json, "firstName", value);
            return this;
        }

        public MailingAddressInput setLastName(String value) {
            put(json, "lastName", value);
            return this;
        }

        public MailingAddressInput setPhone(String value) {
            put(json, "phone", value);
            return this;
        }

        public MailingAddressInput setProvince(String value) {
            put(json, "province", value);
            return this;
        }

        public MailingAddressInput setZip(String value) {
            put(json, "zip", value);
            return this;
        }

        public JSONObject toJson() {
            return json;
        }
    }

    // ---------------------------------------------------------------- answer objects

    /** A customer account as the Storefront API returns it. */
    public static class Customer {
        private ID id;
        private String email;
        private String firstName;
        private String lastName;
        private String displayName;
        private String phone;
        private JSONArray tags;

        /** Reads the fields of a "customer" object; absent or null fields stay null. */
        public static Customer fromJson(JSONObject json) {
            if (json == null) return null;
            Customer customer = new Customer();
            String id = optString(json, "id");
            customer.id = id == null ? null : new ID(id);
            customer.email = optString(json, "email");
            customer.firstName = optString(json, "firstName");
            customer.lastName = optString(json, "lastName");
            customer.displayName = optString(json, "displayName");
            customer.phone = optString(json, "phone");
            customer.tags = json.optJSONArray("tags");
            return customer;
        }

        public ID getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getPhone() {
            return phone;
        }

        public JSONArray getTags() {
            return tags;
        }
    }

    /** Storefront enum OrderFulfillmentStatus. */
    public enum OrderFulfillmentStatus {
        FULFILLED,
        IN_PROGRESS,
        ON_HOLD,
        OPEN,
        PARTIALLY_FULFILLED,
        PENDING_FULFILLMENT,
        RESTOCKED,
        SCHEDULED,
        UNFULFILLED,
        UNKNOWN_VALUE;

        public static OrderFulfillmentStatus fromGraphQl(String value) {
            if (value == null) return null;
            for (OrderFulfillmentStatus status : values()) {
                if (status.name().equals(value)) return status;
            }
            return UNKNOWN_VALUE;
        }
    }

    /** Storefront enum OrderFinancialStatus. */
    public enum OrderFinancialStatus {
        AUTHORIZED,
        PAID,
        PARTIALLY_PAID,
        PARTIALLY_REFUNDED,
        PENDING,
        REFUNDED,
        VOIDED,
        UNKNOWN_VALUE;

        public static OrderFinancialStatus fromGraphQl(String value) {
            if (value == null) return null;
            for (OrderFinancialStatus status : values()) {
                if (status.name().equals(value)) return status;
            }
            return UNKNOWN_VALUE;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(name + ": " + e.getMessage(), e);
        }
    }

    private static String optString(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name, null);
    }
}
