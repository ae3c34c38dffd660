/*
 * Holds one wish-list entry and carries it between components as a Parcelable. The nested product
 * is written with writeParcelable and read back with ProductModel's class loader, followed by the
 * variant id and the availability flag as one byte.
 */
package privaza.android.baselib.model;

/**
 * One wish-list entry: the product, the variant, and whether the store still sells it.
 */
public class WishListItem implements android.os.Parcelable {

    private ProductModel product;
    private String variant_id;
    /**
     * Starts as true, so an entry counts as available until setAvailable_onStore(false) or a
     * parcel says otherwise.
     */
    private boolean available_onStore = true;

    public WishListItem() {
    }

    protected WishListItem(android.os.Parcel in) {
        // readParcelable needs ProductModel's class loader to find its CREATOR; product, variant
        // id and flag must be read in the order writeToParcel writes them.
        product = in.readParcelable(ProductModel.class.getClassLoader());
        variant_id = in.readString();
        available_onStore = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // writeParcelable writes the class name ahead of the product so readParcelable can pick
        // the creator; a null product is read back as null.
        dest.writeParcelable(product, flags);
        dest.writeString(variant_id);
        dest.writeByte((byte) (available_onStore ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WishListItem> CREATOR = new Creator<WishListItem>() {
        @Override
        public WishListItem createFromParcel(android.os.Parcel in) {
            return new WishListItem(in);
        }

        @Override
        public WishListItem[] newArray(int size) {
            return new WishListItem[size];
        }
    };

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public boolean isAvailable_onStore() {
        return available_onStore;
    }

    public void setAvailable_onStore(boolean available_onStore) {
        this.available_onStore = available_onStore;
    }
}
