package privaza.android.baselib.helper;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Normalizer;
import java.util.Currency;
import java.util.Locale;

import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.utils.AppDetails;
import privaza.android.baselib.utils.Logger;

/** Formatting and device helpers: prices, discounts, colours, URLs. */
public class CommonUtils {

    private static CommonUtils instance;
    private static WeakReference<Context> listenerContext;

    private final Context context;

    private CommonUtils(Context context) {
        this.context = context;
    }

    public static synchronized CommonUtils getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new CommonUtils(app != null ? app : context);
        }
        return instance;
    }

    /** Remembers the screen that hosts the app's navigation. */
    public static void registerListener(Context context, Context listener) {
        listenerContext = listener != null ? new WeakReference<>(listener) : null;
        getInstance(context);
    }

    /**
     * An amount of the store's currency as money: converted by the shopper's currency's rate when
     * it has one, with that currency's format when it has one ("${{amount}}"), otherwise with the
     * currency's symbol (the shopper's, else the store's). Text that is not a number is returned
     * as it is.
     */
    public static String formatMoney(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "";
        }
        AppDetails details = AppDetails.getInstance();
        CurrencyModel selected = details.getSelectedCurrency();
        String number;
        try {
            BigDecimal value = new BigDecimal(amount.trim());
            if (selected != null && selected.getRate() > 0) {
                value = value.multiply(BigDecimal.valueOf(selected.getRate()));
            }
            number = value.setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return amount;
        }
        if (selected != null && !TextUtils.isEmpty(selected.getCurrency_format())
                && selected.getCurrency_format().contains("{{")) {
            return selected.getCurrency_format().replaceAll("\\{\\{\\s*[a-z_]+\\s*\\}\\}", number);
        }
        String code = selected != null && !TextUtils.isEmpty(selected.getCurrency_code())
                ? selected.getCurrency_code() : details.getCurrency();
        if (TextUtils.isEmpty(code)) {
            return number;
        }
        try {
            return Currency.getInstance(code.toUpperCase(Locale.ROOT)).getSymbol() + number;
        } catch (IllegalArgumentException e) {
            return code + " " + number;
        }
    }

    /** The price as money; type names the price (product.price, ...), all shown alike. */
    public String formatPrice(String amount, String type) {
        return formatMoney(amount);
    }

    /** A discount percentage without decimals ("12.6" gives "13"). */
    public String formatDiscount(String discount) {
        if (TextUtils.isEmpty(discount)) {
            return "";
        }
        try {
            return new BigDecimal(discount.trim()).setScale(0, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return discount;
        }
    }

    /** First letter upper case. */
    public String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** Width of the screen in pixels. */
    public int getDeviceWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The theme colour of the app; dark gray when the app details give none. */
    public int getThemeColor() {
        return themeColor();
    }

    public static int themeColor() {
        String color = AppDetails.getInstance().getTheme_color();
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                Logger.debug("CommonUtils", "bad theme colour " + color);
            }
        }
        return Color.parseColor("#212121");
    }

    /** A link as a URL to open: "www.x.com" gets "https://"; relative paths go to the store. */
    public String buildUrl(String target) {
        if (TextUtils.isEmpty(target)) {
            return "";
        }
        String url = target.trim();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.startsWith("/")) {
            String domain = AppDetails.getInstance().getMyshopify_domain();
            if (!TextUtils.isEmpty(domain)) {
                return Uri.parse("https://" + domain).buildUpon().encodedPath(url).build().toString();
            }
        }
        return "https://" + url;
    }

    /** Text with accents taken off and other non-ASCII characters dropped. */
    public static String toAscii(String text) {
        if (text == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("[^\\p{ASCII}]", "");
    }
}
