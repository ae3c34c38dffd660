package privaza.android.baselib.utils;

import android.content.Context;
import android.text.TextUtils;

import privaza.android.baselib.helper.CommonUtils;

/** Money and card number text for the order screens. */
public class AppFunctions {

    private static AppFunctions instance;

    private AppFunctions() {
    }

    public static synchronized AppFunctions getInstance(Context context) {
        if (instance == null) {
            instance = new AppFunctions();
        }
        return instance;
    }

    public String getMoneyFormat(String amount) {
        return CommonUtils.formatMoney(amount);
    }

    /** The last four digits of a card number behind dots ("•••• 4242"). */
    public String getCardEnding(String cardNumber) {
        if (TextUtils.isEmpty(cardNumber)) {
            return "";
        }
        String digits = cardNumber.replaceAll("[^0-9]", "");
        if (digits.length() > 4) {
            digits = digits.substring(digits.length() - 4);
        }
        return "\u2022\u2022\u2022\u2022 " + digits;
    }
}
