package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of an order summary (subtotal, shipping, tax, a discount, a gift card …): its
 * amount and whether it adds to the total or is taken off.
 */
public class OrderDetailsItemModel implements Parcelable {

    /** Kind of row ("subtotal", "shipping", "discount", "gift_card" …). */
    private String id;
    /** Label of the row; for discounts and gift cards their JSON. */
    private String name;
    private float amount;
    /** True when the amount adds to the total, false when it is taken off. */
    private boolean add = true;

    public OrderDetailsItemModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public OrderDetailsItemModel(String id, String name, float amount, boolean add) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.add = add;
    }

    protected OrderDetailsItemModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        amount = in.readFloat();
        add = in.readByte() != 0;
    }

    // The write order must match the read order in OrderDetailsItemModel(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeFloat(amount);
        dest.writeByte((byte) (add ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OrderDetailsItemModel> CREATOR = new Parcelable.Creator<OrderDetailsItemModel>() {
        @Override
        public OrderDetailsItemModel createFromParcel(Parcel in) {
            return new OrderDetailsItemModel(in);
        }

        @Override
        public OrderDetailsItemModel[] newArray(int size) {
            return new OrderDetailsItemModel[size];
        }
    };
}
