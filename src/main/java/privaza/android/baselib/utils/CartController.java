package privaza.android.baselib.utils;

/** A screen that hosts the cart and takes its updates. */
public interface CartController {
}
