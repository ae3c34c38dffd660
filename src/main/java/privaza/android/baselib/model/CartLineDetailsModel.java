package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One discount applied to a cart line: its title and the amount taken off.
 */
public class CartLineDetailsModel implements Parcelable {

    /** Title of the discount (URL-encoded, as the cart stores it). */
    private String discountTile;
    private float discountedAmount;

    public CartLineDetailsModel() {
    }

    public String getDiscountTile() {
        return discountTile;
    }

    public void setDiscountTile(String discountTile) {
        this.discountTile = discountTile;
    }

    public float getDiscountedAmount() {
        return discountedAmount;
    }

    public void setDiscountedAmount(float discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    protected CartLineDetailsModel(Parcel in) {
        discountTile = in.readString();
        discountedAmount = in.readFloat();
    }

    // The write order must match the read order in CartLineDetailsModel(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(discountTile);
        dest.writeFloat(discountedAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CartLineDetailsModel> CREATOR = new Parcelable.Creator<CartLineDetailsModel>() {
        @Override
        public CartLineDetailsModel createFromParcel(Parcel in) {
            return new CartLineDetailsModel(in);
        }

        @Override
        public CartLineDetailsModel[] newArray(int size) {
            return new CartLineDetailsModel[size];
        }
    };
}
