package privaza.android.baselib.model;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A language the shopper can pick. country_code is the language code sent to the server.
 * toString gives JSON (stored as the selected language); fromJson reads it back.
 */
public class LanguageModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String country_code;
    private String language_namespace;
    private String source_type;

    public LanguageModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getLanguage_namespace() {
        return language_namespace;
    }

    public void setLanguage_namespace(String language_namespace) {
        this.language_namespace = language_namespace;
    }

    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    /** The model as a JSON object with the field names as keys; fromJson reads it back. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("country_code", country_code);
            json.put("language_namespace", language_namespace);
            json.put("source_type", source_type);
        } catch (JSONException e) {
            // put only throws for non-finite numbers, which these fields are not
        }
        return json.toString();
    }

    public static LanguageModel fromJson(JSONObject json) {
        LanguageModel model = new LanguageModel();
        model.name = JsonValues.string(json, "name");
        model.country_code = JsonValues.string(json, "country_code");
        model.language_namespace = JsonValues.string(json, "language_namespace");
        model.source_type = JsonValues.string(json, "source_type");
        return model;
    }
}
