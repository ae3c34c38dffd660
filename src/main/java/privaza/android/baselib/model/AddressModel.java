/*
 * Holds one customer postal address as ten nullable strings with getters and setters, and carries
 * it between screens as a Parcelable. The fields are written to and read from the Parcel one by
 * one, in a fixed order from first_name through mobile, and CREATOR rebuilds the object through
 * the Parcel constructor.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A postal address of the customer (shipping or billing).
 */
public class AddressModel implements Parcelable {

    /**
     * The field names keep their underscores and the accessors follow them (getFirst_name), so
     * renaming a field means renaming its getter and setter too.
     */
    private String first_name;
    private String last_name;
    private String company;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String country;
    /** Postal code. */
    private String pincode;
    private String mobile;

    /**
     * The empty constructor leaves every field null until the setters fill it.
     */
    public AddressModel() {
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Reads the ten strings in the order writeToParcel wrote them; a null field comes back as
     * null, because writeString and readString both carry null.
     */
    protected AddressModel(Parcel in) {
        first_name = in.readString();
        last_name = in.readString();
        company = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
        pincode = in.readString();
        mobile = in.readString();
    }

    // The write order must match the read order in AddressModel(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(company);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeString(pincode);
        dest.writeString(mobile);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * Android finds this field by its name through reflection when unparcelling, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<AddressModel> CREATOR = new Parcelable.Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        @Override
        public AddressModel[] newArray(int size) {
            // Gives an array of the requested size filled with nulls, which Parcel uses when it
            // reads typed arrays.
            return new AddressModel[size];
        }
    };
}
