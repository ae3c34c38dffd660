package privaza.android.baselib.model.integrations;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Local delivery choice of the cart: the date (as sent and as shown) and the time slot,
 * with the time slots of the chosen date.
 */
public class CartLocalDeliveryModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Date as sent with the order. */
    private String selected_date;
    /** Date as shown to the shopper. */
    private String selected_display_date;
    private String selected_time;
    private ArrayList<String> timeListArrayList = new ArrayList<>();

    public CartLocalDeliveryModel() {
    }

    public String getSelected_date() {
        return selected_date;
    }

    public void setSelected_date(String selected_date) {
        this.selected_date = selected_date;
    }

    public String getSelected_display_date() {
        return selected_display_date;
    }

    public void setSelected_display_date(String selected_display_date) {
        this.selected_display_date = selected_display_date;
    }

    public String getSelected_time() {
        return selected_time;
    }

    public void setSelected_time(String selected_time) {
        this.selected_time = selected_time;
    }

    public ArrayList<String> getTimeListArrayList() {
        return timeListArrayList;
    }

    public void setTimeListArrayList(ArrayList<String> timeListArrayList) {
        this.timeListArrayList = timeListArrayList;
    }
}
