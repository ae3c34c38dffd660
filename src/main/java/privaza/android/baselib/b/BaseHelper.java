package privaza.android.baselib.b;

/** Base of the SDK's helpers; one instance per process. */
public class BaseHelper {

    private static final BaseHelper INSTANCE = new BaseHelper();

    private BaseHelper() {
    }

    public static BaseHelper getInstance() {
        return INSTANCE;
    }
}
