/*
 * Holds one filter with its full list of values and, separately, the values chosen. It is built
 * three ways: fromJson reads a server object, the copy constructor clones it value by value, and
 * the Parcel constructor with writeToParcel carries it between screens. values and selectedValues
 * are independent lists of FilterValueModel. values_selected_count is a plain field that nothing
 * here derives from selectedValues, so whoever edits the selection must update it as well.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One product filter (Color, Size, Price …): its values and the ones the shopper selected.
 */
public class FilterModel implements Parcelable {

    private String id;
    private String name;
    /**
     * Starts empty rather than null, so fromJson and the copy constructor can add to it directly;
     * the setters and the Parcel constructor can still leave it null.
     */
    private ArrayList<FilterValueModel> values = new ArrayList<>();
    private ArrayList<FilterValueModel> selectedValues = new ArrayList<>();
    /**
     * Kept apart from selectedValues.size(); fromJson leaves it at 0.
     */
    private int values_selected_count;

    public FilterModel() {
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

    /**
     * Returns the live list, so adding or removing entries changes this model.
     */
    public ArrayList<FilterValueModel> getValues() {
        return values;
    }

    public void setValues(ArrayList<FilterValueModel> values) {
        this.values = values;
    }

    public ArrayList<FilterValueModel> getSelectedValues() {
        return selectedValues;
    }

    public void setSelectedValues(ArrayList<FilterValueModel> selectedValues) {
        this.selectedValues = selectedValues;
    }

    public int getValues_selected_count() {
        return values_selected_count;
    }

    public void setValues_selected_count(int values_selected_count) {
        this.values_selected_count = values_selected_count;
    }

    /** A copy that keeps its own lists and values, so later changes to the original leave it as it was. */
    public FilterModel(FilterModel other) {
        this.id = other.id;
        this.name = other.name;
        // A null source list leaves the copy's list empty rather than null.
        if (other.values != null) {
            for (FilterValueModel value : other.values) {
                this.values.add(new FilterValueModel(value));
            }
        }
        if (other.selectedValues != null) {
            for (FilterValueModel value : other.selectedValues) {
                // Each list gets its own clones, so a value present in both lists becomes two
                // distinct objects in the copy, which still compare equal by label and value.
                this.selectedValues.add(new FilterValueModel(value));
            }
        }
        this.values_selected_count = other.values_selected_count;
    }

    /** Reads a filter object: id, name (or label) and values (an array of value objects). */
    public static FilterModel fromJson(JSONObject json) {
        // json must not be null. selectedValues is not read here and stays empty,
        // values_selected_count stays 0, and array entries that are not objects are skipped.
        FilterModel model = new FilterModel();
        model.id = JsonValues.string(json, "id");
        model.name = JsonValues.string(json, "name", "label");
        JSONArray values = json.optJSONArray("values");
        if (values != null) {
            for (int i = 0; i < values.length(); i++) {
                JSONObject value = values.optJSONObject(i);
                if (value != null) {
                    model.values.add(FilterValueModel.fromJson(value));
                }
            }
        }
        return model;
    }

    protected FilterModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        // A list written as null comes back null, not empty.
        values = in.createTypedArrayList(FilterValueModel.CREATOR);
        selectedValues = in.createTypedArrayList(FilterValueModel.CREATOR);
        values_selected_count = in.readInt();
    }

    // The write order must match the read order in FilterModel(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(values);
        dest.writeTypedList(selectedValues);
        dest.writeInt(values_selected_count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FilterModel> CREATOR = new Parcelable.Creator<FilterModel>() {
        @Override
        public FilterModel createFromParcel(Parcel in) {
            return new FilterModel(in);
        }

        @Override
        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };
}
