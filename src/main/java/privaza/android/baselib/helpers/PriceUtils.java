/*
 * Turns numeric text into its shortest plain decimal form for display, and leaves text that is not
 * a number as it was.
 */
package privaza.android.baselib.helpers;

import android.text.TextUtils;

import java.math.BigDecimal;

/** Number text for display. */
public final class PriceUtils {

    private PriceUtils() {
    }

    /** The number without needless decimals ("2.0" gives "2", "2.50" gives "2.5"). */
    public static String getPrice(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            BigDecimal number = new BigDecimal(value.trim()).stripTrailingZeros();
            // stripTrailingZeros turns "200" into 2E+2 with scale -2, so setScale(0) brings it
            // back to 200.
            return number.scale() < 0 ? number.setScale(0).toPlainString() : number.toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
