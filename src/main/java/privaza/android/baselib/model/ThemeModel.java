/*
 * Holds the display settings of a menu or category list, built from JSON by fromJson and carried
 * between Android components as a Parcelable. fromJson starts from a blank instance and reads each
 * key with a fallback, so a missing number or flag leaves 0 or false. The Parcel constructor and
 * writeToParcel move the same ten fields in the same order, and CREATOR rebuilds instances from a
 * Parcel through that constructor.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONObject;

/**
 * Colours and layout of a menu or category list, as the app details' "theme" objects
 * give them (keys: bg_color, text_color, icon_color, secondary_text_color, layout_type,
 * submenu_levels).
 */
public class ThemeModel implements Parcelable {

    private String bg_color;
    private String text_color;
    private String icon_color;
    private String secondary_text_color;
    /** "list" or "grid". */
    private String layout_type;
    /** How many levels of sub menus open in place. */
    private int submenu_levels;
    /** True when the theme is used in the side drawer. */
    private boolean drawer;
    /**
     * These three flags have getters but no setters, so they change only through fromJson or a
     * Parcel.
     */
    private boolean hide_tabbar;
    private boolean show_cart_on_header;
    private boolean show_search_on_top;

    public ThemeModel() {
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public void setIcon_color(String icon_color) {
        this.icon_color = icon_color;
    }

    public String getSecondary_text_color() {
        return secondary_text_color;
    }

    public void setSecondary_text_color(String secondary_text_color) {
        this.secondary_text_color = secondary_text_color;
    }

    public String getLayout_type() {
        return layout_type;
    }

    public void setLayout_type(String layout_type) {
        this.layout_type = layout_type;
    }

    public int getSubmenu_levels() {
        return submenu_levels;
    }

    public void setSubmenu_levels(int submenu_levels) {
        this.submenu_levels = submenu_levels;
    }

    public boolean getHide_tabbar() {
        return hide_tabbar;
    }

    public boolean isShow_cart_on_header() {
        return show_cart_on_header;
    }

    public boolean isShow_search_on_top() {
        return show_search_on_top;
    }

    public boolean getDrawer() {
        return drawer;
    }

    public void setDrawer(boolean drawer) {
        this.drawer = drawer;
    }

    /** Reads a theme object; absent keys keep their defaults. Null gives null. */
    public static ThemeModel fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ThemeModel theme = new ThemeModel();
        theme.bg_color = JsonValues.string(json, "bg_color");
        theme.text_color = JsonValues.string(json, "text_color");
        theme.icon_color = JsonValues.string(json, "icon_color");
        theme.secondary_text_color = JsonValues.string(json, "secondary_text_color");
        theme.layout_type = JsonValues.string(json, "layout_type");
        // optInt gives 0 when the key is missing or not numeric; a numeric string such as "2" or
        // "2.7" becomes 2.
        theme.submenu_levels = json.optInt("submenu_levels", 0);
        // optBoolean accepts a JSON boolean or the strings "true" and "false" in any case;
        // anything else gives false.
        theme.drawer = json.optBoolean("drawer", false);
        theme.hide_tabbar = json.optBoolean("hide_tabbar", false);
        theme.show_cart_on_header = json.optBoolean("show_cart_on_header", false);
        theme.show_search_on_top = json.optBoolean("show_search_on_top", false);
        return theme;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added on only one side
     * shifts every later read onto the wrong bytes.
     */
    protected ThemeModel(Parcel in) {
        bg_color = in.readString();
        text_color = in.readString();
        icon_color = in.readString();
        secondary_text_color = in.readString();
        layout_type = in.readString();
        submenu_levels = in.readInt();
        // Each boolean travels as one byte, nonzero read back as true.
        drawer = in.readByte() != 0;
        hide_tabbar = in.readByte() != 0;
        show_cart_on_header = in.readByte() != 0;
        show_search_on_top = in.readByte() != 0;
    }

    // The write order must match the read order in ThemeModel(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bg_color);
        dest.writeString(text_color);
        dest.writeString(icon_color);
        dest.writeString(secondary_text_color);
        dest.writeString(layout_type);
        dest.writeInt(submenu_levels);
        dest.writeByte((byte) (drawer ? 1 : 0));
        dest.writeByte((byte) (hide_tabbar ? 1 : 0));
        dest.writeByte((byte) (show_cart_on_header ? 1 : 0));
        dest.writeByte((byte) (show_search_on_top ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcel and Intent use this to rebuild instances; Android finds it only as a public static
     * field named CREATOR.
     */
    public static final Parcelable.Creator<ThemeModel> CREATOR = new Parcelable.Creator<ThemeModel>() {
        @Override
        public ThemeModel createFromParcel(Parcel in) {
            return new ThemeModel(in);
        }

        @Override
        public ThemeModel[] newArray(int size) {
            // Gives an array of nulls of the requested size for the Parcel machinery to fill.
            return new ThemeModel[size];
        }
    };
}
