package privaza.android.baselib.common;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

/** Formats notification times for display. */
public class DateTimeHelper {

    private static final DateTimeHelper INSTANCE = new DateTimeHelper();

    private DateTimeHelper() {
    }

    public static DateTimeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A time in milliseconds (or seconds) since 1970 as text: relative within the last week
     * ("5 minutes ago"), otherwise the date. Text that is not a number is returned as it is.
     */
    public String formatDate(Context context, String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        long time;
        try {
            time = Long.parseLong(timestamp.trim());
        } catch (NumberFormatException e) {
            return timestamp;
        }
        if (time < 100000000000L) {
            time *= 1000L;
        }
        long now = System.currentTimeMillis();
        if (now - time < DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }
}
