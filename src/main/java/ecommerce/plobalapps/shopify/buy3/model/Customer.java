/*
 * Holds the signed-in customer and two nested types: Token, an access token with its expiry, and
 * Order, one past order that can be written to and rebuilt from an Android Parcel. The customer
 * keeps the token twice, as the Token object and as the accessToken text. The constructor and
 * setToken both derive the text from the token, so assigning the token field directly leaves the
 * two out of step. Order writes its fields in one fixed sequence, and its Parcel constructor must
 * read them back in that same sequence.
 */
package ecommerce.plobalapps.shopify.buy3.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import privaza.android.baselib.model.AddressModel;

/**
 * The signed-in customer as the app keeps it ({@code SDKUtility.getCustomer()}): Storefront
 * customer id, access token, names, email, addresses and tags. Fields are public and writable.
 */
public class Customer {
    public String id;
    public Token token;
    /** The Storefront customer access token; the same value as {@code token.accessToken}. */
    public String accessToken;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public AddressModel defaultAddress;
    /** The address chosen for the current checkout. */
    public AddressModel address;
    public List<String> tags;
    /** Kept only while a login or password change is in progress. */
    public String password;

    public Customer(String id, Token token, String firstName, String lastName, String email,
                    String phone, AddressModel defaultAddress, AddressModel address, List<String> tags) {
        this.id = id;
        this.token = token;
        // A null token gives a null accessToken instead of throwing.
        this.accessToken = token == null ? null : token.accessToken;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.defaultAddress = defaultAddress;
        this.address = address;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public AddressModel getAddress() {
        return address;
    }

    /** Sets the token and the accessToken field together. */
    public void setToken(Token token) {
        this.token = token;
        // Passing null clears both the token and its text, so no stale access token survives.
        this.accessToken = token == null ? null : token.accessToken;
    }

    /** A Storefront customer access token and when it expires. */
    public static class Token {
        public final String accessToken;
        /**
         * May be null. CustomerUpdateRequest builds a Token with no expiry after a password
         * change.
         */
        public final Date expiresAt;

        public Token(String accessToken, Date expiresAt) {
            this.accessToken = accessToken;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * One order of the customer (Storefront Order). Statuses are the enum names as text.
     * Parcelable: screens hand an order to the order details screen in an Intent.
     */
    public static class Order implements Parcelable {
        public String id;
        public String name;
        /**
         * A primitive, so "no number" cannot be told apart from 0. OrderRepository's mapping
         * yields 0 when the key is missing.
         */
        public int orderNumber;
        public Date processedAt;
        public String currencyCode;
        public BigDecimal totalPrice;
        /**
         * Kept as enum names in text form rather than enum values, so they cross the Parcel as
         * plain strings; null when the status is unknown.
         */
        public String financialStatus;
        public String fulfillmentStatus;
        public List<LineItem> lineItems;
        public String statusUrl;
        public String customerUrl;

        public Order(String id, String name, int orderNumber, Date processedAt, String currencyCode,
                     BigDecimal totalPrice, String financialStatus, String fulfillmentStatus,
                     List<LineItem> lineItems, String statusUrl, String customerUrl) {
            this.id = id;
            this.name = name;
            this.orderNumber = orderNumber;
            this.processedAt = processedAt;
            this.currencyCode = currencyCode;
            this.totalPrice = totalPrice;
            this.financialStatus = financialStatus;
            this.fulfillmentStatus = fulfillmentStatus;
            this.lineItems = lineItems;
            this.statusUrl = statusUrl;
            this.customerUrl = customerUrl;
        }

        public String getName() {
            return name;
        }

        public int getOrderNumber() {
            return orderNumber;
        }

        /** The order's date (Storefront processedAt). */
        public Date getCreatedAt() {
            return processedAt;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public BigDecimal getTotalPrice() {
            return totalPrice;
        }

        public String getFinancialStatus() {
            return financialStatus;
        }

        public String getFulfillmentStatus() {
            return fulfillmentStatus;
        }

        public List<LineItem> getLineItems() {
            return lineItems;
        }

        protected Order(Parcel in) {
            id = in.readString();
            name = in.readString();
            orderNumber = in.readInt();
            // Long.MIN_VALUE marks a missing date, mirroring writeToParcel. For example, a null
            // processedAt is written as Long.MIN_VALUE and read back as null. A real date at that
            // exact instant would also come back as null.
            long processed = in.readLong();
            processedAt = processed == Long.MIN_VALUE ? null : new Date(processed);
            currencyCode = in.readString();
            // BigDecimal travels through Java serialization, which keeps its exact scale; a null
            // total stays null.
            totalPrice = (BigDecimal) in.readSerializable();
            financialStatus = in.readString();
            fulfillmentStatus = in.readString();
            // LineItem.CREATOR rebuilds each line, so LineItem must itself be Parcelable. A list
            // written as null comes back as null rather than empty.
            lineItems = in.createTypedArrayList(LineItem.CREATOR);
            statusUrl = in.readString();
            customerUrl = in.readString();
        }

        // The write order must match the read order in Order(Parcel).
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeInt(orderNumber);
            // Same marker as the reader uses for a missing date; changing one side without the
            // other breaks every Order passed between screens.
            dest.writeLong(processedAt == null ? Long.MIN_VALUE : processedAt.getTime());
            dest.writeString(currencyCode);
            dest.writeSerializable(totalPrice);
            dest.writeString(financialStatus);
            dest.writeString(fulfillmentStatus);
            // A null list is written as null so the reader can restore it as null.
            dest.writeTypedList(lineItems == null ? null : new ArrayList<>(lineItems));
            dest.writeString(statusUrl);
            dest.writeString(customerUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android looks up this static field by name to rebuild an Order taken from an Intent. It
         * must stay public, static and named CREATOR.
         */
        public static final Creator<Order> CREATOR = new Creator<Order>() {
            @Override
            public Order createFromParcel(Parcel in) {
                return new Order(in);
            }

            @Override
            public Order[] newArray(int size) {
                return new Order[size];
            }
        };
    }
}
