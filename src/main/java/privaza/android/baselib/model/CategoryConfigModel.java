/*
 * Holds the display settings of a category list: a nested theme, thumbnail style strings, a title
 * line limit and five show/hide flags. fromJson fills them from a configuration object whose keys
 * are the field names. Missing values fall back to 0 and false, except show_title, which falls
 * back to true. The same nine values travel as a Parcelable with each boolean written as one byte,
 * so the write order in writeToParcel and the read order in the Parcel constructor must stay
 * identical.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;

/**
 * How a category list looks (the "configuration" of a category feature): its theme, the
 * thumbnail style and what is shown on each row. Parcelable because screens pass it in a Bundle.
 */
public class CategoryConfigModel implements Parcelable {

    private ThemeModel theme_model;
    private String thumbnail_type;
    /** "no_padding" draws thumbnails edge to edge. */
    private String thumbnail_view_type;
    private int title_max_line_count;
    private boolean is_Subcategories_on_plp;
    private boolean show_sub_title;
    private boolean show_thumbnail_on_children;
    private boolean show_thumbnail_on_root;
    /**
     * Starts true, so a config built with the empty constructor shows titles, matching fromJson's
     * default for a missing key.
     */
    private boolean show_title = true;

    /**
     * The empty constructor leaves the strings and the theme null, the count 0, and every flag
     * false except show_title.
     */
    public CategoryConfigModel() {
    }

    public ThemeModel getTheme_model() {
        return theme_model;
    }

    public void setTheme_model(ThemeModel theme_model) {
        this.theme_model = theme_model;
    }

    public String getThumbnail_type() {
        return thumbnail_type;
    }

    public void setThumbnail_type(String thumbnail_type) {
        this.thumbnail_type = thumbnail_type;
    }

    public String getThumbnail_view_type() {
        return thumbnail_view_type;
    }

    public void setThumbnail_view_type(String thumbnail_view_type) {
        this.thumbnail_view_type = thumbnail_view_type;
    }

    public int getTitle_max_line_count() {
        return title_max_line_count;
    }

    public void setTitle_max_line_count(int title_max_line_count) {
        this.title_max_line_count = title_max_line_count;
    }

    public boolean isIs_Subcategories_on_plp() {
        return is_Subcategories_on_plp;
    }

    public void setIs_Subcategories_on_plp(boolean is_Subcategories_on_plp) {
        this.is_Subcategories_on_plp = is_Subcategories_on_plp;
    }

    public boolean isShow_sub_title() {
        return show_sub_title;
    }

    public void setShow_sub_title(boolean show_sub_title) {
        this.show_sub_title = show_sub_title;
    }

    public boolean isShow_thumbnail_on_children() {
        return show_thumbnail_on_children;
    }

    public void setShow_thumbnail_on_children(boolean show_thumbnail_on_children) {
        this.show_thumbnail_on_children = show_thumbnail_on_children;
    }

    public boolean isShow_thumbnail_on_root() {
        return show_thumbnail_on_root;
    }

    public void setShow_thumbnail_on_root(boolean show_thumbnail_on_root) {
        this.show_thumbnail_on_root = show_thumbnail_on_root;
    }

    public boolean isShow_title() {
        return show_title;
    }

    public void setShow_title(boolean show_title) {
        this.show_title = show_title;
    }

    /** Reads a category configuration object (keys as the field names). Null gives null. */
    public static CategoryConfigModel fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        CategoryConfigModel config = new CategoryConfigModel();
        // optJSONObject gives null when theme_model is missing or is not an object, and that null
        // is handed on to ThemeModel.fromJson.
        config.theme_model = ThemeModel.fromJson(json.optJSONObject("theme_model"));
        config.thumbnail_type = JsonValues.string(json, "thumbnail_type");
        config.thumbnail_view_type = JsonValues.string(json, "thumbnail_view_type");
        // optInt also accepts numeric text, so 2 and "2" both give 2; a missing or unparseable
        // value gives 0.
        config.title_max_line_count = json.optInt("title_max_line_count", 0);
        // optBoolean also accepts the text "true" or "false" in any letter case; any other value
        // gives the fallback.
        config.is_Subcategories_on_plp = json.optBoolean("is_Subcategories_on_plp", false);
        config.show_sub_title = json.optBoolean("show_sub_title", false);
        config.show_thumbnail_on_children = json.optBoolean("show_thumbnail_on_children", false);
        config.show_thumbnail_on_root = json.optBoolean("show_thumbnail_on_root", false);
        // Unlike the other flags, a missing show_title means true, so configurations without the
        // key still show titles.
        config.show_title = json.optBoolean("show_title", true);
        return config;
    }

    /**
     * Reads in writeToParcel's order.
     */
    protected CategoryConfigModel(Parcel in) {
        theme_model = in.readParcelable(ThemeModel.class.getClassLoader());
        thumbnail_type = in.readString();
        thumbnail_view_type = in.readString();
        title_max_line_count = in.readInt();
        is_Subcategories_on_plp = in.readByte() != 0;
        show_sub_title = in.readByte() != 0;
        show_thumbnail_on_children = in.readByte() != 0;
        show_thumbnail_on_root = in.readByte() != 0;
        show_title = in.readByte() != 0;
    }

    // The write order must match the read order in CategoryConfigModel(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The theme goes first, together with its class name, so a null theme reads back as null.
        dest.writeParcelable(theme_model, flags);
        dest.writeString(thumbnail_type);
        dest.writeString(thumbnail_view_type);
        dest.writeInt(title_max_line_count);
        // Each flag is one byte, 1 for true and 0 for false, and the Parcel constructor turns it
        // back into a boolean with != 0.
        dest.writeByte((byte) (is_Subcategories_on_plp ? 1 : 0));
        dest.writeByte((byte) (show_sub_title ? 1 : 0));
        dest.writeByte((byte) (show_thumbnail_on_children ? 1 : 0));
        dest.writeByte((byte) (show_thumbnail_on_root ? 1 : 0));
        dest.writeByte((byte) (show_title ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<CategoryConfigModel> CREATOR = new Parcelable.Creator<CategoryConfigModel>() {
        @Override
        public CategoryConfigModel createFromParcel(Parcel in) {
            return new CategoryConfigModel(in);
        }

        @Override
        public CategoryConfigModel[] newArray(int size) {
            return new CategoryConfigModel[size];
        }
    };
}
