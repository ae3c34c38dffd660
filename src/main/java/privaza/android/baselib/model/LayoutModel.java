package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One block of a home page or category page as the app details describe it (a banner row,
 * a product shelf, a web view, a category grid …), with what it holds once loaded. Parcelable
 * because screens pass it in Intents and Bundles.
 */
public class LayoutModel implements Parcelable {

    /** Id of what the block shows: a collection id, a feature id … */
    private String id;
    /** Which design the block uses ("1", "2", "square" …). */
    private String layout_id;
    private String name;
    /** Kind of block: "banner", "collection", "webview", "limespot" … */
    private String type;
    /** Extra text of the block (e.g. "multi_store", a recommendation type). */
    private String extra_details;
    /** Extra details given as an object, as JSON text. */
    private String extraDetailsJson;
    /** The banner configuration object, as JSON text. */
    private String configurationBannerJson;
    /** How many items the block shows; 0 shows none. */
    private int limit;
    /** The limit as configured, before it was cut to what was loaded. */
    private int originalLimit;
    /** Position of the block on its page. */
    private int position;
    /** Auto-scroll interval of banner rows, in milliseconds, as text. */
    private String timer;
    /** Address of web view blocks. */
    private String url;
    private String bg_color;
    /** Rows of a product grid. */
    private int rowCount;
    /** Item a carousel starts on. */
    private int selected_postion;
    /** How many shelf heights a pager block takes. */
    private int shelf_multiplier = 1;
    private boolean cache_disabled;
    private boolean display_title = true;
    private boolean is_api_request_sent;
    private boolean is_request_sent;
    private boolean is_item_decorated;
    private CategoryModel categoryModel;
    /** Products loaded for the block. */
    private ArrayList<ProductModel> productModel;
    /** Banners of a banner block. */
    private ArrayList<BannerModel> list;
    /** Blocks nested in this one (tabs, sub categories). */
    private ArrayList<LayoutModel> layoutModels;

    public LayoutModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLayout_id() {
        return layout_id;
    }

    public void setLayout_id(String layout_id) {
        this.layout_id = layout_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtra_details() {
        return extra_details;
    }

    public void setExtra_details(String extra_details) {
        this.extra_details = extra_details;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOriginalLimit() {
        return originalLimit;
    }

    public void setOriginalLimit(int originalLimit) {
        this.originalLimit = originalLimit;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getSelected_postion() {
        return selected_postion;
    }

    public void setSelected_postion(int selected_postion) {
        this.selected_postion = selected_postion;
    }

    public int getShelf_multiplier() {
        return shelf_multiplier;
    }

    public void setShelf_multiplier(int shelf_multiplier) {
        this.shelf_multiplier = shelf_multiplier;
    }

    public boolean isCache_disabled() {
        return cache_disabled;
    }

    public void setCache_disabled(boolean cache_disabled) {
        this.cache_disabled = cache_disabled;
    }

    public boolean isDisplay_title() {
        return display_title;
    }

    public void setDisplay_title(boolean display_title) {
        this.display_title = display_title;
    }

    public boolean isIs_api_request_sent() {
        return is_api_request_sent;
    }

    public void setIs_api_request_sent(boolean is_api_request_sent) {
        this.is_api_request_sent = is_api_request_sent;
    }

    public boolean isIs_request_sent() {
        return is_request_sent;
    }

    public void setIs_request_sent(boolean is_request_sent) {
        this.is_request_sent = is_request_sent;
    }

    public boolean isIs_item_decorated() {
        return is_item_decorated;
    }

    public void setIs_item_decorated(boolean is_item_decorated) {
        this.is_item_decorated = is_item_decorated;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public ArrayList<ProductModel> getProductModel() {
        return productModel;
    }

    public void setProductModel(ArrayList<ProductModel> productModel) {
        this.productModel = productModel;
    }

    public ArrayList<BannerModel> getList() {
        return list;
    }

    public void setList(ArrayList<BannerModel> list) {
        this.list = list;
    }

    public ArrayList<LayoutModel> getLayoutModels() {
        return layoutModels;
    }

    public void setLayoutModels(ArrayList<LayoutModel> layoutModels) {
        this.layoutModels = layoutModels;
    }

    /** Extra details given as an object, or null. */
    public JSONObject getExtra_details_object() {
        return JsonValues.object(extraDetailsJson);
    }

    public void setExtra_details_object(JSONObject extraDetails) {
        this.extraDetailsJson = extraDetails == null ? null : extraDetails.toString();
    }

    /** The banner configuration object (sizes, spacing), or null. */
    public JSONObject getConfigurationBanner() {
        return JsonValues.object(configurationBannerJson);
    }

    public void setConfigurationBanner(JSONObject configuration) {
        this.configurationBannerJson = configuration == null ? null : configuration.toString();
    }

    /**
     * Reads one layout object of the app details. Keys: id, layout_id, name (or title), type,
     * extra_details (text or object), limit, position, timer, url, bg_color, row_count,
     * selected_position, shelf_multiplier, cache_disabled, display_title, configuration,
     * category (an object read with CategoryModel.fromJson), banners (or list: banner objects)
     * and layouts (or children: nested layout objects).
     */
    public static LayoutModel fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        LayoutModel layout = new LayoutModel();
        layout.id = JsonValues.string(json, "id");
        layout.layout_id = JsonValues.string(json, "layout_id");
        layout.name = JsonValues.string(json, "name", "title");
        layout.type = JsonValues.string(json, "type");
        Object extra = json.opt("extra_details");
        if (extra instanceof JSONObject) {
            layout.extraDetailsJson = extra.toString();
        } else if (extra != null && extra != JSONObject.NULL) {
            layout.extra_details = String.valueOf(extra);
        }
        layout.limit = json.optInt("limit", 0);
        layout.originalLimit = layout.limit;
        layout.position = json.optInt("position", 0);
        layout.timer = JsonValues.string(json, "timer");
        layout.url = JsonValues.string(json, "url");
        layout.bg_color = JsonValues.string(json, "bg_color");
        layout.rowCount = json.optInt("row_count", json.optInt("rowCount", 0));
        layout.selected_postion = json.optInt("selected_position", 0);
        layout.shelf_multiplier = json.optInt("shelf_multiplier", 1);
        layout.cache_disabled = json.optBoolean("cache_disabled", false);
        layout.display_title = json.optBoolean("display_title", true);
        JSONObject configuration = json.optJSONObject("configuration");
        if (configuration != null) {
            layout.configurationBannerJson = configuration.toString();
        }
        JSONObject category = json.optJSONObject("category");
        if (category != null) {
            layout.categoryModel = CategoryModel.fromJson(category);
        }
        JSONArray banners = json.optJSONArray("banners");
        if (banners == null) {
            banners = json.optJSONArray("list");
        }
        if (banners != null) {
            layout.list = BannerModel.listFromJson(banners);
        }
        JSONArray children = json.optJSONArray("layouts");
        if (children == null) {
            children = json.optJSONArray("children");
        }
        if (children != null) {
            layout.layoutModels = listFromJson(children);
        }
        return layout;
    }

    /** Reads an array of layout objects; entries that are not objects are skipped. */
    public static ArrayList<LayoutModel> listFromJson(JSONArray array) {
        ArrayList<LayoutModel> layouts = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    layouts.add(fromJson(item));
                }
            }
        }
        return layouts;
    }

