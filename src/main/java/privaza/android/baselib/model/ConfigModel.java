package privaza.android.baselib.model;

/**
 * A holder of up to five values a caller hands to a service or a helper, or gets back from
 * one. What each slot holds depends on the request (metafield identifiers, a variant and its
 * product, views to fill, result lists …). Public fields: callers read and write them directly.
 */
public class ConfigModel {

    public Object object1;
    public Object object2;
    public Object object3;
    public Object object4;
    public Object object5;

    public ConfigModel() {
    }
}
