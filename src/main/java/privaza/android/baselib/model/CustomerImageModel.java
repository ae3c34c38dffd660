package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * An image a customer uploaded (e.g. for a review): its id and address.
 */
public class CustomerImageModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String src;

    public CustomerImageModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