    protected LayoutModel(Parcel in) {
        id = in.readString();
        layout_id = in.readString();
        name = in.readString();
        type = in.readString();
        extra_details = in.readString();
        extraDetailsJson = in.readString();
        configurationBannerJson = in.readString();
        limit = in.readInt();
        originalLimit = in.readInt();
        position = in.readInt();
        timer = in.readString();
        url = in.readString();
        bg_color = in.readString();
        rowCount = in.readInt();
        selected_postion = in.readInt();
        shelf_multiplier = in.readInt();
        cache_disabled = in.readByte() != 0;
        display_title = in.readByte() != 0;
        is_api_request_sent = in.readByte() != 0;
        is_request_sent = in.readByte() != 0;
        is_item_decorated = in.readByte() != 0;
        categoryModel = in.readParcelable(CategoryModel.class.getClassLoader());
        productModel = in.createTypedArrayList(ProductModel.CREATOR);
        list = in.createTypedArrayList(BannerModel.CREATOR);
        layoutModels = in.createTypedArrayList(LayoutModel.CREATOR);
    }

    // The write order must match the read order in LayoutModel(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(layout_id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(extra_details);
        dest.writeString(extraDetailsJson);
        dest.writeString(configurationBannerJson);
        dest.writeInt(limit);
        dest.writeInt(originalLimit);
        dest.writeInt(position);
        dest.writeString(timer);
        dest.writeString(url);
        dest.writeString(bg_color);
        dest.writeInt(rowCount);
        dest.writeInt(selected_postion);
        dest.writeInt(shelf_multiplier);
        dest.writeByte((byte) (cache_disabled ? 1 : 0));
        dest.writeByte((byte) (display_title ? 1 : 0));
        dest.writeByte((byte) (is_api_request_sent ? 1 : 0));
        dest.writeByte((byte) (is_request_sent ? 1 : 0));
        dest.writeByte((byte) (is_item_decorated ? 1 : 0));
        dest.writeParcelable(categoryModel, flags);
        dest.writeTypedList(productModel);
        dest.writeTypedList(list);
        dest.writeTypedList(layoutModels);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LayoutModel> CREATOR = new Parcelable.Creator<LayoutModel>() {
        @Override
        public LayoutModel createFromParcel(Parcel in) {
            return new LayoutModel(in);
        }

        @Override
        public LayoutModel[] newArray(int size) {
            return new LayoutModel[size];
        }
    };
}
