/*
 * Models one banner: its image address, what a tap opens, when it shows and how it is drawn.
 * fromJson fills it from a server object and accepts alternate key names. It builds an ImageInfo
 * from the image address and a CategoryModel for the tap target, and listFromJson applies it to
 * each object in an array. The model then travels between screens as a Parcelable, and the write
 * and read orders must stay matched, including the two nested parcelables.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One banner of a home or category banner layout: its image, what a tap opens and when it
 * shows.
 */
public class BannerModel implements Parcelable {

    private String banner_id;
    private String banner_name;
    /** Address of the banner image. */
    private String banner_url;
    /** What a tap opens: "category", "product", "web_url", "shop_the_look" … */
    private String type_of_banner;
    /** "gif" for animated images, else empty or "image". */
    private String image_type;
    /** Address opened for web banners. */
    private String web_url;
    /** Epoch milliseconds as text; empty shows the banner always. */
    private String start_time;
    private String end_time;
    /** "normal", "vertical_large" … */
    private String view_type;
    /**
     * fromJson builds this from banner_url, so it holds the same address as its src.
     */
    private ImageInfo imageInfo;
    /** The collection or product the banner opens. */
    private CategoryModel categoryModel;

    /**
     * The empty constructor leaves every field null, for code that builds banners through the
     * setters.
     */
    public BannerModel() {
    }

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getBanner_name() {
        return banner_name;
    }

    public void setBanner_name(String banner_name) {
        this.banner_name = banner_name;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getType_of_banner() {
        return type_of_banner;
    }

    public void setType_of_banner(String type_of_banner) {
        this.type_of_banner = type_of_banner;
    }

    public String getImage_type() {
        return image_type;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getView_type() {
        return view_type;
    }

    public void setView_type(String view_type) {
        this.view_type = view_type;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    /**
     * Reads a banner object. Keys: banner_id (or id), banner_name (or name), banner_url (or
     * image_url), type_of_banner (or type), image_type, web_url, start_time, end_time,
     * view_type, and the target: category_id / category_name / handle or a "category" object.
     */
    public static BannerModel fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        BannerModel banner = new BannerModel();
        banner.banner_id = JsonValues.string(json, "banner_id", "id");
        banner.banner_name = JsonValues.string(json, "banner_name", "name");
        banner.banner_url = JsonValues.string(json, "banner_url", "image_url");
        banner.type_of_banner = JsonValues.string(json, "type_of_banner", "type");
        banner.image_type = JsonValues.string(json, "image_type");
        // Web banners also accept the key "url" for their address.
        banner.web_url = JsonValues.string(json, "web_url", "url");
        banner.start_time = JsonValues.string(json, "start_time");
        banner.end_time = JsonValues.string(json, "end_time");
        banner.view_type = JsonValues.string(json, "view_type");
        // No ImageInfo is made when the image address lookup gives null, so getImageInfo can
        // return null and callers must check it.
        if (banner.banner_url != null) {
            banner.imageInfo = new ImageInfo();
            banner.imageInfo.setSrc(banner.banner_url);
        }
        // A nested "category" object takes precedence, and the flat keys below are read only when
        // it is absent. Example: {"category":{...},"category_id":"5"} ignores the "5".
        JSONObject category = json.optJSONObject("category");
        if (category != null) {
            banner.categoryModel = CategoryModel.fromJson(category);
        } else if (json.has("category_id") || json.has("value")) {
            banner.categoryModel = new CategoryModel();
            banner.categoryModel.setCategory_id(JsonValues.string(json, "category_id", "value"));
            // The target name falls back to the banner's own name, so a banner that has only an id
            // and a banner_name still opens a titled target.
            banner.categoryModel.setCategory_name(JsonValues.string(json, "category_name", "banner_name", "name"));
            banner.categoryModel.setHandle(JsonValues.string(json, "handle"));
            // The target takes the banner's type as its categoryType, so the built CategoryModel
            // opens the same way the banner says it should.
            banner.categoryModel.setCategoryType(banner.type_of_banner);
        }
        return banner;
    }

    /** Reads an array of banner objects; entries that are not objects are skipped. */
    public static ArrayList<BannerModel> listFromJson(JSONArray array) {
        // Never returns null: a null array gives an empty list.
        ArrayList<BannerModel> banners = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    // fromJson always gets a non-null item here, so the list holds no null
                    // entries.
                    banners.add(fromJson(item));
                }
            }
        }
        return banners;
    }

    /**
     * Reads the fields in writeToParcel's order; the nested models use their own class loaders so
     * their CREATORs can be found.
     */
    protected BannerModel(Parcel in) {
        banner_id = in.readString();
        banner_name = in.readString();
        banner_url = in.readString();
        type_of_banner = in.readString();
        image_type = in.readString();
        web_url = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        view_type = in.readString();
        imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        categoryModel = in.readParcelable(CategoryModel.class.getClassLoader());
    }

    // The write order must match the read order in BannerModel(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(banner_id);
        dest.writeString(banner_name);
        dest.writeString(banner_url);
        dest.writeString(type_of_banner);
        dest.writeString(image_type);
        dest.writeString(web_url);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(view_type);
        // writeParcelable records the class name before the data; a null model is written as null
        // and read back as null.
        dest.writeParcelable(imageInfo, flags);
        dest.writeParcelable(categoryModel, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * Android looks this field up by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<BannerModel> CREATOR = new Parcelable.Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel in) {
            return new BannerModel(in);
        }

        @Override
        public BannerModel[] newArray(int size) {
            return new BannerModel[size];
        }
    };
}
