/*
 * Holds one gift card applied to an order, with every figure kept as text exactly as given;
 * nothing is parsed or checked here.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * A gift card used on an order: amount used, balance left, id and last characters.
 */
public class GiftCard implements Serializable {

    /**
     * Fixed, so serialized instances stay readable by this class as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String amount_used;
    private String balance;
    private String id;
    private String last_characters;

    public GiftCard() {
    }

    public String getAmount_used() {
        return amount_used;
    }

    public void setAmount_used(String amount_used) {
        this.amount_used = amount_used;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLast_characters() {
        return last_characters;
    }

    public void setLast_characters(String last_characters) {
        this.last_characters = last_characters;
    }

    /**
     * Arguments go in field order: amount used, balance, id, last characters. All four are
     * strings, so mixing them up still compiles.
     */
    public GiftCard(String amount_used, String balance, String id, String last_characters) {
        this.amount_used = amount_used;
        this.balance = balance;
        this.id = id;
        this.last_characters = last_characters;
    }
}
