package privaza.android.baselib.model;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store of a multi-store app: its app id and name, and its CleverTap account.
 * toString gives JSON (stored as the selected store); fromJson reads it back.
 */
public class StoreModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String app_id;
    private String name;
    private String clevertap_account_id;
    private String clevertap_token;

    public StoreModel() {
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClevertap_account_id() {
        return clevertap_account_id;
    }

    public void setClevertap_account_id(String clevertap_account_id) {
        this.clevertap_account_id = clevertap_account_id;
    }

    public String getClevertap_token() {
        return clevertap_token;
    }

    public void setClevertap_token(String clevertap_token) {
        this.clevertap_token = clevertap_token;
    }

    /** The model as a JSON object with the field names as keys; fromJson reads it back. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", app_id);
            json.put("name", name);
            json.put("clevertap_account_id", clevertap_account_id);
            json.put("clevertap_token", clevertap_token);
        } catch (JSONException e) {
            // put only throws for non-finite numbers, which these fields are not
        }
        return json.toString();
    }

    public static StoreModel fromJson(JSONObject json) {
        StoreModel model = new StoreModel();
        model.app_id = JsonValues.string(json, "app_id");
        model.name = JsonValues.string(json, "name");
        model.clevertap_account_id = JsonValues.string(json, "clevertap_account_id");
        model.clevertap_token = JsonValues.string(json, "clevertap_token");
        return model;
    }
}
