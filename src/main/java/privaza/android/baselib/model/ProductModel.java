/*
 * Holds a product's fields for the screens and moves them between Android components as a Parcel.
 * The Parcel constructor and writeToParcel walk one fixed sequence: thirteen strings, one nested
 * ImageInfo, three typed lists of images, options and variants, three flags as single bytes, then
 * the two public strings. ImageInfo, ProductOptions and Variant are read through their own
 * CREATORs, so each must be Parcelable itself. Fields start null or false until a setter or a
 * parcel read fills them, so any getter here can return null.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * A product as the screens use it: ids, texts, images, options and variants.
 * Gson writes it to the stored cart JSON (see jsonObject), so field names are its keys.
 */
public class ProductModel implements Parcelable {

    /**
     * Ids, texts and the three date fields are kept as the strings they arrive as; nothing in this
     * class parses or checks them.
     */
    private String product_id;
    private String title;
    private String description;
    private String vendor;
    private String product_type;
    private String tags;
    private String created_at;
    private String updated_at;
    private String published_at;
    private String productHandle;
    private String productURL;
    /** The product as JSON text, as it was stored in the local cart. */
    private String jsonObject;
    /** Custom attributes not to show, as the cart record gives them. */
    private String excludeProperties;
    /**
     * Single image kept apart from imageInfoList; it is written as a nested Parcelable and may be
     * null on both sides of a parcel trip.
     */
    private ImageInfo imageInfo;
    /**
     * The three lists stay null until set. The parcel keeps null apart from empty, because
     * writeTypedList marks a null list and createTypedArrayList returns null for that mark.
     */
    private ArrayList<ImageInfo> imageInfoList;
    private ArrayList<ProductOptions> optionList;
    private ArrayList<Variant> variantList;
    /** True when no variant can be bought. Public: screens read the field directly. */
    public boolean isOutOfStock;
    /** False while only the list fields are loaded; true once the full details are. */
    private boolean isAllDetailsAvailable;
    /** True when the product can only be bought as a subscription. */
    private boolean subscriptionOnly;
    /** Title in the selected language, when the store has several. */
    public String product_selected_lang_title;
    /** Variant chosen on the cart edit dialog. */
    public String selectedVariantId;

    /**
     * Leaves every field null or false; a full product is built up afterwards through the setters.
     */
    public ProductModel() {
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getPublished_at() {
        return published_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public String getProductHandle() {
        return productHandle;
    }

    public void setProductHandle(String productHandle) {
        this.productHandle = productHandle;
    }

    public String getProductURL() {
        return productURL;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getExcludeProperties() {
        return excludeProperties;
    }

    public void setExcludeProperties(String excludeProperties) {
        this.excludeProperties = excludeProperties;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public ArrayList<Variant> getVariantList() {
        return variantList;
    }

    public void setVariantList(ArrayList<Variant> variantList) {
        this.variantList = variantList;
    }

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    /**
     * Sets the same public field that screens may also assign directly, so both paths always agree
     * on its value.
     */
    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public boolean isAllDetailsAvailable() {
        return isAllDetailsAvailable;
    }

    public void setIsAllDetailsAvailable(boolean isAllDetailsAvailable) {
        this.isAllDetailsAvailable = isAllDetailsAvailable;
    }

    public boolean isSubscriptionOnly() {
        return subscriptionOnly;
    }

    public void setSubscriptionOnly(boolean subscriptionOnly) {
        this.subscriptionOnly = subscriptionOnly;
    }

    public String getProduct_selected_lang_title() {
        return product_selected_lang_title;
    }

    public void setProduct_selected_lang_title(String product_selected_lang_title) {
        this.product_selected_lang_title = product_selected_lang_title;
    }

    public String getSelectedVariantId() {
        return selectedVariantId;
    }

    public void setSelectedVariantId(String selectedVariantId) {
        this.selectedVariantId = selectedVariantId;
    }

    /**
     * Rebuilds a product in writeToParcel's exact order. Reading one field out of turn would shift
     * every later read, filling fields with the wrong data or failing when a string is met where a
     * list was expected.
     */
    protected ProductModel(Parcel in) {
        product_id = in.readString();
        title = in.readString();
        description = in.readString();
        vendor = in.readString();
        product_type = in.readString();
        tags = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        published_at = in.readString();
        productHandle = in.readString();
        productURL = in.readString();
        jsonObject = in.readString();
        excludeProperties = in.readString();
        // The class loader lets the Parcel find ImageInfo when it unmarshals the nested object; a
        // null written by writeParcelable comes back null.
        imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        // Each typed list is rebuilt through the CREATOR of its exact element type, because the
        // writer stored only the items' contents and not their class names.
        imageInfoList = in.createTypedArrayList(ImageInfo.CREATOR);
        optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        variantList = in.createTypedArrayList(Variant.CREATOR);
        // Each flag was written as one byte, 1 for true and 0 for false; any non-zero byte reads
        // as true.
        isOutOfStock = in.readByte() != 0;
        isAllDetailsAvailable = in.readByte() != 0;
        subscriptionOnly = in.readByte() != 0;
        // The two public strings come last, after the flags, matching their place in
        // writeToParcel.
        product_selected_lang_title = in.readString();
        selectedVariantId = in.readString();
    }

    // The write order must match the read order in ProductModel(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(product_id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(vendor);
        dest.writeString(product_type);
        dest.writeString(tags);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(published_at);
        dest.writeString(productHandle);
        dest.writeString(productURL);
        dest.writeString(jsonObject);
        dest.writeString(excludeProperties);
        // writeParcelable stores ImageInfo's class name ahead of its contents, which is why the
        // read side passes a class loader; flags are handed on to the nested write.
        dest.writeParcelable(imageInfo, flags);
        // Typed lists store no per-item class name, so the constructor must name the matching
        // CREATOR for each list in the same position.
        dest.writeTypedList(imageInfoList);
        dest.writeTypedList(optionList);
        dest.writeTypedList(variantList);
        // Booleans go out as one byte each, 1 or 0, which is the encoding the constructor
        // reverses.
        dest.writeByte((byte) (isOutOfStock ? 1 : 0));
        dest.writeByte((byte) (isAllDetailsAvailable ? 1 : 0));
        dest.writeByte((byte) (subscriptionOnly ? 1 : 0));
        dest.writeString(product_selected_lang_title);
        dest.writeString(selectedVariantId);
    }

    /**
     * Zero means no field holds a file descriptor, the only special content this flag reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when unparcelling a ProductModel. That includes
     * ShoppingCartItem's nested readParcelable. newArray allocates an array of nulls only.
     */
    public static final Parcelable.Creator<ProductModel> CREATOR = new Parcelable.Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel in) {
            return new ProductModel(in);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };
}
