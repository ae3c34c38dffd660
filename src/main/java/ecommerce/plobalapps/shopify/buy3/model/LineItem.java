/*
 * Describes one line of a checkout: variant, product, titles, quantity, price, image, per-line
 * discount allocations and custom attributes. An instance can be built from values, mapped by Gson
 * through the SerializedName keys, or sent between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package ecommerce.plobalapps.shopify.buy3.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ecommerce.plobalapps.shopify.buy3.util.Preconditions;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import privaza.android.baselib.model.ImageInfo;

/**
 * Line item
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class LineItem implements Parcelable, Serializable {

    @SerializedName("variantId")
    public String variantId;

    @SerializedName("title")
    public String title;

    @SerializedName("quantity")
    public int quantity;

    @SerializedName("productId")
    public String productId;

    // Has no SerializedName, so Gson falls back to the field name, "id".
    public String id;

    @SerializedName("variantTitle")
    public String variantTitle;

    @SerializedName("price")
    public BigDecimal price;

    @SerializedName("imageInfo")
    public ImageInfo imageInfo;

    // The JSON key is the singular "discountLineItem", not the field name. Changing the annotation
    // changes the JSON format.
    @SerializedName("discountLineItem")
    public List<Checkout.DiscountAllocation> discountLineItems;

    @SerializedName("customAttributes")
    public HashMap<String, String> customAttributes;

    public LineItem(String id,
                    String variantId,
                    String productId,
                    String title,
                    String variantTitle,
                    int quantity,
                    List<Checkout.DiscountAllocation> discountLineItems,
                    BigDecimal price,
                    ImageInfo imageInfo,
                    HashMap<String, String> customAttributes
    ) {
        // variantId, title and price are required. quantity is not checked, so zero or negative
        // values are accepted.
        this.variantId = Preconditions.checkNotNull(variantId, "variantId == null");
        this.title = Preconditions.checkNotNull(title, "title == null");
        this.quantity = quantity;
        this.productId = productId;
        this.id = id;
        this.variantTitle = variantTitle;
        this.price = Preconditions.checkNotNull(price, "price == null");
        this.imageInfo = imageInfo;
        this.discountLineItems = discountLineItems;
        this.customAttributes = customAttributes;
    }

    @Override
    public String toString() {
        // Omits id, productId, variantTitle, image, discounts and attributes.
        return "LineItem{" +
                "variantId='" + variantId + '\'' +
                ", title='" + title + '\'' +
                ", quantity=" + quantity +
                ", price=" + price +
                '}';
    }

    // Android uses CREATOR to rebuild LineItems from a Parcel. It delegates to the protected
    // Parcel constructor, not the checked one.
    public static final Creator<LineItem> CREATOR = new Creator<LineItem>() {
        @Override
        public LineItem createFromParcel(Parcel in) {
            return new LineItem(in);
        }

        @Override
        public LineItem[] newArray(int size) {
            return new LineItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero states that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is variantId, title, productId, variantTitle, id, quantity, price,
        // imageInfo, customAttributes, discountLineItems. The Parcel constructor reads back in
        // exactly this order, so any change must be mirrored there.
        dest.writeString(variantId);
        dest.writeString(title);
        dest.writeString(productId);
        dest.writeString(variantTitle);
        dest.writeString(id);
        dest.writeInt(quantity);
        // Parcel has no BigDecimal writer, so price goes through Java serialization, as does the
        // attribute map.
        dest.writeSerializable(price);
        dest.writeParcelable(imageInfo, flags);
        dest.writeSerializable(customAttributes);
        // DiscountAllocation is Serializable rather than Parcelable, so writeList stores each
        // element in serialized form.
        dest.writeList(discountLineItems);
    }

    protected LineItem(Parcel in) {
        variantId = in.readString();
        title = in.readString();
        productId = in.readString();
        variantTitle = in.readString();
        id = in.readString();
        quantity = in.readInt();
        price = (BigDecimal) in.readSerializable();
        // Passing ImageInfo's class loader lets Parcel find the Parcelable class when rebuilding
        // the image.
        imageInfo = in.readParcelable(ImageInfo.class.getClassLoader());
        // The map comes back as a plain Serializable and is cast without checking its key and
        // value types.
        customAttributes = (HashMap<String, String>) in.readSerializable();
        // readList fills an existing list rather than returning one, so a fresh ArrayList is
        // created first.
        discountLineItems = new ArrayList<>();
        in.readList(discountLineItems, Checkout.DiscountAllocation.class.getClassLoader());
    }
}
