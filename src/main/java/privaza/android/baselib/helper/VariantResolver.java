package privaza.android.baselib.helper;

/** Picks variants of a product from the chosen options; one instance per process. */
public class VariantResolver {

    private static final VariantResolver INSTANCE = new VariantResolver();

    private VariantResolver() {
    }

    public static VariantResolver getInstance() {
        return INSTANCE;
    }
}
