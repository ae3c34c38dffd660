package privaza.android.baselib.helpers;

import android.text.Html;
import android.text.TextUtils;

/** Formats a cart line's custom attribute for display in HTML text: "Name: value<br/>". */
public class AttributeFormatter {

    public static final AttributeFormatter INSTANCE = new AttributeFormatter();

    private AttributeFormatter() {
    }

    public String format(String name, String value) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return Html.escapeHtml(name) + ": " + Html.escapeHtml(value == null ? "" : value) + "<br/>";
    }
}
