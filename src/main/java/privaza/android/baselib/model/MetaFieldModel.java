/*
 * Holds one product metafield as four plain strings, each with a getter and setter. Every field is
 * null until it is set. The class uses Java serialization, so an instance can be passed wherever a
 * Serializable is accepted.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * A product metafield read for the product page (namespace, key, value and its type).
 */
public class MetaFieldModel implements Serializable {

    /**
     * Fixed stream version: changing it makes copies serialized under the old value fail to read
     * back.
     */
    private static final long serialVersionUID = 1L;

    private String namespace;
    private String key;
    private String value;
    private String type;

    public MetaFieldModel() {
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
