/*
 * Immutable holder for the billing address of a finished web checkout. The constructor stores each
 * of the eleven values as given in a public final field, with no checks or trimming, so any of
 * them may be null. Getters cover nine of the fields; id and company are read through the fields
 * directly.
 */
package ecommerce.plobalapps.shopify.buy3.model;

/**
 * The billing address of a finished web checkout, in the argument order of the order-result
 * reader (id, address1, address2, phone, company, firstName, lastName, zip, country, city,
 * province).
 */
public final class BillingAddress {
    public final String id;
    public final String address1;
    public final String address2;
    public final String phone;
    public final String company;
    public final String firstName;
    public final String lastName;
    public final String zip;
    public final String country;
    public final String city;
    public final String province;

    /**
     * Every parameter is a String, so swapping two arguments still compiles but stores the wrong
     * value. Callers must keep the documented order exactly.
     */
    public BillingAddress(String id, String address1, String address2, String phone, String company,
                          String firstName, String lastName, String zip, String country, String city,
                          String province) {
        this.id = id;
        this.address1 = address1;
        this.address2 = address2;
        this.phone = phone;
        this.company = company;
        this.firstName = firstName;
        this.lastName = lastName;
        this.zip = zip;
        this.country = country;
        this.city = city;
        this.province = province;
    }

    public String getAddress1() { return address1; }
    public String getAddress2() { return address2; }
    public String getCity() { return city; }
    public String getCountry() { return country; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getPhone() { return phone; }
    public String getProvince() { return province; }
    public String getZip() { return zip; }
}
