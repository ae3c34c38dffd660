package privaza.android.baselib.utils;

/**
 * Labels that screens pass to ErrorReportTask as its two middle arguments (which part of the
 * app, what kind of error). They travel with the report to the server; nothing compares them.
 */
public final class ErrorConstants {

    private ErrorConstants() {
    }

    public static final String APP_ID = "app_id";
    public static final String appId = APP_ID;
    public static final String API_KEY = "api_key";
    public static final String apiKey = API_KEY;
    public static final String appKey = API_KEY;
    public static final String APP_VERSION = "app_version";
    public static final String DEVICE_ID = "device_id";
    public static final String storeId = "store_id";
    public static final String PROJECT_TOKEN = "project_token";
    public static final String URL_PATH = "error-report";

    public static final String ERROR_TYPE = "error_type";
    public static final String errorType = ERROR_TYPE;
    public static final String TYPE = ERROR_TYPE;
    public static final String REPORT_TYPE = "report_type";
    public static final String ERROR_SUBTYPE = "error_subtype";
    public static final String ERROR_CODE = "error_code";
    public static final String errorCode = ERROR_CODE;
    public static final String ERROR_LEVEL = "error_level";
    public static final String LEVEL = ERROR_LEVEL;
    public static final String SEVERITY = "severity";
    public static final String ERROR_TAG = "error_tag";
    public static final String errorTag = ERROR_TAG;
    public static final String TAG = ERROR_TAG;
    public static final String REPORT_TAG = "report_tag";
    public static final String reportTag = REPORT_TAG;
    public static final String reportSubTag = "report_sub_tag";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String errorMessage = ERROR_MESSAGE;
    public static final String MESSAGE = ERROR_MESSAGE;
    public static final String TITLE = "error_title";
    public static final String errorTitle = TITLE;
    public static final String ERROR_SOURCE = "error_source";
    public static final String SOURCE = ERROR_SOURCE;
    public static final String REPORT_SOURCE = "report_source";
    public static final String ERROR_CATEGORY = "error_category";
    public static final String CATEGORY = ERROR_CATEGORY;
    public static final String category = ERROR_CATEGORY;
    public static final String SUBCATEGORY = "error_sub_category";
    public static final String SUB_CATEGORY = SUBCATEGORY;
    public static final String subCategory = SUBCATEGORY;
    public static final String ACTION = "action";
    public static final String DETAILS = "details";
    public static final String extraInfo = "extra_info";
    public static final String extra = extraInfo;
    public static final String reportInfo = "report_info";
    public static final String HOMEPAGE = "homepage";
    public static final String APP_PART_HOMEPAGE = "app_part_homepage";
    public static final String Tag_IncorrectUI = "incorrect_ui";
    public static final String Feature_PullNotifications = "pull_notifications";

    /**
     * Layout id of the cart's checkout flow from the app details ("version_1" opens the payment
     * sheet); set when the app details are read.
     */
    public static String checkoutVersion = "version_1";

    /** Name of the class that last reported; set by screens before they report. */
    public static String CLASS_TAG = "";
}
