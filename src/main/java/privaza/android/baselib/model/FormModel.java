package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One field of a sign-up, profile or card form as the app details describe it (id, label,
 * input type, limits) with the value entered.
 */
public class FormModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String label;
    /** "text", "email", "password", "date", "button" … */
    private String input_type;
    private String value;
    private boolean required;
    /** Key "min": least length or value. */
    private String minimum_range;
    /** Key "max": largest length or value. */
    private String maximum_range;
    /** Index of the field this one depends on; -1 for none. */
    private int dependent_on = -1;

    public FormModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getInput_type() {
        return input_type;
    }

    public void setInput_type(String input_type) {
        this.input_type = input_type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getMinimum_range() {
        return minimum_range;
    }

    public void setMinimum_range(String minimum_range) {
        this.minimum_range = minimum_range;
    }

    public String getMaximum_range() {
        return maximum_range;
    }

    public void setMaximum_range(String maximum_range) {
        this.maximum_range = maximum_range;
    }

    public int getDependent_on() {
        return dependent_on;
    }

    public void setDependent_on(int dependent_on) {
        this.dependent_on = dependent_on;
    }
}
