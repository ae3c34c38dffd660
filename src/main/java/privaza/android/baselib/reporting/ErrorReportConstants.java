package privaza.android.baselib.reporting;

/** Labels for ErrorReportTask's middle arguments used by the reporting screens. */
public final class ErrorReportConstants {

    private ErrorReportConstants() {
    }

    public static final String REPORT_ADDRESS = "report_address";
    public static final String REPORT_SUBJECT = "report_subject";
}
