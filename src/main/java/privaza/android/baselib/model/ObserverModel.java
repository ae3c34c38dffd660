package privaza.android.baselib.model;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * One event an integration listens to ("on") and what it does then ("action").
 * Public fields: screens read them directly.
 */
public class ObserverModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String on;
    public String action;

    public ObserverModel() {
    }

    public String getOn() {
        return on;
    }

    public void setOn(String on) {
        this.on = on;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public static ObserverModel fromJson(JSONObject json) {
        ObserverModel observer = new ObserverModel();
        observer.on = JsonValues.string(json, "on");
        observer.action = JsonValues.string(json, "action");
        return observer;
    }
}
