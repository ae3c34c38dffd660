/*
 * Binds the single page checkout layout to the typed fields the CheckoutBinding constructor
 * receives. Its ids cover a status bar with item count and total, shipping and billing address
 * sections, payment, shipping rates, coupon and gift card offers, line items, order totals and a
 * confirm button. The public constructor maps the inflated tree into an 82-slot array using
 * sViewsWithIds. The private one casts each slot into the parent's arguments, wraps the toolbar
 * slot in a CustomToolbarBinding, then tags the root and requests a first pass. With no variables
 * or observed fields, a pass only clears mDirtyFlags under the instance lock.
 */
package com.zalvevik.app713744883.checkout2;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalvevik.app713744883.R;

public class SinglePageCheckoutBinding extends CheckoutBinding {

    /**
     * Null because no layout is mapped as an included binding; the toolbar view is instead wrapped
     * by hand from its slot.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Ids take slots 1 to 81; slot 0 is left for the layout root, which the constructor reads
        // into rootLayout.
        sViewsWithIds = new SparseIntArray();
        // Slot 1 is not cast to a view type but passed to CustomToolbarBinding.bind in the
        // constructor.
        sViewsWithIds.put(R.id.toolbar_onepage, 1);
        sViewsWithIds.put(R.id.checkout_header_divider, 2);
        sViewsWithIds.put(R.id.single_page_checkout_statusbar_price_relativeLayout, 3);
        sViewsWithIds.put(R.id.single_checkout_statusbar_item_count_textview, 4);
        sViewsWithIds.put(R.id.single_checkout_statusbar_total_textview, 5);
        sViewsWithIds.put(R.id.llTopWebView, 6);
        sViewsWithIds.put(R.id.btn_myprofile_login, 7);
        sViewsWithIds.put(R.id.textViewProfile_login, 8);
        sViewsWithIds.put(R.id.layout_shopping_cart_RelativeLayout, 9);
        sViewsWithIds.put(R.id.address_shipping_selected_address_relativeLayout, 10);
        sViewsWithIds.put(R.id.layout_address, 11);
        sViewsWithIds.put(R.id.address_shipping_selected_address_title_relative, 12);
        sViewsWithIds.put(R.id.place_imageView, 13);
        sViewsWithIds.put(R.id.address_shipping_selected_address_title_textview, 14);
        sViewsWithIds.put(R.id.address_shipping_selected_address_edit_imageView, 15);
        sViewsWithIds.put(R.id.address_shipping_selected_address_add_imageView, 16);
        sViewsWithIds.put(R.id.address_shipping_selected_address_textview_name, 17);
        sViewsWithIds.put(R.id.address_shipping_selected_address_textview, 18);
        sViewsWithIds.put(R.id.divder_payment, 19);
        sViewsWithIds.put(R.id.layout_payment_view, 20);
        sViewsWithIds.put(R.id.payment_title_relative, 21);
        sViewsWithIds.put(R.id.card_imageView, 22);
        sViewsWithIds.put(R.id.payment_title_textview, 23);
        sViewsWithIds.put(R.id.payment_card_edit_imageView, 24);
        sViewsWithIds.put(R.id.payment_add_imageView, 25);
        sViewsWithIds.put(R.id.payment_textview_name, 26);
        sViewsWithIds.put(R.id.credit_card_billing_same_shipping_RelativeLayout, 27);
        sViewsWithIds.put(R.id.credit_card_billing_same_shipping_TextView, 28);
        sViewsWithIds.put(R.id.credit_card_billing_same_shipping_image, 29);
        sViewsWithIds.put(R.id.billing_address, 30);
        sViewsWithIds.put(R.id.address_billing_selected_address_title_relative, 31);
        sViewsWithIds.put(R.id.icon_address_selected, 32);
        sViewsWithIds.put(R.id.address_billing_selected_address_textview_name, 33);
        sViewsWithIds.put(R.id.address_billing_selected_address_edit_imageView, 34);
        sViewsWithIds.put(R.id.address_billing_selected_address_textview, 35);
        sViewsWithIds.put(R.id.free_order_rate_relativeLayout, 36);
        sViewsWithIds.put(R.id.free_order_rate_txtview, 37);
        sViewsWithIds.put(R.id.layout_order_summary, 38);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_relativeLayout, 39);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_title_relative, 40);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_title_textview, 41);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_edit_imageView, 42);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_textview, 43);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_value_textview, 44);
        sViewsWithIds.put(R.id.address_shipping_selected_rate_progressBar, 45);
        sViewsWithIds.put(R.id.layout_shipping_rate, 46);
        sViewsWithIds.put(R.id.shipping_rates_list_recylerView, 47);
        sViewsWithIds.put(R.id.view_empty, 48);
        sViewsWithIds.put(R.id.summary_discount_relativeLayout, 49);
        sViewsWithIds.put(R.id.summary_discount_title_textview, 50);
        sViewsWithIds.put(R.id.layout_coupon_code, 51);
        sViewsWithIds.put(R.id.img_coupancode, 52);
        sViewsWithIds.put(R.id.txtview_couponcode, 53);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_view, 54);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_tv, 55);
        sViewsWithIds.put(R.id.img_coupon_select, 56);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_success_status_tv, 57);
        sViewsWithIds.put(R.id.shopping_cart_applied_coupon_code_title_tv, 58);
        sViewsWithIds.put(R.id.offers_divider, 59);
        sViewsWithIds.put(R.id.layout_gift_card, 60);
        sViewsWithIds.put(R.id.img_giftcard, 61);
        sViewsWithIds.put(R.id.txtview_giftcard, 62);
        sViewsWithIds.put(R.id.img_giftcard_select, 63);
        sViewsWithIds.put(R.id.payment_options_gift_card_flow_layout, 64);
        sViewsWithIds.put(R.id.llTopItemWebView, 65);
        sViewsWithIds.put(R.id.summary_line_item_relativeLayout, 66);
        sViewsWithIds.put(R.id.summary_line_item_title_textview, 67);
        sViewsWithIds.put(R.id.summary_line_item_recyclerview, 68);
        sViewsWithIds.put(R.id.llTopOrderWebView, 69);
        sViewsWithIds.put(R.id.summary_order_details_relativeLayout, 70);
        sViewsWithIds.put(R.id.summary_order_details_title_relative, 71);
        sViewsWithIds.put(R.id.summary_order_details_title_textview, 72);
        sViewsWithIds.put(R.id.summary_order_details_items_LinearLayout, 73);
        sViewsWithIds.put(R.id.line_1, 74);
        sViewsWithIds.put(R.id.summary_order_details_total_relativeLayout, 75);
        sViewsWithIds.put(R.id.summary_order_details_total_TextView, 76);
        sViewsWithIds.put(R.id.summary_order_details_total_value_TextView, 77);
        sViewsWithIds.put(R.id.llBottomWebView, 78);
        sViewsWithIds.put(R.id.checkout_confirm_button, 79);
        sViewsWithIds.put(R.id.checkout_confirm_button_progrssBar, 80);
        sViewsWithIds.put(R.id.progressBar_main, 81);
    }

    @NonNull
    private final RelativeLayout rootLayout;

    public SinglePageCheckoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 82 slots cover index 0 for the root plus 1 to 81 from sViewsWithIds; a smaller count
        // would make mapBindings index past the array for the highest ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 82, sIncludes, sViewsWithIds));
    }

    private SinglePageCheckoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields since nothing is observed. Arguments follow the parent
        // constructor's order, not slot order: the first is bindings[34], the billing address edit
        // icon, and the confirm button is bindings[79] cast to Button. Each cast must match the
        // view's real type in the layout, or construction throws ClassCastException. The toolbar
        // argument is CustomToolbarBinding.bind on slot 1 when that view exists and null
        // otherwise, and bind itself throws if any of the toolbar's required children is absent.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[34]
                , (android.widget.TextView) bindings[35]
                , (android.widget.TextView) bindings[33]
                , (android.widget.RelativeLayout) bindings[31]
                , (android.widget.ImageView) bindings[16]
                , (android.widget.ImageView) bindings[15]
                , (android.widget.RelativeLayout) bindings[10]
                , (android.widget.TextView) bindings[18]
                , (android.widget.TextView) bindings[17]
                , (android.widget.RelativeLayout) bindings[12]
                , (android.widget.TextView) bindings[14]
                , (android.widget.ImageView) bindings[42]
                , (privaza.android.baselib.customView.DotProgressBar) bindings[45]
                , (android.widget.RelativeLayout) bindings[39]
                , (android.widget.TextView) bindings[43]
                , (android.widget.RelativeLayout) bindings[40]
                , (android.widget.TextView) bindings[41]
                , (android.widget.TextView) bindings[44]
                , (android.widget.LinearLayout) bindings[30]
                , (android.widget.TextView) bindings[7]
                , (android.widget.ImageView) bindings[22]
                , (android.widget.Button) bindings[79]
                , (privaza.android.baselib.customView.DotProgressBar) bindings[80]
                , (android.view.View) bindings[2]
                , (android.widget.ImageView) bindings[29]
                , (android.widget.RelativeLayout) bindings[27]
                , (android.widget.TextView) bindings[28]
                , (android.widget.TextView) bindings[19]
                , (android.widget.RelativeLayout) bindings[36]
                , (android.widget.TextView) bindings[37]
                , (android.widget.ImageView) bindings[32]
                , (android.widget.ImageView) bindings[52]
                , (android.widget.ImageView) bindings[56]
                , (android.widget.ImageView) bindings[61]
                , (android.widget.ImageView) bindings[63]
                , (android.widget.LinearLayout) bindings[11]
                , (android.widget.RelativeLayout) bindings[51]
                , (android.widget.RelativeLayout) bindings[60]
                , (android.widget.LinearLayout) bindings[38]
                , (android.widget.LinearLayout) bindings[20]
                , (android.widget.RelativeLayout) bindings[46]
                , (android.widget.RelativeLayout) bindings[9]
                , (android.widget.RelativeLayout) bindings[74]
                , (android.widget.LinearLayout) bindings[78]
                , (android.widget.LinearLayout) bindings[65]
                , (android.widget.LinearLayout) bindings[69]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.TextView) bindings[59]
                , (android.widget.ImageView) bindings[25]
                , (android.widget.ImageView) bindings[24]
                , (privaza.android.baselib.customView.FlowLayout) bindings[64]
                , (android.widget.TextView) bindings[26]
                , (android.widget.RelativeLayout) bindings[21]
                , (android.widget.TextView) bindings[23]
                , (android.widget.ImageView) bindings[13]
                , (android.widget.RelativeLayout) bindings[81]
                , (androidx.recyclerview.widget.RecyclerView) bindings[47]
                , (android.widget.TextView) bindings[57]
                , (android.widget.TextView) bindings[58]
                , (android.widget.TextView) bindings[55]
                , (android.widget.RelativeLayout) bindings[54]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[5]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
                , (android.widget.RelativeLayout) bindings[49]
                , (android.widget.TextView) bindings[50]
                , (androidx.recyclerview.widget.RecyclerView) bindings[68]
                , (android.widget.RelativeLayout) bindings[66]
                , (android.widget.TextView) bindings[67]
                , (android.widget.LinearLayout) bindings[73]
                , (android.widget.RelativeLayout) bindings[70]
                , (android.widget.RelativeLayout) bindings[71]
                , (android.widget.TextView) bindings[72]
                , (android.widget.RelativeLayout) bindings[75]
                , (android.widget.TextView) bindings[76]
                , (android.widget.TextView) bindings[77]
                , (android.widget.TextView) bindings[8]
                , bindings[1] != null ? CustomToolbarBinding.bind((android.view.View) bindings[1]) : null
                , (android.widget.TextView) bindings[53]
                , (android.widget.TextView) bindings[62]
                , (android.widget.LinearLayout) bindings[48]
        );
        // Slot 0 holds the view that mapBindings took as the layout root.
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the tag mapBindings relied on to recognise the root.
        this.rootLayout.setTag(null);
        // Attaches this binding to the root view, letting DataBindingUtil.getBinding return it
        // from that view later.
        setRootTag(root);
        // Starts with one dirty bit so the first scheduled pass runs and afterwards no bindings
        // are pending.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Writing under the lock keeps the flag consistent with hasPendingBindings and
            // executeBindings running on other threads.
            mDirtyFlags = 0x1L;
        }
        // Schedules the pass for a later frame rather than binding now; executePendingBindings on
        // the binding can force it to run immediately.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts as pending; the read shares the lock with the writers so a
            // reset from another thread is seen.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, since the constructor passes 0 local fields, so
        // change reports are ignored and no rebind follows.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // There are no variables or expressions to evaluate, so a pass only resets the flags,
            // and hasPendingBindings then returns false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
}
