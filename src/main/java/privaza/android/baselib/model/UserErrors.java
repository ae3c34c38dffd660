/*
 * Holds one error entry as a code, a list of path segments and a message, filled through setters
 * or the three-argument constructor, and serializable with a fixed version.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user error of a Storefront cart mutation: code, the path of the input field and message.
 */
public class UserErrors implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    /**
     * Starts as an empty list, so getField returns a list unless setField was given null.
     */
    private List<String> field = new ArrayList<>();
    private String message;

    public UserErrors() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<String> getField() {
        return field;
    }

    public void setField(List<String> field) {
        this.field = field;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserErrors(String code, List<String> field, String message) {
        this.code = code;
        // A null list is replaced by a new empty one, keeping the same non-null rule as the field
        // default.
        this.field = field == null ? new ArrayList<String>() : field;
        this.message = message;
    }
}
