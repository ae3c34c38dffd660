/*
 * Holds one cart line and carries it between components as a Parcel. writeToParcel and the Parcel
 * constructor walk the same order: the nested ProductModel, the variant id, numbers and flags,
 * plan and subscription strings, the attribute map, the line ids, the CartLineDetailsModel list
 * and the discount int. The attribute map goes through writeStringMap and readStringMap. A new
 * line starts out available for sale, with unknown stock, no selling plan and an empty,
 * insertion-ordered attribute map.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One line of the local cart: the product, the chosen variant, quantity, selling plan and
 * custom attributes. Parcelable for Bundles; Gson writes it as JSON for the pending cart.
 */
public class ShoppingCartItem implements Parcelable {

    private ProductModel product;
    private String variant_id;
    /** Index of the chosen variant in product.getVariantList(). */
    private int variantIndex;
    private int quantity;
    /** Units available; -1 when not known. */
    private int availQuantity = -1;
    /**
     * Starts true, so a line counts as for sale until a setter says otherwise; the parcel carries
     * whatever value it holds.
     */
    private boolean availableForSale = true;
    private boolean isOutOfStock;
    /**
     * Empty string, not null, when no selling plan is chosen.
     */
    private String selling_plan_id = "";
    private String selling_plan_name = "";
    /** "1" when the product is subscription only, else "0". */
    private String subscriptionOnly = "0";
    /** Text of the chosen subscription, shown under the line. */
    private String subscriptionString = "";
    /**
     * A LinkedHashMap keeps attributes in the order they were added. readStringMap also builds a
     * LinkedHashMap, so that order survives a parcel round trip. The declared type is HashMap, so
     * the setter accepts either kind.
     */
    private HashMap<String, String> customAttributes = new LinkedHashMap<>();
    /** Id of the line in the store cart, used to match line messages. */
    private String line_item_unique_id;
    /** Id of the line in the Storefront cart, once synced. */
    private String cartLineItemId;
    private ArrayList<CartLineDetailsModel> cartLineDetailsModel;
    private int has_discount_allocation;

    public ShoppingCartItem() {
    }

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

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getAvailQuantity() {
        return availQuantity;
    }

    public void setAvailQuantity(int availQuantity) {
        this.availQuantity = availQuantity;
    }

    public boolean isAvailableForSale() {
        return availableForSale;
    }

    public void setAvailableForSale(boolean availableForSale) {
        this.availableForSale = availableForSale;
    }

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public String getSelling_plan_id() {
        return selling_plan_id;
    }

    public void setSelling_plan_id(String selling_plan_id) {
        this.selling_plan_id = selling_plan_id;
    }

    public String getSelling_plan_name() {
        return selling_plan_name;
    }

    public void setSelling_plan_name(String selling_plan_name) {
        this.selling_plan_name = selling_plan_name;
    }

    public String getSubscriptionOnly() {
        return subscriptionOnly;
    }

    public void setSubscriptionOnly(String subscriptionOnly) {
        this.subscriptionOnly = subscriptionOnly;
    }

    public String getSubscriptionString() {
        return subscriptionString;
    }

    public void setSubscriptionString(String subscriptionString) {
        this.subscriptionString = subscriptionString;
    }

    public HashMap<String, String> getCustomAttributes() {
        return customAttributes;
    }

    /**
     * Replaces the map outright. A plain HashMap passed here has no set order, and a null map is
     * allowed and comes back null after parceling.
     */
    public void setCustomAttributes(HashMap<String, String> customAttributes) {
        this.customAttributes = customAttributes;
    }

    public String getLine_item_unique_id() {
        return line_item_unique_id;
    }

    public void setLine_item_unique_id(String line_item_unique_id) {
        this.line_item_unique_id = line_item_unique_id;
    }

    public String getCartLineItemId() {
        return cartLineItemId;
    }

    public void setCartLineItemId(String cartLineItemId) {
        this.cartLineItemId = cartLineItemId;
    }

