/*
 * Models a checkout as one Serializable object, built by a single constructor. The constructor
 * passes the id, web URL, currency, shipping rates and the three prices through Preconditions and
 * requires a non-empty line item list. The order, shipping address, gift cards, discounts, custom
 * attributes and note are stored without checks and may be null. The nested types describe the
 * shipping address, the placed order, discount allocations and applications, the set of shipping
 * rates, applied gift cards and a single rate. ShippingRate defines value equality, so rates can
 * be compared or used as hash keys.
 */
package ecommerce.plobalapps.shopify.buy3.model;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.util.Preconditions;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * Checkout model.
 */
@SuppressWarnings({"WeakerAccess", "unused", "JavadocReference", "BooleanParameter", "ClassWithTooManyConstructors", "FieldCanBeLocal"})
public final class Checkout implements Serializable {
    public final String id;
    public final boolean ready;
    public final String webUrl;
    public final String currency;

    public final boolean requiresShipping;
    public final List<LineItem> lineItems;
    // Unlike most fields, this one is not final and can be replaced after construction, but the
    // constructor requires it to be non-null.
    public ShippingRates shippingRates;
    // Holds a single rate and may be null, unlike shippingRates, which must be present.
    public final ShippingRate shippingLine;

    public final BigDecimal taxPrice;
    public final BigDecimal subtotalPrice;
    public final BigDecimal totalPrice;
    public final boolean isTaxesIncluded;
    // Held as a String rather than a BigDecimal, and stored unchecked.
    public final String paymentDue;

    public final OrderInfo order;
    public final ShippingAddress shippingAddress;
    // Not final; the constructor stores whatever list it is given, including null.
    public List<AppliedGiftCard> appliedGiftCards;
    public List<DiscountAllocation> discountAllocationShipping;

    public final HashMap<String, String> customAttributes;
    public final String note;
    // The constructor never assigns this field, so it stays null until code sets it.
    public List<DiscountApplication> discountApplications;


    public Checkout(String id,
                    boolean ready,
                    String webUrl,
                    String currency,
                    boolean requiresShipping, List<LineItem> lineItems,
                    ShippingRates shippingRates,
                    ShippingRate shippingLine,
                    BigDecimal taxPrice,
                    BigDecimal subtotalPrice,
                    BigDecimal totalPrice,
                    boolean isTaxesIncluded,
                    String paymentDue,
                    OrderInfo order,
                    ShippingAddress shippingAddress,
                    List<AppliedGiftCard> appliedGiftCards,
                    List<DiscountAllocation> discountAllocationShipping,
                    HashMap<String, String> customAttributes, String note) {
        // Each required value goes through Preconditions, and the value it returns is what gets
        // stored. The message names the missing field.
        this.id = Preconditions.checkNotNull(id, "id == null");
        this.ready = ready;
        this.webUrl = Preconditions.checkNotNull(webUrl, "webUrl == null");
        this.currency = Preconditions.checkNotNull(currency, "currency == null");
        this.requiresShipping = requiresShipping;
        // A checkout with no line items is refused here, so lineItems is always non-empty in a
        // built object.
        this.lineItems = Preconditions.checkNotEmpty(lineItems, "lineItems can't be empty");
        this.shippingRates = Preconditions.checkNotNull(shippingRates, "shippingRates == null");
        this.shippingLine = shippingLine;
        this.taxPrice = Preconditions.checkNotNull(taxPrice, "taxPrice == null");
        this.subtotalPrice = Preconditions.checkNotNull(subtotalPrice, "subtotalPrice == null");
        this.totalPrice = Preconditions.checkNotNull(totalPrice, "totalPrice == null");
        this.isTaxesIncluded = isTaxesIncluded;
        this.paymentDue = paymentDue;
        this.order = order;
        this.shippingAddress = shippingAddress;
        this.appliedGiftCards = appliedGiftCards;
        this.discountAllocationShipping = discountAllocationShipping;
        this.customAttributes = customAttributes;
        this.note = note;
    }

    @Override
    public String toString() {
        // Prints only a subset of the fields. ready, isTaxesIncluded, paymentDue, order,
        // shippingAddress, gift cards, custom attributes and discount applications are omitted.
        return "Checkout{" +
                "id='" + id + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", currency='" + currency + '\'' +
                ", requiresShipping=" + requiresShipping +
                ", lineItems=" + lineItems +
                ", shippingRates=" + shippingRates +
                ", shippingLine=" + shippingLine +
                ", taxPrice=" + taxPrice +
                ", note=" + note +
                ", subtotalPrice=" + subtotalPrice +
                ", totalPrice=" + totalPrice +
                ", discountAllocationShipping=" + discountAllocationShipping +
                '}';

    }

    @SuppressWarnings("PublicInnerClass")
    public static final class ShippingAddress implements Serializable {
        public final String id;

        public final String address1;
        public final String address2;
        public final String city;
        public final String company;
        public final String country;

        public final String firstName;
        public final String lastName;
        public final String phone;
        public final String province;
        public final String zip;

