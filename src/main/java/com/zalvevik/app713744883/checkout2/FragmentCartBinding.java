/*
 * Holds typed references to the cart screen's views, including layout containers, the item list,
 * the total text, the action button, and the loading and overlay views, plus five sections wrapped
 * in nested holder classes. The constructor looks each view up by id under the root; for a section
 * it finds the container and hands it to that holder's bind, which looks up the section's own
 * children under that container. Both inflate and bind reach that constructor, and since the
 * layout has no variables or observed fields, the flag methods only record whether an empty pass
 * is due. CountBadge is a text view that shows a count and hides itself at zero or below.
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
 * Cart screen (ShoppingCartFragment).
 * Binding of res/layout/shopping_cart_page_36.xml, written by hand as the data-binding compiler would (there is no AGP in
 * this build). DataBindingUtil reaches it through androidx.databinding.DataBinderMapperImpl.
 */
public class FragmentCartBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.FrameLayout cartRootLayout;
    @NonNull
    public final android.widget.LinearLayout cartLayout;
    @NonNull
    public final android.widget.LinearLayout topSectionLayout;
    @NonNull
    public final android.widget.LinearLayout topSectionContainer;
    @NonNull
    public final android.widget.LinearLayout cartMessageLayout;
    @NonNull
    public final android.widget.TextView cartMessageText;
    @NonNull
    public final android.widget.LinearLayout itemsLayout;
    @NonNull
    public final android.widget.TextView itemsCountText;
    @NonNull
    public final CountBadge cartCount;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView cartRecyclerView;
    @NonNull
    public final android.widget.LinearLayout lineItemsContainer;
    @NonNull
    public final android.widget.LinearLayout integrationsLayout;
    @NonNull
    public final android.widget.LinearLayout recommendationsLayout;
    @NonNull
    public final android.widget.LinearLayout footerLayout;
    @NonNull
    public final android.widget.TextView unavailableView;
    @NonNull
    public final android.widget.LinearLayout bottomLayout;
    @NonNull
    public final android.widget.LinearLayout priceLayout;
    @NonNull
    public final android.widget.LinearLayout totalsLayout;
    @NonNull
    public final android.widget.TextView totalAmountText;
    @NonNull
    public final android.widget.LinearLayout checkoutLayout;
    @NonNull
    public final android.widget.Button actionButton;
    @NonNull
    public final LayoutCheckoutBinding layoutCheckout;
    @NonNull
    public final BottomBarBinding bottomBar;
    @NonNull
    public final android.widget.FrameLayout emptyCartLayout;
    @NonNull
    public final android.widget.LinearLayout emptyLayout;
    @NonNull
    public final EmptyViewBinding emptyView;
    @NonNull
    public final android.widget.FrameLayout layoutError;
    @NonNull
    public final android.widget.FrameLayout loadingOverlay;
    @NonNull
    public final android.widget.ProgressBar loadingIndicator;
    @NonNull
    public final android.widget.ProgressBar progressBar;
    @NonNull
    public final android.widget.FrameLayout overlayLayout;
    @NonNull
    public final ProgressLayoutBinding progressLayout;
    @NonNull
    public final WaitingLayoutBinding waitingLayout;

    /**
     * Every lookup searches the full tree under root. A view whose class differs from its field's
     * type fails the cast with a ClassCastException, so the layout and these types must change
     * together.
     */
    public FragmentCartBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero declares no observable local fields, matching onFieldChange always returning false.
        super(bindingComponent, root, 0);
        this.cartRootLayout = (android.widget.FrameLayout) root.findViewById(R.id.cart_root_layout);
        this.cartLayout = (android.widget.LinearLayout) root.findViewById(R.id.cart_layout);
        this.topSectionLayout = (android.widget.LinearLayout) root.findViewById(R.id.top_section_layout);
        this.topSectionContainer = (android.widget.LinearLayout) root.findViewById(R.id.top_section_container);
        this.cartMessageLayout = (android.widget.LinearLayout) root.findViewById(R.id.cart_message_layout);
        this.cartMessageText = (android.widget.TextView) root.findViewById(R.id.cart_message_text);
        this.itemsLayout = (android.widget.LinearLayout) root.findViewById(R.id.items_layout);
        this.itemsCountText = (android.widget.TextView) root.findViewById(R.id.items_count_text);
        // The layout must declare this view as the nested CountBadge class, or the cast fails;
        // setCount then drives both its text and its visibility.
        this.cartCount = (CountBadge) root.findViewById(R.id.cart_count);
        this.cartRecyclerView = (androidx.recyclerview.widget.RecyclerView) root.findViewById(R.id.cart_recycler_view);
        this.lineItemsContainer = (android.widget.LinearLayout) root.findViewById(R.id.line_items_container);
        this.integrationsLayout = (android.widget.LinearLayout) root.findViewById(R.id.integrations_layout);
        this.recommendationsLayout = (android.widget.LinearLayout) root.findViewById(R.id.recommendations_layout);
        this.footerLayout = (android.widget.LinearLayout) root.findViewById(R.id.footer_layout);
        this.unavailableView = (android.widget.TextView) root.findViewById(R.id.unavailable_view);
        this.bottomLayout = (android.widget.LinearLayout) root.findViewById(R.id.bottom_layout);
        this.priceLayout = (android.widget.LinearLayout) root.findViewById(R.id.price_layout);
        this.totalsLayout = (android.widget.LinearLayout) root.findViewById(R.id.totals_layout);
        this.totalAmountText = (android.widget.TextView) root.findViewById(R.id.total_amount_text);
        this.checkoutLayout = (android.widget.LinearLayout) root.findViewById(R.id.checkout_layout);
        // This is a different view from emptyView.actionButton, which is looked up under the
        // empty-view section by its own id.
        this.actionButton = (android.widget.Button) root.findViewById(R.id.action_button);
        // Section holders receive their container rather than root, so their own lookups search
        // only inside that container. The child ids carry the section name as a prefix, such as
        // layout_checkout_checkout_button_text.
        this.layoutCheckout = LayoutCheckoutBinding.bind(root.findViewById(R.id.layout_checkout));
        this.bottomBar = BottomBarBinding.bind(root.findViewById(R.id.bottom_bar));
        this.emptyCartLayout = (android.widget.FrameLayout) root.findViewById(R.id.empty_cart_layout);
        this.emptyLayout = (android.widget.LinearLayout) root.findViewById(R.id.empty_layout);
        this.emptyView = EmptyViewBinding.bind(root.findViewById(R.id.empty_view));
        this.layoutError = (android.widget.FrameLayout) root.findViewById(R.id.layout_error);
        this.loadingOverlay = (android.widget.FrameLayout) root.findViewById(R.id.loading_overlay);
        this.loadingIndicator = (android.widget.ProgressBar) root.findViewById(R.id.loading_indicator);
        this.progressBar = (android.widget.ProgressBar) root.findViewById(R.id.progress_bar);
        this.overlayLayout = (android.widget.FrameLayout) root.findViewById(R.id.overlay_layout);
        this.progressLayout = ProgressLayoutBinding.bind(root.findViewById(R.id.progress_layout));
        this.waitingLayout = WaitingLayoutBinding.bind(root.findViewById(R.id.waiting_layout));
        // Tags the root so the data-binding library can return this binding from the view later,
        // for example through DataBindingUtil.getBinding.
        setRootTag(root);
        // Sets the one flag bit and requests a pass, so hasPendingBindings stays true until
        // executeBindings clears it.
        invalidateAll();
    }

    @NonNull
    public static FragmentCartBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching; the caller places the returned root
        // itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The data-binding library inflates shopping_cart_page_36 and maps that layout to this
        // class, which ends in the constructor above.
        return ViewDataBinding.<FragmentCartBinding>inflateInternal(inflater, R.layout.shopping_cart_page_36, parent, attachToParent,
                DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentCartBinding bind(@NonNull View view) {
        // Wraps an already inflated cart layout and inflates nothing, so view must be the root of
        // that layout or contain all its ids.
        return new FragmentCartBinding(DataBindingUtil.getDefaultComponent(), view);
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
            // Read under the same lock that guards the writes in invalidateAll and
            // executeBindings.
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable objects are registered, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound by expression; a pass only clears the flags.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Only bit 0x1 is used; zero means no pass is pending.
     */
    private long mDirtyFlags = -1L;

    /** Count badge of the cart (shows the number of items). */
    public static class CountBadge extends android.widget.TextView {
        /**
         * The context-and-attributes constructor is the one the layout inflater calls when it
         * builds this view from XML.
         */
        public CountBadge(android.content.Context context, android.util.AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * For count 3 the text becomes "3" and the badge is shown. For 0 the text becomes "0" but
         * the badge is gone, and any negative count is hidden the same way.
         */
        public void setCount(int count) {
            setText(String.valueOf(count));
            setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** The views of the "layoutCheckout" section, found under its container. */
    public static final class LayoutCheckoutBinding {
        @NonNull
        public final View root;
        @NonNull
        public final android.widget.TextView checkoutButtonText;

        /**
         * Private, so holders are made only through bind.
         */
        private LayoutCheckoutBinding(@NonNull View root) {
            this.root = root;
            // Searches only under the section container passed in, not the whole screen.
            this.checkoutButtonText = (android.widget.TextView) root.findViewById(R.id.layout_checkout_checkout_button_text);
        }

        @NonNull
        public static LayoutCheckoutBinding bind(@NonNull View root) {
            return new LayoutCheckoutBinding(root);
        }

        @NonNull
        public View getRoot() {
            return root;
        }
    }

    /** The views of the "bottomBar" section, found under its container. */
    public static final class BottomBarBinding {
        @NonNull
        public final View root;

        /**
         * The bottom bar holds only its container; any of its children are reached through root.
         */
        private BottomBarBinding(@NonNull View root) {
            this.root = root;
        }

        @NonNull
        public static BottomBarBinding bind(@NonNull View root) {
            return new BottomBarBinding(root);
        }

        @NonNull
        public View getRoot() {
            return root;
        }
    }

    /** The views of the "emptyView" section, found under its container. */
    public static final class EmptyViewBinding {
        @NonNull
        public final View root;
        @NonNull
        public final android.widget.ImageView emptyImage;
        @NonNull
        public final android.widget.TextView messageText;
        @NonNull
        public final android.widget.Button actionButton;

        /**
         * All three lookups use ids prefixed with empty_view_, so they name views inside this
         * section only.
         */
        private EmptyViewBinding(@NonNull View root) {
            this.root = root;
            this.emptyImage = (android.widget.ImageView) root.findViewById(R.id.empty_view_empty_image);
            this.messageText = (android.widget.TextView) root.findViewById(R.id.empty_view_message_text);
            this.actionButton = (android.widget.Button) root.findViewById(R.id.empty_view_action_button);
        }

        @NonNull
        public static EmptyViewBinding bind(@NonNull View root) {
            return new EmptyViewBinding(root);
        }

        @NonNull
        public View getRoot() {
            return root;
        }
    }

    /** The views of the "progressLayout" section, found under its container. */
    public static final class ProgressLayoutBinding {
        @NonNull
        public final View root;
        @NonNull
        public final android.widget.ProgressBar progress;

        private ProgressLayoutBinding(@NonNull View root) {
            this.root = root;
            // This is the section's own progress bar, distinct from the outer progressBar and
            // loadingIndicator fields that are looked up under the whole screen.
            this.progress = (android.widget.ProgressBar) root.findViewById(R.id.progress_layout_progress);
        }

        @NonNull
        public static ProgressLayoutBinding bind(@NonNull View root) {
            return new ProgressLayoutBinding(root);
        }

        @NonNull
        public View getRoot() {
            return root;
        }
    }

    /** The views of the "waitingLayout" section, found under its container. */
    public static final class WaitingLayoutBinding {
        @NonNull
        public final View root;
        @NonNull
        public final android.widget.ProgressBar waitingProgress;

        private WaitingLayoutBinding(@NonNull View root) {
            this.root = root;
            // Looked up under the waiting container only; the outer binding reaches it as
            // waitingLayout.waitingProgress.
            this.waitingProgress = (android.widget.ProgressBar) root.findViewById(R.id.waiting_layout_waiting_progress);
        }

        @NonNull
        public static WaitingLayoutBinding bind(@NonNull View root) {
            return new WaitingLayoutBinding(root);
        }

        @NonNull
        public View getRoot() {
            // Returns the container passed to bind, so callers can show or hide the whole section
            // through it.
            return root;
        }
    }
}
