package ecommerce.plobalapps.shopify.buy3.model;

/**
 * enabled and visible are not set by the constructor and start false. visible has a setter but no
 * getter.
 */
public class CheckoutConfig {
    public boolean enabled;
    public boolean visible;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public String name;
    public Boolean active;
    public String description;
    /** Whether a discount's amount (in name) already includes tax; the web checkout does not say, so false. */
    public boolean taxIncluded;

    public CheckoutConfig(String name, Boolean active, String description) {
        this.name = name;
        this.active = active;
        this.description = description;
    }
}
