/*
 * Holds one selectable value of a filter: its label, the value sent back, a result count and the
 * shopper's checked flag. It is read from JSON, copied field by field or carried in a Parcel.
 * Identity rests on label and value only, so lookups in lists and sets ignore count and checked.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;

/**
 * One value of a product filter (e.g. "Red" of "Color"). "checked" is public: the filter
 * sheet sets it directly. Two values are equal when label and value are.
 */
public class FilterValueModel implements Parcelable {

    private String label;
    private String value;
    private int count;
    public boolean checked;

    public FilterValueModel() {
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Copies all four fields, checked included, so a cloned filter keeps the shopper's ticks.
     */
    public FilterValueModel(FilterValueModel other) {
        this.label = other.label;
        this.value = other.value;
        this.count = other.count;
        this.checked = other.checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FilterValueModel)) {
            return false;
        }
        FilterValueModel other = (FilterValueModel) o;
        // count and checked are left out, so a ticked value equals its unticked twin; hashCode
        // uses the same two fields to stay consistent with this.
        return java.util.Objects.equals(label, other.label) && java.util.Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(label, value);
    }

    public static FilterValueModel fromJson(JSONObject json) {
        FilterValueModel model = new FilterValueModel();
        // Example: {"id":7,"count":3} gives value "7", then label "7" through the fallback below,
        // and count 3; checked always starts false.
        model.label = JsonValues.string(json, "label", "name");
        model.value = JsonValues.string(json, "value", "id");
        if (model.label == null) {
            model.label = model.value;
        }
        model.count = json.optInt("count", 0);
        return model;
    }

    protected FilterValueModel(Parcel in) {
        label = in.readString();
        value = in.readString();
        count = in.readInt();
        // checked travels as one byte, 1 or 0, and any nonzero byte reads as true.
        checked = in.readByte() != 0;
    }

    // The write order must match the read order in FilterValueModel(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
        dest.writeInt(count);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FilterValueModel> CREATOR = new Parcelable.Creator<FilterValueModel>() {
        @Override
        public FilterValueModel createFromParcel(Parcel in) {
            return new FilterValueModel(in);
        }

        @Override
        public FilterValueModel[] newArray(int size) {
            return new FilterValueModel[size];
        }
    };
}
