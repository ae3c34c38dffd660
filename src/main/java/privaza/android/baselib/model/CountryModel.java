/*
 * Holds a shipping country's name, code and province names as one Serializable value.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A country the store ships to, with its provinces.
 */
public class CountryModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String code;
    /**
     * Starts empty, so getProvinces returns a list unless setProvinces(null) has been called.
     */
    private ArrayList<String> provinces = new ArrayList<>();

    public CountryModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<String> getProvinces() {
        return provinces;
    }

    public void setProvinces(ArrayList<String> provinces) {
        this.provinces = provinces;
    }
}
