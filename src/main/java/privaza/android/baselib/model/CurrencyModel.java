package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A currency the shopper can pick: code, display name, price format, decimals and its rate.
 * toString gives JSON (stored as the selected currency); fromJson reads it back.
 */
public class CurrencyModel implements Parcelable {

    private String name;
    private String currency_code;
    private String currency_format;
    private String decimal;
    private String countryCode;
    private int position;
    private double rate;

    public CurrencyModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public String getCurrency_format() {
        return currency_format;
    }

    public void setCurrency_format(String currency_format) {
        this.currency_format = currency_format;
    }

    public String getDecimal() {
        return decimal;
    }

    public void setDecimal(String decimal) {
        this.decimal = decimal;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /** How many of this currency one unit of the store's currency buys; 0 while unknown. */
    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The model as a JSON object with the field names as keys; fromJson reads it back. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("currency_code", currency_code);
            json.put("currency_format", currency_format);
            json.put("decimal", decimal);
            json.put("countryCode", countryCode);
            json.put("position", position);
            json.put("rate", rate);
        } catch (JSONException e) {
            // put only throws for non-finite numbers, which these fields are not
        }
        return json.toString();
    }

    public static CurrencyModel fromJson(JSONObject json) {
        CurrencyModel model = new CurrencyModel();
        model.name = JsonValues.string(json, "name");
        model.currency_code = JsonValues.string(json, "currency_code");
        model.currency_format = JsonValues.string(json, "currency_format");
        model.decimal = JsonValues.string(json, "decimal");
        model.countryCode = JsonValues.string(json, "countryCode");
        model.position = json.optInt("position", 0);
        model.rate = json.optDouble("rate", 0);
        return model;
    }

    protected CurrencyModel(Parcel in) {
        name = in.readString();
        currency_code = in.readString();
        currency_format = in.readString();
        decimal = in.readString();
        countryCode = in.readString();
        position = in.readInt();
        rate = in.readDouble();
    }

    // The write order must match the read order in CurrencyModel(Parcel).
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(currency_code);
        dest.writeString(currency_format);
        dest.writeString(decimal);
        dest.writeString(countryCode);
        dest.writeInt(position);
        dest.writeDouble(rate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CurrencyModel> CREATOR = new Parcelable.Creator<CurrencyModel>() {
        @Override
        public CurrencyModel createFromParcel(Parcel in) {
            return new CurrencyModel(in);
        }

        @Override
        public CurrencyModel[] newArray(int size) {
            return new CurrencyModel[size];
        }
    };
}
