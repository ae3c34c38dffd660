/*
 * Looks up the cart footer's eleven views by id when the binding is constructed and exposes them
 * as final fields: containers, plus views named for the coupon, the applied coupon and the gift
 * card. No expression is bound, so the class only runs ViewDataBinding's dirty-flag cycle: the
 * constructor sets the flag and requests a rebind, and executeBindings clears it.
 */
package com.zalvevik.app713744883.checkout2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zalvevik.app713744883.R;

/**
 * Footer below the cart items (ShoppingCartFragment).
 * Binding of res/layout/cart_footer.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class CartFooterBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.LinearLayout footerLayout;
    @NonNull
    public final android.widget.RelativeLayout layoutCouponCode;
    /**
     * CheckoutBinding has fields with these same names, but each binding holds the views of its
     * own layout, so changing a view through one leaves the other's view as it was.
     */
    @NonNull
    public final android.widget.RelativeLayout shoppingCartAppliedCouponView;
    @NonNull
    public final android.widget.TextView shoppingCartAppliedCouponCodeTv;
    @NonNull
    public final android.widget.ImageView imgCouponSelect;
    @NonNull
    public final android.widget.LinearLayout giftCardLayout;
    /**
     * Typed as a plain View, so its cast cannot fail whatever kind of element carries this id.
     */
    @NonNull
    public final android.view.View giftCardDivider;
    /**
     * This class only finds the three container LinearLayouts and adds no children to them.
     */
    @NonNull
    public final android.widget.LinearLayout integrationsContainer;
    @NonNull
    public final android.widget.LinearLayout customViewsContainer;
    @NonNull
    public final android.widget.LinearLayout footerIntegrationsContainer;
    @NonNull
    public final android.widget.LinearLayout footerIntegrationsLayout;

    public CartFooterBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero local fields, so onFieldChange never has an observable to react to.
        super(bindingComponent, root, 0);
        // The @NonNull fields hold only while cart_footer.xml keeps all eleven ids; findViewById
        // returns null for a missing one.
        this.footerLayout = (android.widget.LinearLayout) root.findViewById(R.id.footer_layout);
        this.layoutCouponCode = (android.widget.RelativeLayout) root.findViewById(R.id.layout_coupon_code);
        this.shoppingCartAppliedCouponView = (android.widget.RelativeLayout) root.findViewById(R.id.shopping_cart_applied_coupon_view);
        this.shoppingCartAppliedCouponCodeTv = (android.widget.TextView) root.findViewById(R.id.shopping_cart_applied_coupon_code_tv);
        this.imgCouponSelect = (android.widget.ImageView) root.findViewById(R.id.img_coupon_select);
        this.giftCardLayout = (android.widget.LinearLayout) root.findViewById(R.id.gift_card_layout);
        this.giftCardDivider = (android.view.View) root.findViewById(R.id.gift_card_divider);
        this.integrationsContainer = (android.widget.LinearLayout) root.findViewById(R.id.integrations_container);
        this.customViewsContainer = (android.widget.LinearLayout) root.findViewById(R.id.custom_views_container);
        this.footerIntegrationsContainer = (android.widget.LinearLayout) root.findViewById(R.id.footer_integrations_container);
        this.footerIntegrationsLayout = (android.widget.LinearLayout) root.findViewById(R.id.footer_integrations_layout);
        // Tags the root with this binding so that it can be found again from the view.
        setRootTag(root);
        // Moves mDirtyFlags from its start value of -1 to 1 and requests a rebind:
        // hasPendingBindings is true from here and false after executeBindings.
        invalidateAll();
    }

    @NonNull
    public static CartFooterBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and attachToParent false, so the caller adds the root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CartFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return ViewDataBinding.<CartFooterBinding>inflateInternal(inflater, R.layout.cart_footer, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CartFooterBinding bind(@NonNull View view) {
        // Wraps a view that is already inflated; a fresh binding is built on every call.
        return new CartFooterBinding(DataBindingUtil.getDefaultComponent(), view);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound by expression; a pass only clears the flags.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = -1L;
}
