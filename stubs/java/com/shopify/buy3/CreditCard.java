// Stand-in for com.shopify.buy3.CreditCard of Shopify's Mobile Buy SDK (buy3), which no registry
// serves: the card details a shopper enters, serialised with Gson in the field names of Shopify's
// card vault ("number", "first_name", "last_name", "month", "year", "verification_value").
package com.shopify.buy3;

import com.google.gson.annotations.SerializedName;

public final class CreditCard {

    @SerializedName("number")
    public final String number;

    @SerializedName("first_name")
    public final String firstName;

    @SerializedName("last_name")
    public final String lastName;

    @SerializedName("month")
    public final String month;

    @SerializedName("year")
    public final String year;

    @SerializedName("verification_value")
    public final String verificationValue;

    public CreditCard(String number, String firstName, String lastName, String month, String year,
                      String verificationValue) {
        this.number = number;
        this.firstName = firstName;
        this.lastName = lastName;
        this.month = month;
        this.year = year;
        this.verificationValue = verificationValue;
    }
}
