package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * The answer of an HTTP call or a task failure: body text, HTTP status and, for Storefront
 * errors, the error code as text (e.g. "TAKEN", "INVALID", "UNIDENTIFIED_CUSTOMER").
 */
public class ResponseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String response;
    private int response_code;
    private String responseCodeString;

    public ResponseModel() {
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public int getResponse_code() {
        return response_code;
    }

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    public String getResponseCodeString() {
        return responseCodeString;
    }

    public void setResponseCodeString(String responseCodeString) {
        this.responseCodeString = responseCodeString;
    }

    public ResponseModel(int response_code, String response) {
        this.response_code = response_code;
        this.response = response;
    }
}
