/*
 * Describes one collection or menu entry: its identity, how it opens, its ordering, its tags, raw
 * configuration and icon JSON, an image, a theme and a list of child layouts. fromJson reads it
 * from a server object, accepts alternate key names, and reads the children through
 * LayoutModel.listFromJson; BannerModel also builds these for banner targets. Nested JSON objects
 * are kept as text, so the whole entry can travel as a Parcelable whose fifteen fields are written
 * and read in one fixed order.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A collection or menu entry: its id and name, how it opens (categoryType), its looks and its
 * sub entries. Parcelable because screens pass it in Intents.
 */
public class CategoryModel implements Parcelable {

    private String category_id;
    private String category_name;
    private String handle;
    /** How the entry opens: "category", "product", "web_url", a feature name … */
    private String categoryType;
    private String parent_id;
    /**
     * 0 when the position key is missing or unparseable.
     */
    private int position;
    private String sub_title;
    /** Default sort of the collection's products. */
    private String sortOrder;
    /**
     * The entry's raw tags; fromJson copies the same text into tagsForCategory.
     */
    private String tags;
    /** Tags the product list of this entry is filtered by. */
    private String tagsForCategory;
    /** The entry configuration object as JSON text. */
    private String configurationJsonObject;
    /** The entry icon object as JSON text. */
    private String iconJson;
    private ImageInfo imageInfo;
    private ThemeModel themeModel;
    /**
     * Child entries as layouts; null when the object had no children array, and a null list stays
     * null after a parcel round trip.
     */
    private ArrayList<LayoutModel> subCategorieLayoutModels;

    /**
     * The empty constructor leaves every reference null and position 0, for BannerModel and other
     * code that fills the entry through setters.
     */
    public CategoryModel() {
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTagsForCategory() {
        return tagsForCategory;
    }

    public void setTagsForCategory(String tagsForCategory) {
        this.tagsForCategory = tagsForCategory;
    }

    public String getConfigurationJsonObject() {
        return configurationJsonObject;
    }

    public void setConfigurationJsonObject(String configurationJsonObject) {
        this.configurationJsonObject = configurationJsonObject;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ThemeModel getThemeModel() {
        return themeModel;
    }

    /**
     * A second accessor for the same themeModel field; both getters return the same object.
     */
    public ThemeModel getTheme_model() {
        return themeModel;
    }

    public void setThemeModel(ThemeModel themeModel) {
        this.themeModel = themeModel;
    }

    public ArrayList<LayoutModel> getSubCategorieLayoutModels() {
        return subCategorieLayoutModels;
    }

    public void setSubCategorieLayoutModels(ArrayList<LayoutModel> subCategorieLayoutModels) {
        this.subCategorieLayoutModels = subCategorieLayoutModels;
    }

    /** The entry's "icon" object, or null when it has none. */
    public JSONObject getIconJsonObject() {
        // The object is made from the stored text, so changes to it are not kept here; store a
        // changed icon with setIconJsonObject.
        return JsonValues.object(iconJson);
    }

    public void setIconJsonObject(JSONObject icon) {
        // Stores the icon as its JSON text so the model can parcel it as a plain string; null
        // clears it.
        this.iconJson = icon == null ? null : icon.toString();
    }

    /**
     * Reads a category object. Keys: category_id (or id), category_name (or name, title), handle,
     * type, parent_id, position, sub_title, sort_order, tags, configuration, icon, image (src),
     * theme and children (an array of layout objects, read with LayoutModel.fromJson).
     */
    public static CategoryModel fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        CategoryModel category = new CategoryModel();
        category.category_id = JsonValues.string(json, "category_id", "id");
        category.category_name = JsonValues.string(json, "category_name", "name", "title");
        category.handle = JsonValues.string(json, "handle");
        category.categoryType = JsonValues.string(json, "type", "categoryType");
        category.parent_id = JsonValues.string(json, "parent_id");
        // optInt accepts a number or numeric text; a missing or unparseable position gives 0.
        category.position = json.optInt("position", 0);
        category.sub_title = JsonValues.string(json, "sub_title");
        category.sortOrder = JsonValues.string(json, "sort_order", "sortOrder");
        category.tags = JsonValues.string(json, "tags");
        // tagsForCategory starts as a copy of tags; later setTags calls leave it unchanged, so
        // each one must be set on its own.
        category.tagsForCategory = category.tags;
        // Only an object value is kept: a configuration given as text or as an array leaves the
        // field null, since optJSONObject returns null for those.
        JSONObject configuration = json.optJSONObject("configuration");
        if (configuration != null) {
            category.configurationJsonObject = configuration.toString();
        }
        JSONObject icon = json.optJSONObject("icon");
        if (icon != null) {
            category.iconJson = icon.toString();
        }
        // An image given as text is read first; when "image" is an object, its src or url replaces
        // that value, so the object form wins.
        String image = JsonValues.string(json, "image", "image_url", "src");
        JSONObject imageObject = json.optJSONObject("image");
        if (imageObject != null) {
            image = JsonValues.string(imageObject, "src", "url");
        }
        // No ImageInfo is made when no image address was found, so getImageInfo can be null.
        if (image != null) {
            ImageInfo info = new ImageInfo();
            info.setSrc(image);
            category.imageInfo = info;
        }
        category.themeModel = ThemeModel.fromJson(json.optJSONObject("theme"));
        // Children are read only from an array; any other value leaves the list null rather than
        // empty.
        JSONArray children = json.optJSONArray("children");
        if (children != null) {
            category.subCategorieLayoutModels = LayoutModel.listFromJson(children);
        }
        return category;
    }

    /**
     * Reads in writeToParcel's order; the child list is rebuilt with LayoutModel.CREATOR.
     */
    protected CategoryModel(Parcel in) {
        category_id = in.readString();
        category_name = in.readString();
        handle = in.readString();
        categoryType = in.readString();
        parent_id = in.readString();
        position = in.readInt();
        sub_title = in.readString();
        sortOrder = in.readString();
        tags = in.readString();
        tagsForCategory = in.readString();
        configurationJsonObject = in.readString();
        iconJson = in.readString();
        imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        themeModel = in.readParcelable(ThemeModel.class.getClassLoader());
        // createTypedArrayList gives null when writeTypedList was given null, so a missing child
        // list stays null after parcelling.
        subCategorieLayoutModels = in.createTypedArrayList(LayoutModel.CREATOR);
    }

    // The write order must match the read order in CategoryModel(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category_id);
        dest.writeString(category_name);
        dest.writeString(handle);
        dest.writeString(categoryType);
        dest.writeString(parent_id);
        dest.writeInt(position);
        dest.writeString(sub_title);
        dest.writeString(sortOrder);
        dest.writeString(tags);
        dest.writeString(tagsForCategory);
        dest.writeString(configurationJsonObject);
        dest.writeString(iconJson);
        // writeParcelable stores the class name first; a null image or theme is written as null
        // and read back as null.
        dest.writeParcelable(imageInfo, flags);
        dest.writeParcelable(themeModel, flags);
        dest.writeTypedList(subCategorieLayoutModels);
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
    public static final Parcelable.Creator<CategoryModel> CREATOR = new Parcelable.Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel in) {
            return new CategoryModel(in);
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
