package privaza.android.baselib.model;

/**
 * Who the signed-in user is, for the process: the name from a Facebook sign-in and the id the
 * maker's server gave the user. Empty text when not known.
 */
public final class UserBasicInfo {

    private static String fbUserName = "";
    private static String plobalUserId = "";

    private UserBasicInfo() {
    }

    public static String getFbUserName() {
        return fbUserName;
    }

    public static void setFbUserName(String name) {
        fbUserName = name == null ? "" : name;
    }

    public static String getPlobalUserId() {
        return plobalUserId;
    }

    public static void setPlobalUserId(String id) {
        plobalUserId = id == null ? "" : id;
    }
}
