/*
 * Carries a chosen payment option as three strings between Android components as a Parcel.
 * writeToParcel writes id, name and label in that order, and the Parcel constructor, reached
 * through CREATOR, reads them back in the same order.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payment option the shopper picked (id and name of the gateway, and its label).
 */
public class PaymentOptionsModel implements Parcelable {

    private String id;
    private String name;
    private String label;

    public PaymentOptionsModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Reads in the exact order writeToParcel wrote; swapping two reads would put the name into id
     * and so on, with no error raised. A field written as null comes back null.
     */
    protected PaymentOptionsModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        label = in.readString();
    }

    // The write order must match the read order in PaymentOptionsModel(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this static field up by name to rebuild instances from a parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<PaymentOptionsModel> CREATOR = new Parcelable.Creator<PaymentOptionsModel>() {
        @Override
        public PaymentOptionsModel createFromParcel(Parcel in) {
            return new PaymentOptionsModel(in);
        }

        @Override
        public PaymentOptionsModel[] newArray(int size) {
            return new PaymentOptionsModel[size];
        }
    };
}
