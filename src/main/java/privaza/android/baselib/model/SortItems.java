/*
 * Holds one sort option as four strings, set either through the no-argument constructor and
 * setters or all at once through the four-argument constructor, and kept Serializable with a fixed
 * version.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One sort choice of a product list: its label and the sort key and order sent with the query.
 */
public class SortItems implements Serializable {

    /**
     * Fixed serialization version; a mismatch between writer and reader makes stored or passed
     * instances fail to deserialize, so change it only when the fields change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String sort_by;
    private String sort_order;

    public SortItems() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSort_by() {
        return sort_by;
    }

    public void setSort_by(String sort_by) {
        this.sort_by = sort_by;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }

    /**
     * Sets all four fields exactly as given; none of them is checked for null.
     */
    public SortItems(String id, String name, String sort_by, String sort_order) {
        this.id = id;
        this.name = name;
        this.sort_by = sort_by;
        this.sort_order = sort_order;
    }
}
