package privaza.android.baselib.utils;

import org.json.JSONObject;

/** Variant display settings and LimeSpot state as the product screens read them. */
public class BaseConstants {

    public static JSONObject variantObj = AppDetails.getInstance().variantOptionsConfig;

    public static class Limespot {
        public static boolean LIMESPOTENABLE;
        /** Set while a LimeSpot token request is under way. */
        public static boolean LIMESPOTREQSENT;
        /** Preference key of the LimeSpot user key. */
        public static final String LIMESPOTUSERKEY = "LIMESPOTUSERKEY";
    }
}
