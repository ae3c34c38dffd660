/*
 * Holds one selling plan as three strings and carries it through a Parcel. Variant writes lists of
 * these with writeTypedList and reads them back with this class's CREATOR.
 */
package privaza.android.baselib.model.integrations.subscriptions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One selling plan a variant can be bought with (subscription).
 */
public class SubscriptionPlanModel implements Parcelable {

    private String optionName;
    private String planName;
    private String planValue;

    public SubscriptionPlanModel() {
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanValue() {
        return planValue;
    }

    public void setPlanValue(String planValue) {
        this.planValue = planValue;
    }

    /**
     * Reads the three strings in the order writeToParcel writes them; a null string written there
     * comes back as null.
     */
    protected SubscriptionPlanModel(Parcel in) {
        optionName = in.readString();
        planName = in.readString();
        planValue = in.readString();
    }

    // The write order must match the read order in SubscriptionPlanModel(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(optionName);
        dest.writeString(planName);
        dest.writeString(planValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Variant passes this to createTypedArrayList, which calls createFromParcel once per list
     * element.
     */
    public static final Parcelable.Creator<SubscriptionPlanModel> CREATOR = new Parcelable.Creator<SubscriptionPlanModel>() {
        @Override
        public SubscriptionPlanModel createFromParcel(Parcel in) {
            return new SubscriptionPlanModel(in);
        }

        @Override
        public SubscriptionPlanModel[] newArray(int size) {
            // Gives an array of nulls of the requested size for the Parcel machinery to fill.
            return new SubscriptionPlanModel[size];
        }
    };
}
