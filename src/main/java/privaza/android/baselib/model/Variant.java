/*
 * Holds one purchasable variant of a product: id and title, prices, options, images, stock,
 * shipping and selling plans. Values are set through setters and moved between Android components
 * as a Parcelable. The Parcel constructor reads exactly the thirteen fields writeToParcel writes,
 * in the same order, and the three lists go through the typed-list calls using the CREATOR of
 * ProductOptions, ImageInfo and SubscriptionPlanModel.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import privaza.android.baselib.model.integrations.subscriptions.SubscriptionPlanModel;

/**
 * One variant of a product. Field names are the keys of the stored cart JSON
 * (variants_Id, imageInfoArray …), which Gson writes from this class.
 */
public class Variant implements Parcelable {

    private String variants_Id;
    private String title;
    private float price;
    private float original_price;
    /** Discount on the variant (key "discounted_price" in the stored cart). */
    private float total_discount;
    private ArrayList<ProductOptions> optionList;
    private ArrayList<ImageInfo> imageInfoArray;
    /** True when the store tracks stock for this variant, so quantity limits apply. */
    private boolean quantityCheck;
    /** Units in stock. */
    private int quantity;
    private int position;
    private double shippingCharges;
    private boolean shippingRequires;
    /** Selling plans of this variant; null when it cannot be bought as a subscription. */
    private ArrayList<SubscriptionPlanModel> variantSubscriptionPlanModel;

    /**
     * Leaves every list null, every number zero and every flag false, e.g. a fresh Variant has
     * price 0.0, quantity 0 and no selling plans.
     */
    public Variant() {
    }

    public String getVariants_Id() {
        return variants_Id;
    }

    public void setVariants_Id(String variants_Id) {
        this.variants_Id = variants_Id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(float original_price) {
        this.original_price = original_price;
    }

    public float getTotal_discount() {
        return total_discount;
    }

    public void setTotal_discount(float total_discount) {
        this.total_discount = total_discount;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public ArrayList<ImageInfo> getImageInfoArrayList() {
        return imageInfoArray;
    }

    public void setImageInfoArrayList(ArrayList<ImageInfo> imageInfoArray) {
        this.imageInfoArray = imageInfoArray;
    }

    public boolean isQuantityCheck() {
        return quantityCheck;
    }

    public void setQuantityCheck(boolean quantityCheck) {
        this.quantityCheck = quantityCheck;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public double getShippingCharges() {
        return shippingCharges;
    }

    public void setShippingCharges(double shippingCharges) {
        this.shippingCharges = shippingCharges;
    }

    public boolean isShippingRequires() {
        return shippingRequires;
    }

    public void setShippingRequires(boolean shippingRequires) {
        this.shippingRequires = shippingRequires;
    }

    public ArrayList<SubscriptionPlanModel> getVariantSubscriptionPlanModel() {
        return variantSubscriptionPlanModel;
    }

    public void setVariantSubscriptionPlanModel(ArrayList<SubscriptionPlanModel> variantSubscriptionPlanModel) {
        this.variantSubscriptionPlanModel = variantSubscriptionPlanModel;
    }

    /**
     * Mirrors writeToParcel field by field; reordering or inserting a field on only one side
     * misreads every field after it.
     */
    protected Variant(Parcel in) {
        variants_Id = in.readString();
        title = in.readString();
        price = in.readFloat();
        original_price = in.readFloat();
        total_discount = in.readFloat();
        // createTypedArrayList returns null when writeTypedList was given null, so a null list
        // stays null after a round trip and an empty list stays empty.
        optionList = in.createTypedArrayList(ProductOptions.CREATOR);
        imageInfoArray = in.createTypedArrayList(ImageInfo.CREATOR);
        // Booleans are one byte each, nonzero read as true.
        quantityCheck = in.readByte() != 0;
        quantity = in.readInt();
        position = in.readInt();
        // shippingCharges is a double while the prices are floats, so it needs readDouble here and
        // writeDouble below; mixing the sizes would misalign all later fields.
        shippingCharges = in.readDouble();
        shippingRequires = in.readByte() != 0;
        // A null plan list comes back null, so the "not sold as a subscription" meaning of null
        // survives the parcel.
        variantSubscriptionPlanModel = in.createTypedArrayList(SubscriptionPlanModel.CREATOR);
    }

    // The write order must match the read order in Variant(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(variants_Id);
        dest.writeString(title);
        dest.writeFloat(price);
        dest.writeFloat(original_price);
        dest.writeFloat(total_discount);
        // writeTypedList writes each element through its own writeToParcel, so ProductOptions and
        // ImageInfo must write what their CREATORs read back.
        dest.writeTypedList(optionList);
        dest.writeTypedList(imageInfoArray);
        dest.writeByte((byte) (quantityCheck ? 1 : 0));
        dest.writeInt(quantity);
        dest.writeInt(position);
        dest.writeDouble(shippingCharges);
        dest.writeByte((byte) (shippingRequires ? 1 : 0));
        dest.writeTypedList(variantSubscriptionPlanModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel, Intent and createTypedArrayList to rebuild Variant instances through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Variant> CREATOR = new Parcelable.Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel in) {
            return new Variant(in);
        }

        @Override
        public Variant[] newArray(int size) {
            // Gives an array of nulls of the requested size for the Parcel machinery to fill.
            return new Variant[size];
        }
    };
}
