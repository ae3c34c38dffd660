/*
 * Holds one product option and its values, both as the store gives them and translated, and passes
 * the option between components as a Parcel. writeToParcel and the Parcel constructor share one
 * order: name, position, values, translated name, translated values. The two value lists are plain
 * string lists, so no element CREATOR is involved.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * One option of a product (Size, Color …) with its values, and the translated name
 * and values when the store shows another language.
 */
public class ProductOptions implements Parcelable {

    private String name;
    /**
     * Stays 0 until set, the int default; it is carried through the parcel as a plain int.
     */
    private int position;
    private ArrayList<String> values;
    private String translated_name;
    private ArrayList<String> translated_values;

    public ProductOptions() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public String getTranslated_name() {
        return translated_name;
    }

    public void setTranslated_name(String translated_name) {
        this.translated_name = translated_name;
    }

    public ArrayList<String> getTranslated_values() {
        return translated_values;
    }

    public void setTranslated_values(ArrayList<String> translated_values) {
        this.translated_values = translated_values;
    }

    /**
     * Reads in writeToParcel's order. A mismatch would shift every later read, so a name could
     * land in translated_name or a list read could fail.
     */
    protected ProductOptions(Parcel in) {
        name = in.readString();
        position = in.readInt();
        values = in.createStringArrayList();
        translated_name = in.readString();
        translated_values = in.createStringArrayList();
    }

    // The write order must match the read order in ProductOptions(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(position);
        // writeStringList marks a null list apart from an empty one, and createStringArrayList on
        // the read side turns that mark back into null, so values and translated_values may be
        // null after a parcel trip if they were null before it.
        dest.writeStringList(values);
        dest.writeString(translated_name);
        dest.writeStringList(translated_values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android, and ProductModel's createTypedArrayList for its option list, rebuild each option
     * through this CREATOR.
     */
    public static final Parcelable.Creator<ProductOptions> CREATOR = new Parcelable.Creator<ProductOptions>() {
        @Override
        public ProductOptions createFromParcel(Parcel in) {
            return new ProductOptions(in);
        }

        @Override
        public ProductOptions[] newArray(int size) {
            return new ProductOptions[size];
        }
    };
}
