package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One third-party integration the app details switch on for a screen (a cart note, a
 * checkbox, local delivery, a recommendation row, a search engine …): its settings, the value the
 * shopper entered and the view or data it shows. Serializable because screens pass it in Bundles;
 * detailsObject is not serialized.
 */
public class IntegrationsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String integration_id;
    /** Kind of integration ("note", "checkbox", "local_delivery", "webview" …). */
    private String type;
    private String label;
    /** Value entered or chosen by the shopper, or the integration setting. */
    private String value;
    private String default_values;
    /** Event the integration is sent on (e.g. "onload"). */
    private String event;
    /** Where it is shown (e.g. "above_app_name"). */
    private String position;
    private String version;
    /** Message shown when a required integration is left empty. */
    private String error_message;
    private String extra_details;
    private String url;
    private boolean required;
    /** True once the shopper has seen it on this cart visit. */
    private boolean visited;
    /** What the screen keeps for it: its inflated View, a CartLocalDeliveryModel, a JSONObject or an Integer. */
    private transient Object detailsObject;
    private ArrayList<ObserverModel> observerModelArrayList;

    public IntegrationsModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntegration_id() {
        return integration_id;
    }

    public void setIntegration_id(String integration_id) {
        this.integration_id = integration_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefault_values() {
        return default_values;
    }

    public void setDefault_values(String default_values) {
        this.default_values = default_values;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public String getExtra_details() {
        return extra_details;
    }

    public void setExtra_details(String extra_details) {
        this.extra_details = extra_details;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public Object getDetailsObject() {
        return detailsObject;
    }

    public void setDetailsObject(Object detailsObject) {
        this.detailsObject = detailsObject;
    }

    public ArrayList<ObserverModel> getObserverModelArrayList() {
        return observerModelArrayList;
    }

    public void setObserverModelArrayList(ArrayList<ObserverModel> observerModelArrayList) {
        this.observerModelArrayList = observerModelArrayList;
    }

    /**
     * Reads an integration object. Keys: id, integration_id, type, label, value, default_values,
     * event, position, version, error_message, extra_details, url, required, observers (array of
     * {on, action}) and details (kept as a JSONObject in detailsObject).
     */
    public static IntegrationsModel fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        IntegrationsModel model = new IntegrationsModel();
        model.id = JsonValues.string(json, "id");
        model.integration_id = JsonValues.string(json, "integration_id");
        model.type = JsonValues.string(json, "type");
        model.label = JsonValues.string(json, "label");
        model.value = JsonValues.string(json, "value");
        model.default_values = JsonValues.string(json, "default_values");
        model.event = JsonValues.string(json, "event");
        model.position = JsonValues.string(json, "position");
        model.version = JsonValues.string(json, "version");
        model.error_message = JsonValues.string(json, "error_message");
        model.extra_details = JsonValues.string(json, "extra_details");
        model.url = JsonValues.string(json, "url");
        model.required = json.optBoolean("required", false);
        JSONArray observers = json.optJSONArray("observers");
        if (observers != null) {
            model.observerModelArrayList = new ArrayList<>();
            for (int i = 0; i < observers.length(); i++) {
                JSONObject observer = observers.optJSONObject(i);
                if (observer != null) {
                    model.observerModelArrayList.add(ObserverModel.fromJson(observer));
                }
            }
        }
        JSONObject details = json.optJSONObject("details");
        if (details != null) {
            model.detailsObject = details;
        }
        return model;
    }
}
