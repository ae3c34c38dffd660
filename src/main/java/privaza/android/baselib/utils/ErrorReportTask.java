package privaza.android.baselib.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

import privaza.android.baselib.network.ApiClient;
import privaza.android.baselib.network.ResponseHandler;

/**
 * Reports a caught exception to the maker's server: execute() POSTs a JSON report to the base URL
 * + "error-report" on a background thread. The report holds the two labels the caller passes
 * (an app id or error constants), the reporting class, the exception and the device. Without a
 * base URL the report is only logged. A task sends once; execute() returns the task itself, so a
 * repeated execute() sends nothing more.
 */
public class ErrorReportTask {

    public static final String PATH = "error-report";
    private static final String TAG = "ErrorReportTask";

    private final Context context;
    private final Throwable exception;
    private final String first;
    private final String second;
    private final String source;
    private boolean started;

    public ErrorReportTask(Context context, Throwable exception, String first, String second, String source) {
        this.context = context;
        this.exception = exception;
        this.first = first;
        this.second = second;
        this.source = source;
    }

    public ErrorReportTask execute(String... params) {
        if (started) {
            return this;
        }
        started = true;
        try {
            JSONObject report = buildReport();
            Log.w(TAG, report.toString());
            if (context == null) {
                return this;
            }
            String baseUrl = PrefsHelper.getInstance(context).getBaseUrl(context);
            if (TextUtils.isEmpty(baseUrl)) {
                return this;
            }
            ApiClient client = new ApiClient(new ResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Logger.debug(TAG, "reported " + statusCode);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Logger.debug(TAG, "report not sent " + statusCode);
                }
            });
            client.post(context, baseUrl + PATH, report.toString());
        } catch (Exception e) {
            Log.e(TAG, "report failed", e);
        }
        return this;
    }

    JSONObject buildReport() throws Exception {
        JSONObject report = new JSONObject();
        report.put("label", first == null ? "" : first);
        report.put("detail", second == null ? "" : second);
        report.put("source", source == null ? "" : source);
        if (exception != null) {
            report.put("exception", exception.getClass().getName());
            report.put("message", String.valueOf(exception.getMessage()));
            StringWriter trace = new StringWriter();
            exception.printStackTrace(new PrintWriter(trace));
            report.put("stack_trace", trace.toString());
        }
        report.put("platform", "ANDROID");
        report.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        report.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        if (context != null) {
            report.put("package", context.getPackageName());
        }
        return report;
    }
}