        public String getAddress1() {
            return address1;
        }

        public String getAddress2() {
            return address2;
        }

        public String getCity() {
            return city;
        }

        public String getCompany() {
            return company;
        }

        public String getCountry() {
            return country;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPhone() {
            return phone;
        }

        public String getProvince() {
            return province;
        }

        public String getZip() {
            return zip;
        }

        public ShippingAddress(String id,
                               String address1,
                               String address2,
                               String city,
                               String company,
                               String country,
                               String firstName,
                               String lastName,
                               String phone,
                               String province,
                               String zip
        ) {
            this.id = id;
            this.address1 = address1;
            this.address2 = address2;
            this.city = city;
            this.company = company;
            this.country = country;
            this.firstName = firstName;
            this.lastName = lastName;
            this.phone = phone;
            this.province = province;
            this.zip = zip;
        }

    }

    @SuppressWarnings("PublicInnerClass")
    public static final class OrderInfo implements Serializable {
        public final com.shopify.graphql.support.ID id;
        public final org.joda.time.DateTime processedAt;
        public final String name;
        public final Integer orderNumber;
        public final Storefront.OrderFulfillmentStatus fulfillmentStatus;
        public final Storefront.OrderFinancialStatus financialStatus;

        public OrderInfo(com.shopify.graphql.support.ID id, Integer orderNumber, org.joda.time.DateTime processedAt, String name, Storefront.OrderFulfillmentStatus fulfillmentStatus, Storefront.OrderFinancialStatus financialStatus) {
            this.id = id;
            this.orderNumber = orderNumber;
            this.processedAt = processedAt;
            this.name = name;
            this.fulfillmentStatus = fulfillmentStatus;
            this.financialStatus = financialStatus;
        }
    }

    @SuppressWarnings("PublicInnerClass")
    public static final class DiscountAllocation implements Serializable {

        public final String amount;
        public final String currencyCode;
        public List<DiscountApplication> applications;
        public final String allocationMethod;

        public DiscountAllocation(String amount, String currencyCode, List<DiscountApplication> applications, String allocationMethod) {
            this.amount = Preconditions.checkNotNull(amount, "amount == null");
            this.currencyCode = Preconditions.checkNotNull(currencyCode, "currencyCode == null");
            this.applications = applications;
            this.allocationMethod = allocationMethod;
        }
    }

    @SuppressWarnings("PublicInnerClass")
    public static final class DiscountApplication implements Serializable {
        public final String code;
        // The title of an automatic discount (null for a code), shown as a line item's offer message.
        public String title;
        public DiscountApplication(String code) {
            this.code = code;

        }
    }

    @SuppressWarnings("PublicInnerClass")
    public static final class ShippingRates implements Serializable {
        public final boolean ready;

        public final List<ShippingRate> shippingRates;

        public ShippingRates(boolean ready, List<ShippingRate> shippingRates) {
            this.ready = ready;
            this.shippingRates = Preconditions.checkNotNull(shippingRates, "shippingRates == null");
        }

        @Override
        public String toString() {
            return "ShippingRates{" +
                    "ready=" + ready +
                    ", shippingRates=" + shippingRates +
                    '}';
        }
    }

    @SuppressWarnings("PublicInnerClass")
    public static final class AppliedGiftCard implements Serializable {
        public final String id;
        public final String lastCharacters;
        public final BigDecimal amount;
        public final BigDecimal presentmentAmount;

        public AppliedGiftCard(String id, String lastCharacters, BigDecimal amount, BigDecimal presentmentAmount) {
            this.id = id;
            this.lastCharacters = lastCharacters;
            this.amount = amount;
            this.presentmentAmount = presentmentAmount;
        }
    }

    @SuppressWarnings("PublicInnerClass")
    public static final class ShippingRate implements Serializable {
        public final String handle;
        public final BigDecimal price;
        public final String title;

        public ShippingRate(String handle, BigDecimal price, String title) {
            this.handle = Preconditions.checkNotNull(handle, "handle == null");
            this.price = Preconditions.checkNotNull(price, "price == null");
            this.title = Preconditions.checkNotNull(title, "title == null");
        }

        @Override
        public String toString() {
            return "ShippingRate{" +
                    "handle='" + handle + '\'' +
                    ", price=" + price +
                    ", title='" + title + '\'' +
                    '}';
        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The instanceof test also returns false for null.
            if (!(o instanceof ShippingRate)) return false;

            ShippingRate that = (ShippingRate) o;

            if (!handle.equals(that.handle)) return false;
            // BigDecimal.equals also compares scale. A price of 5.0 does not equal 5.00, so two
            // rates differing only in price scale are unequal.
            if (!price.equals(that.price)) return false;
            return title.equals(that.title);
        }

        @Override
        public int hashCode() {
            // Combines the same three fields that equals compares, using multiplier 31, so equal
            // rates always hash alike.
            int result = handle.hashCode();
            result = 31 * result + price.hashCode();
            result = 31 * result + title.hashCode();
            return result;
        }
    }
}
