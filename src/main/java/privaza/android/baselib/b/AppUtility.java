package privaza.android.baselib.b;

/** Utility the cart screen keeps a reference to; it calls nothing on it. */
public class AppUtility {
}