    public ArrayList<CartLineDetailsModel> getCartLineDetailsModel() {
        return cartLineDetailsModel;
    }

    public void setCartLineDetailsModel(ArrayList<CartLineDetailsModel> cartLineDetailsModel) {
        this.cartLineDetailsModel = cartLineDetailsModel;
    }

    public int getHas_discount_allocation() {
        return has_discount_allocation;
    }

    public void setHas_discount_allocation(int has_discount_allocation) {
        this.has_discount_allocation = has_discount_allocation;
    }

    /**
     * Writes the entry count, then each key and value in iteration order. A count of -1 stands for
     * a null map, so readStringMap can tell it from an empty one. Example: a map holding "Gift" to
     * "yes" becomes 1, "Gift", "yes", while an empty map becomes just 0.
     */
    private static void writeStringMap(Parcel dest, HashMap<String, String> map) {
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    /**
     * Reverses writeStringMap: a negative count gives null, otherwise it reads that many key-value
     * pairs into a new LinkedHashMap.
     */
    private static HashMap<String, String> readStringMap(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        HashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            // The key is read before the value because Java evaluates arguments left to right,
            // matching the key-then-value write order.
            map.put(in.readString(), in.readString());
        }
        return map;
    }

    /**
     * Reads fields in writeToParcel's order; any mismatch shifts every later read and corrupts the
     * line.
     */
    protected ShoppingCartItem(Parcel in) {
        // The product comes first and is rebuilt through ProductModel's CREATOR, found with its
        // class loader; it is null if no product was written.
        product = in.readParcelable(ProductModel.class.getClassLoader());
        variant_id = in.readString();
        variantIndex = in.readInt();
        quantity = in.readInt();
        // The -1 that marks unknown stock travels as an ordinary int.
        availQuantity = in.readInt();
        availableForSale = in.readByte() != 0;
        isOutOfStock = in.readByte() != 0;
        selling_plan_id = in.readString();
        selling_plan_name = in.readString();
        subscriptionOnly = in.readString();
        subscriptionString = in.readString();
        customAttributes = readStringMap(in);
        line_item_unique_id = in.readString();
        cartLineItemId = in.readString();
        // Built through CartLineDetailsModel.CREATOR, so that type must be Parcelable; a list
        // written as null comes back null.
        cartLineDetailsModel = in.createTypedArrayList(CartLineDetailsModel.CREATOR);
        has_discount_allocation = in.readInt();
    }

    // The write order must match the read order in ShoppingCartItem(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores ProductModel's class name before its contents, which the
        // constructor's readParcelable relies on.
        dest.writeParcelable(product, flags);
        dest.writeString(variant_id);
        dest.writeInt(variantIndex);
        dest.writeInt(quantity);
        dest.writeInt(availQuantity);
        dest.writeByte((byte) (availableForSale ? 1 : 0));
        dest.writeByte((byte) (isOutOfStock ? 1 : 0));
        dest.writeString(selling_plan_id);
        dest.writeString(selling_plan_name);
        dest.writeString(subscriptionOnly);
        dest.writeString(subscriptionString);
        // Written through the helper so the constructor can read it back with readStringMap in the
        // same count-then-pairs form.
        writeStringMap(dest, customAttributes);
        dest.writeString(line_item_unique_id);
        dest.writeString(cartLineItemId);
        dest.writeTypedList(cartLineDetailsModel);
        dest.writeInt(has_discount_allocation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name to rebuild a line from a parcel or to size an array of
     * lines; newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<ShoppingCartItem> CREATOR = new Parcelable.Creator<ShoppingCartItem>() {
        @Override
        public ShoppingCartItem createFromParcel(Parcel in) {
            return new ShoppingCartItem(in);
        }

        @Override
        public ShoppingCartItem[] newArray(int size) {
            return new ShoppingCartItem[size];
        }
    };
}
