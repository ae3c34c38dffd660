package ecommerce.plobalapps.shopify.buy3.model;

/**
 * A discount as an order summary shows it: the amount taken off (text, as the server sent it)
 * and whether prices include tax.
 */
public class Discount {
    public String amount;
    public boolean taxIncluded;

    public Discount(String amount, boolean taxIncluded) {
        this.amount = amount;
        this.taxIncluded = taxIncluded;
    }

    public String getAmount() {
        return amount;
    }

    public boolean getTaxIncluded() {
        return taxIncluded;
    }
}
