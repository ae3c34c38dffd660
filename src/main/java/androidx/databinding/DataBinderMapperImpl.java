/*
 * Registers every bound layout in two lookup tables when the mapper is built, then answers the
 * data-binding runtime's lookups from them. A layout id resolves to a class name, and
 * getDataBinder loads and constructs that class by reflection on each call. A root view tag
 * resolves back to a layout id through getLayoutId. Both tables are filled only in the constructor
 * and only read after it.
 */
package androidx.databinding;

import android.util.SparseArray;
import android.view.View;

import com.zalvevik.app713744883.R;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * DataBindingUtil's static initializer does `new androidx.databinding.DataBinderMapperImpl()`, a class
 * that the data-binding annotation processor generates in an AGP build. Without AGP the app supplies
 * it: it maps each layout id to its hand-written binding class.
 *
 * The classes are named, not referenced, because some of them wait in src/pending until the types they
 * hold compile; each is created through its (DataBindingComponent, View) constructor. A layout whose
 * class is not on the class path gives null, as for a layout without binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Keyed by layout resource id; the value is the fully qualified binding class name that
     * getDataBinder loads.
     */
    private final SparseArray<String> classByLayout = new SparseArray<>();
    /**
     * Keyed by the tag the data-binding convention puts on a bound layout's root view, for example
     * "layout/cart_top_0", with the layout id as the value; only getLayoutId reads it.
     */
    private final Map<String, Integer> layoutByTag = new HashMap<>();

    /**
     * Each put call registers one layout in both tables, and a repeated layout id or tag would
     * overwrite the earlier entry.
     */
    public DataBinderMapperImpl() {
        put(R.layout.apply_coupon, "apply_coupon", "com.zalvevik.app713744883.checkout2.ApplyCouponBinding");
        put(R.layout.bottom_dialog, "bottom_dialog", "com.zalvevik.app713744883.checkout2.BottomDialogBinding");
        put(R.layout.cart_footer, "cart_footer", "com.zalvevik.app713744883.checkout2.CartFooterBinding");
        put(R.layout.cart_top, "cart_top", "com.zalvevik.app713744883.checkout2.CartTopBinding");
        put(R.layout.fragment_edit_profile_info, "fragment_edit_profile_info", "com.zalvevik.app713744883.checkout2.EditProfileInfoBinding");
        put(R.layout.shopping_cart_page_36, "shopping_cart_page_36", "com.zalvevik.app713744883.checkout2.FragmentCartBinding");
        put(R.layout.fragment_variant_chooser, "fragment_variant_chooser", "com.zalvevik.app713744883.checkout2.FragmentVariantChooserBinding");
        put(R.layout.fragment_clevertap_notifications, "fragment_clevertap_notifications", "com.zalvevik.app713744883.checkout2.InboxFragmentBinding");
        put(R.layout.item_web_view, "item_web_view", "com.zalvevik.app713744883.checkout2.ItemWebViewBinding");
        put(R.layout.order_confirm_item, "order_confirm_item", "com.zalvevik.app713744883.checkout2.OrderConfirmItemBinding");
        put(R.layout.order_confirmation, "order_confirmation", "com.zalvevik.app713744883.checkout2.OrderConfirmationBinding");
        put(R.layout.product_card, "product_card", "com.zalvevik.app713744883.checkout2.ProductCardBinding");
        put(R.layout.product_item, "product_item", "com.zalvevik.app713744883.checkout2.ProductItemBinding");
        put(R.layout.fragment_summary_checkout, "fragment_summary_checkout", "com.zalvevik.app713744883.checkout2.SummaryCheckoutBinding");
        put(R.layout.fragment_my_orders, "fragment_my_orders", "com.zalvevik.app713744883.checkout2.TrackOrderBinding");
        put(R.layout.cart_integration, "cart_integration", "com.zalvevik.app713744883.databinding.CartIntegrationBinding");
        put(R.layout.fragment_order_confirmation, "fragment_order_confirmation", "com.zalvevik.app713744883.databinding.FragmentOrderConfirmationBinding");
        put(R.layout.fragment_pull_notifications, "fragment_pull_notifications", "com.zalvevik.app713744883.databinding.FragmentPullNotificationsBinding");
        put(R.layout.fragment_settings, "fragment_settings", "com.zalvevik.app713744883.databinding.FragmentSettingsBinding");
        put(R.layout.item_recommendation, "item_recommendation", "com.zalvevik.app713744883.databinding.ItemRecommendationBinding");
        put(R.layout.checkbox_integration, "checkbox_integration", "privaza.android.ui.databinding.CheckboxIntegrationBinding");
        put(R.layout.note_integration, "note_integration", "privaza.android.ui.databinding.NoteIntegrationBinding");
        put(R.layout.ui_checkbox, "ui_checkbox", "privaza.android.ui.databinding.UiCheckboxBinding");
        put(R.layout.ui_material_mid_text, "ui_material_mid_text", "privaza.android.ui.databinding.UiMaterialMidTextBinding");
        put(R.layout.cart_local_delivery, "cart_local_delivery", "com.zalvevik.app713744883.checkout2.CartLocalDeliveryBindingImpl");
        put(R.layout.single_page_checkout, "single_page_checkout", "com.zalvevik.app713744883.checkout2.SinglePageCheckoutBinding");
        put(R.layout.contact_form, "contact_form", "com.zalvevik.app713744883.checkout2.ContactFormBinding");
    }

    /**
     * The tag is built from layoutName, so layoutName must match the layout resource's file name
     * for getLayoutId to find it: ("cart_top") stores "layout/cart_top_0".
     */
    private void put(int layoutId, String layoutName, String bindingClass) {
        classByLayout.put(layoutId, bindingClass);
        layoutByTag.put("layout/" + layoutName + "_0", layoutId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseArray.get gives null for an id that was never registered.
        String name = classByLayout.get(layoutId);
        if (name == null) {
            return null;
        }
        try {
            // No lookup is cached. The class needs a public constructor taking exactly
            // (DataBindingComponent, View); without one, NoSuchMethodException is thrown and lands
            // in the broader catch below.
            Constructor<?> constructor = Class.forName(name).getConstructor(DataBindingComponent.class, View.class);
            return (ViewDataBinding) constructor.newInstance(component, view);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            // When the binding's own constructor throws, the error arrives wrapped in
            // InvocationTargetException, and getCause unwraps it. Errors such as a missing
            // constructor have no cause, so e itself is reported.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IllegalStateException("cannot bind layout " + name, cause);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No bound layout has a <merge> root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag or an unregistered tag both give 0, meaning no known layout.
        Integer id = tag == null ? null : layoutByTag.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Id 0 is the data-binding "_all" id; no other BR ids are named here, so every other id
        // gives null.
        return id == 0 ? "_all" : null;
    }
}
