/*
 * Shows a bottom sheet where the shopper picks option values for one product passed in the
 * arguments, sees the matching variant's price, discount and picture, and then adds that variant
 * to the cart or opens the full product screen. onCreateView reads the arguments, wires both
 * buttons, picks a starting variant and requests the swatch configuration; when that answer
 * arrives, handleConfig may prune sold-out first-option values, renderOptionRows builds one row
 * per option and updateProductImage loads the picture and sets up purchase options. The shared
 * state is selectedValues, indexed like the product's option list: every value click clears it
 * from the tapped option onward, stores the new value and rebuilds rows, and the rebuild
 * re-resolves selectedVariantIndex, which updatePriceDisplay turns into selectedVariant.
 */
package com.zalvevik.app713744883.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.ProductDetailsActivity;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout2.FragmentVariantChooserBinding;
import com.codeforvictory.android.superimageview.SuperImageView;
import com.codeforvictory.android.superimageview.crop.CroppedImage;

import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.PicassoProvider;
import privaza.android.baselib.ResizeTransformation;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.CartHelper;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.helper.CommonUtils;
import privaza.android.baselib.helper.VariantResolver;
import privaza.android.baselib.listeners.ActivityResultListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Uses activity, sharedPreferences, getSheetDialog(), dismissSheet() and showMessage() from
 * BaseBottomSheetFragment. The host activity must implement ActivityResultListener, because
 * onCreateView casts it and later hands the add-to-cart result to it.
 */
public class VariantChooserFragment extends BaseBottomSheetFragment {

    /**
     * Read from the "TAG" argument; onCreateView dereferences it straight away, so the caller must
     * always pass a product.
     */
    private ProductModel product = null;
    /**
     * Stays 1 here; it becomes the cart item quantity and, when the product has no existing cart
     * line, the count passed to performDBOperation.
     */
    private int quantity = 1;
    /**
     * selectedVariantIndex indexes product.getVariantList(); -1 means the current selection
     * matches no variant. productPosition is only sent, as product_position, when sourcePage is
     * empty.
     */
    int selectedVariantIndex = 0, productPosition = 0;
    /**
     * Derived from selectedVariantIndex by selectDefaultVariant and updatePriceDisplay; it is null
     * when the index is -1 or out of range, and the add-to-cart path reads it without a null
     * check.
     */
    private Variant selectedVariant = null;
    /**
     * Empty unless the "SOURCE PAGE" argument is given; it is forwarded with the cart result and
     * decides whether product_position is added.
     */
    private String sourcePage = "";

    private FragmentVariantChooserBinding binding;
    private ActivityResultListener callback;
    private CommonUtils formatter;

    /**
     * Same list object as product.getOptionList(), so removeUnavailableValues, which edits the
     * first option in place, also changes what this field shows; its order defines the indices of
     * selectedValues.
     */
    private ArrayList<ProductOptions> optionList;
    /**
     * True only between selectDefaultVariant and the end of the first render; while true,
     * renderOptionRows shows the price of the default variant before resolving the selection,
     * later renders resolve first.
     */
    private boolean optionsReady;
    /**
     * One chosen value per option, in option order; an empty string marks an option not chosen
     * yet, which resolveVariantIndex treats as the point where matching stops.
     */
    private String[] selectedValues;
    /**
     * Only assigned when setupPurchaseOptions shows the subscription layout, so the view-details
     * click checks sellingPlanButton for null before reading it.
     */
    private RadioButton oneTimeButton, sellingPlanButton;
    private RadioGroup purchaseOptionGroup;
    private CartManager store;
    /**
     * Taken from a hidden dummy radio button so the bold/normal toggling of the two visible
     * buttons keeps the same font family.
     */
    private Typeface typeface;
    /**
     * Both come from the config response in handleConfig. A null swatchConfig sends
     * renderOptionRows down the plain text-row path; customSwatchConfig holds the URL template for
     * custom swatch images.
     */
    private JSONObject swatchConfig, customSwatchConfig;
    /**
     * Holds a single entry under "styles": the style definitions object from swatchConfig, keyed
     * by style name.
     */
    private HashMap<String, JSONObject> styles;
    private VariantResolver utils;
    private AppInfoHelper variantHelper;
    /**
     * The style object of the option row last rendered in the swatch-config path;
     * VariantOptionAdapter reads it when binding, so an adapter sees whatever style was assigned
     * most recently.
     */
    private JSONObject currentStyle = null;
    private int selectedTextColor;
    /**
     * Holds a single entry under "option_styles": the array mapping option names to style names.
     */
    private HashMap<String, JSONArray> optionStyles;
    boolean subscriptionEnabled = false;
    /**
     * Read from the arguments. When false, the default variant skips sold-out variants and
     * handleConfig prunes first-option values that have no in-stock variant.
     */
    public boolean showOutOfStockProducts;
    private LinearLayout subscriptionLayout;
    /**
     * Adapter position of the selected or last tapped button; after a rebuild the new RecyclerView
     * scrolls to it so the chosen button stays on screen.
     */
    private int scrollPosition = 0;
    private final LocalCart localCart = LocalCart.getInstance();
    /**
     * Created per view in onCreateView and released in onDestroyView.
     */
    private CartService cartService = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Throws ClassCastException if the host activity does not implement
        // ActivityResultListener.
        callback = (ActivityResultListener) activity;
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_variant_chooser, container, false);
        variantHelper = AppInfoHelper.getInstance();
        utils = VariantResolver.getInstance();
        store = CartManager.getInstance(activity);
        optionStyles = new HashMap<>();
        styles = new HashMap<>();
        formatter = CommonUtils.getInstance(activity);
        cartService = new CartService(this.requireContext());
        // Assumes the sheet dialog and its window already exist when the view is created.
        getSheetDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        // ORs in the strike-through flag so the paint flags already set on the compare-at price
        // are kept.
        binding.compareAtPriceText.setPaintFlags(binding.compareAtPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        Bundle bundle = this.getArguments();
        // Selected-value text color used by both the text rows and the adapter; unselected values
        // use variant_option_text_and_border_color instead.
        selectedTextColor = getResources().getColor(R.color.variant_option_selected_text_color);
        if (bundle != null) {
            if (bundle.containsKey("TAG")) {
                product = bundle.getParcelable("TAG");
            }
            if (bundle.containsKey("SOURCE PAGE")) {
                sourcePage = bundle.getString("SOURCE PAGE");
            }
            if (bundle.containsKey(getString(R.string.json_key_show_out_of_stock_products))) {
                showOutOfStockProducts = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products));
            }
        }
        // The title may contain markup, so it is rendered through Html.fromHtml; an empty title
        // clears the text view.
        if (!TextUtils.isEmpty(product.getTitle())) {
            binding.productTitle.setText(Html.fromHtml(product.getTitle()));
        } else {
            binding.productTitle.setText("");
        }
        // Opens the product details screen for the current variant, sending its id or 0 when no
        // variant is chosen, and whether the selling-plan radio is checked (false when the radio
        // group was never shown).
        binding.viewDetails.setOnClickListener(v -> {
            product.setIsAllDetailsAvailable(false);
            Intent intent = new Intent(activity, ProductDetailsActivity.class);
            intent.putExtra("TAG", product);
            if (selectedVariant != null)
                intent.putExtra("ID", selectedVariant.getVariants_Id());
            else
                intent.putExtra("ID", 0);
            if (sellingPlanButton != null)
                intent.putExtra("isFromPLPAddToCart", sellingPlanButton.isChecked());
            else
                intent.putExtra("isFromPLPAddToCart", false);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        });

        // The button has two modes chosen by its label: the view-details label, set by
        // setupPurchaseOptions for subscriptions, opens the details screen, and any other label
        // tries to add the selected variant to the cart.
        binding.addToCartButton.setOnClickListener(v -> {
            try {
                if (binding.addToCartButton.getText() == getString(R.string.txt_view_details)) {
                    // Only the checked selling-plan radio leads anywhere in this mode; the details
                    // screen is told it came from the listing add-to-cart flow and the sheet is
                    // dismissed.
                    if (subscriptionEnabled && purchaseOptionGroup.getCheckedRadioButtonId() == R.id.rbSellingPlan) {
                        product.setIsAllDetailsAvailable(false);
                        Intent intent = new Intent(activity, ProductDetailsActivity.class);
                        intent.putExtra("TAG", product);
                        if (selectedVariant != null)
                            intent.putExtra("ID", selectedVariant.getVariants_Id());
                        else
                            intent.putExtra("ID", 0);
                        intent.putExtra("isFromPLPAddToCart", true);
                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        dismissSheet();
                    }
                } else {
                    // Returns -1 when the selection is complete enough to stop, otherwise the
                    // index of the first option still missing a value, which the else branch names
                    // in the prompt.
                    int response = resolveVariantIndex();
                    if (response == -1) {
                        // A positive result means this product already has a cart line; that id is
                        // then sent as "ID" and used in place of the quantity for the database
                        // call.
                        int cartLineId = CartHelper.INSTANCE.getCartLineId(localCart, product, 0);

                        ShoppingCartItem cartItem = new ShoppingCartItem();
                        cartItem.setProduct(product);
                        cartItem.setQuantity(quantity);
                        cartItem.setAvailQuantity(-1);
                        cartItem.setVariantIndex(selectedVariantIndex);
                        // selectedVariant here is the one set by the last updatePriceDisplay,
                        // while selectedVariantIndex on the line above was just recomputed by
                        // resolveVariantIndex.
                        cartItem.setVariant_id(selectedVariant.getVariants_Id());
                        // Subscription-only flag is sent as the string "1" or "0"; the selling
                        // plan id is left empty because this path is the one-time purchase.
                        cartItem.setSubscriptionOnly(product.isSubscriptionOnly() ? "1" : "0");
                        cartItem.setSelling_plan_id("");
                        cartItem.setAvailableForSale(true);


                        Bundle passData = new Bundle();
                        if (cartLineId > 0) {
                            passData.putInt("ID", cartLineId);
                        }
                        passData.putString("TAG", getString(R.string.add));
                        passData.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                        passData.putParcelable(getString(R.string.cart_item), cartItem);
                        passData.putString("SOURCE PAGE", sourcePage);
                        // product_position is only attached when no source page was given in the
                        // arguments.
                        if (TextUtils.isEmpty(sourcePage)) {
                            passData.putInt("product_position", productPosition);
                        }
                        // Applies cart attributes to the item, passing the "excluded_attributes"
                        // preference string, or null when it is not stored.
                        CartHelper.INSTANCE.applyCartAttributes(LocalCart.getInstance(), cartItem, false, sharedPreferences.getString("excluded_attributes", null));
                        // The third argument is the existing cart line id when there is one,
                        // otherwise the quantity; the returned string is passed back to the host
                        // under the "add" key.
                        String cartLineIdForGCP = cartService.performDBOperation(cartItem, R.string.add, (cartLineId > 0) ? cartLineId : quantity);
                        passData.putString(getString(R.string.add), cartLineIdForGCP);
                        passData.putBoolean("REQUEST_STATUS", true);
                        // The host activity receives the bundle through ActivityResultListener,
                        // and only then is the sheet closed.
                        callback.onDispatchResult(passData);
                        dismissSheet();
                    } else {
                        // Falls back to "Product" when the returned index is not a valid position
                        // in optionList.
                        String messages = "Product";
                        if (optionList.size() > response) {
                            messages = optionList.get(response).getName();
                        }
                        showMessage(getString(R.string.please_select) + messages);
                    }

                }
            } catch (Exception e) {
                // Any exception from either mode is logged and swallowed, leaving the sheet open.
                e.printStackTrace();
            }

        });
        // The config request runs on an io thread and its result is delivered later on the main
        // thread, so selectDefaultVariant below fills selectedValues before any option row is
        // built.
        fetchSwatchConfig();
        selectDefaultVariant();
        return binding.getRoot();
    }

    /**
     * Reads the subscription setting stored in preferences under the pdp analytics tag plus
     * "subscription". When it is on and the selected variant has a subscription plan, it shows the
     * one-time/selling-plan radio group; otherwise it hides that group and sets the add button to
     * out-of-stock or add-to-cart. With the setting on, selectedVariant must be non-null.
     */
    private void setupPurchaseOptions() {
        String subscriptionString = sharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        if (!TextUtils.isEmpty(subscriptionString)) {
            // A parse failure keeps whatever value subscriptionEnabled already had; missing "show"
            // or an empty string turns it off.
            try {
                JSONObject subscriptionObject = new JSONObject(subscriptionString);
                if (subscriptionObject.has("show")) {
                    subscriptionEnabled = subscriptionObject.getBoolean("show");
                } else {
                    subscriptionEnabled = false;
                }
            } catch (Exception ex) {
            }
        } else {
            subscriptionEnabled = false;
        }
        if (subscriptionEnabled && selectedVariant.getVariantSubscriptionPlanModel() != null) {
            subscriptionLayout = binding.getRoot().findViewById(R.id.subscriptionLayout);
            LinearLayout purchaseOptionLayout = subscriptionLayout.findViewById(R.id.llPurchaseOption);
            purchaseOptionLayout.setVisibility(View.VISIBLE);
            // The plan spinner is hidden; the sheet only offers the choice between one-time and
            // subscribe.
            subscriptionLayout.findViewById(R.id.llSpinner).setVisibility(View.GONE);
            TextView sellingPlan = subscriptionLayout.findViewById(R.id.tvSellingPlan);
            purchaseOptionGroup = subscriptionLayout.findViewById(R.id.rgPurchaseOption);
            RadioButton dummy = subscriptionLayout.findViewById(R.id.rbDummy);
            typeface = dummy.getTypeface();
            oneTimeButton = subscriptionLayout.findViewById(R.id.rbOneTime);
            sellingPlanButton = subscriptionLayout.findViewById(R.id.rbSellingPlan);
            // One-time purchase is checked and bolded by default, so the add button keeps its
            // add-to-cart behaviour until the shopper picks the selling plan.
            oneTimeButton.setChecked(true);
            oneTimeButton.setTypeface(typeface, Typeface.BOLD);
            sellingPlanButton.setText(R.string.label_subscribe);
            // A subscription-only product replaces the two radios with a plain label, checks the
            // selling plan and switches the button to view details, so tapping it opens the
            // details screen.
            if (product.isSubscriptionOnly()) { //Show variant page
                binding.addToCartButton.setText(R.string.txt_view_details);
                oneTimeButton.setVisibility(View.GONE);
                sellingPlanButton.setVisibility(View.GONE);
                sellingPlan.setVisibility(View.VISIBLE);
                sellingPlanButton.setChecked(true);
                sellingPlanButton.setTypeface(typeface, Typeface.BOLD);
                sellingPlan.setTypeface(typeface, Typeface.BOLD);
                sellingPlan.setText(R.string.label_subscribe);
            }

            // The button label set here is what the add button's click handler compares against to
            // choose between opening details and adding to the cart.
            purchaseOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                               @Override
                                                               public void onCheckedChanged(RadioGroup group, int checkedId) {
                                                                   if (checkedId == R.id.rbSellingPlan) {
                                                                       sellingPlanButton.setTypeface(typeface, Typeface.BOLD);
                                                                       oneTimeButton.setTypeface(typeface, Typeface.NORMAL);
                                                                       binding.addToCartButton.setText(R.string.txt_view_details);
                                                                   } else if (checkedId == R.id.rbOneTime) {
                                                                       sellingPlanButton.setTypeface(typeface, Typeface.NORMAL);
                                                                       oneTimeButton.setTypeface(typeface, Typeface.BOLD);
                                                                       binding.addToCartButton.setText(R.string.addToCart);
                                                                   } else {
                                                                       sellingPlanButton.setTypeface(typeface, Typeface.NORMAL);
                                                                       oneTimeButton.setTypeface(typeface, Typeface.NORMAL);
                                                                       binding.addToCartButton.setText(R.string.addToCart);
                                                                   }
                                                               }
                                                           }

            );
        } else {
            // subscriptionLayout is only assigned in the branch above, so it is null until
            // subscriptions have been shown once.
            if (subscriptionLayout != null) {
                subscriptionLayout.findViewById(R.id.llPurchaseOption).setVisibility(View.GONE);
            }
            // A variant that tracks quantity and has fewer than 1 unit disables the button and
            // greys it out; every other case, including a null variant, restores the enabled
            // add-to-cart look.
            if (selectedVariant != null && selectedVariant.isQuantityCheck() && selectedVariant.getQuantity() < 1) {
                binding.addToCartButton.setText(R.string.outOfStock);
                binding.addToCartButton.setTextColor(ContextCompat.getColor(activity, R.color.text_new_gray_color));
                binding.addToCartButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.divider_gray_color));
                binding.addToCartButton.setEnabled(false);
            } else {
                binding.addToCartButton.setText(R.string.addToCart);
                binding.addToCartButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.pdp_add_to_cart_background_color));
                binding.addToCartButton.setTextColor(ContextCompat.getColor(activity, R.color.pdp_add_to_cart_text_color));
                binding.addToCartButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps only those values of the first option that have at least one available variant,
     * editing the product's option in place. A variant counts as available unless it tracks
     * quantity and has fewer than 1 unit. Example: values [S, M, L], variant S tracked with 0,
     * variant M untracked, no variant for L, gives [M].
     */
    private void removeUnavailableValues() {
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            // Only the first option is pruned; later options keep all their values.
            ProductOptions option = product.getOptionList().get(0);
            ArrayList<String> optionValues = option.getValues();
            ArrayList<String> optionValuesList = new ArrayList<>();
            for (int i = 0; i < optionValues.size(); i++) {
                String value = optionValues.get(i);
                ArrayList<Variant> variants = product.getVariantList();
                ArrayList<Variant> possibleVariants = new ArrayList<>();
                for (int idx = 0; idx < variants.size(); idx++) {
                    Variant variant = variants.get(idx);
                    ArrayList<ProductOptions> optionList = variant.getOptionList();
                    if (optionList.size() > 0) {
                        ProductOptions productOption = optionList.get(0);
                        // A variant's option list stores the chosen value in getName(), compared
                        // case-insensitively with the option value.
                        if (value.equalsIgnoreCase(productOption.getName())) {
                            boolean isAvailable = true;
                            if (variant.isQuantityCheck() && variant.getQuantity() < 1) {
                                isAvailable = false;
                            }


                            if (isAvailable) {
                                possibleVariants.add(variants.get(idx));
                            }
                        }
                    }
                }
                if (possibleVariants.size() > 0)
                    optionValuesList.add(optionValues.get(i));
            }
            option.setValues(optionValuesList);
        }

    }

    /**
     * Creates selectedValues sized to the option list, then picks the starting variant: index 0
     * when out-of-stock products are shown, otherwise the first variant that is untracked or has
     * at least 1 unit. Example: [A tracked with 0, B tracked with 3] selects index 1. The chosen
     * variant's values are copied into selectedValues.
     */
    private void selectDefaultVariant() {
        optionList = product.getOptionList();
        if (optionList != null) {
            selectedValues = new String[optionList.size()];
            // Every slot starts as an empty string, which resolveVariantIndex reads as not chosen.
            Arrays.fill(selectedValues, "");
        }

        optionsReady = true;

        // Returns with selectedVariant still null when the product has no variants; selectedValues
        // stays null if the product has no option list.
        if (selectedVariantIndex == -1 || product.getVariantList() == null || product.getVariantList().size() <= selectedVariantIndex) {
            return;
        }
        selectedVariantIndex = 0;
        // If every variant is sold out, the loop finds none and selectedVariantIndex stays 0.
        if (!showOutOfStockProducts) {
            for (int i = 0; i < product.getVariantList().size(); i++) {
                Variant variant = product.getVariantList().get(i);
                if (variant.isQuantityCheck()) {
                    if (variant.getQuantity() < 1) {
                        continue;
                    } else {
                        selectedVariantIndex = i;
                        break;
                    }
                } else {
                    selectedVariantIndex = i;
                    break;
                }
            }
        }
        selectedVariant = product.getVariantList().get(selectedVariantIndex);
        syncSelectedOptionNames();
    }

    /**
     * Builds the option rows and then refreshes the price and re-resolves the variant. With swatch
     * config it clears the container and rebuilds every option from index 0, choosing buttons or
     * image swatches by style; without it, it appends text rows from startIdx onward, relying on
     * the click handlers to have removed rows after the tapped option first.
     */
    private void renderOptionRows(int startIdx) {
        String heading = getString(R.string.select_varient) + " ";
        ArrayList<ProductOptions> optionList;
        // With dependent options on, the helper narrows the options to those available under the
        // current selection; otherwise the full option list is shown.
        optionList = AppGlobals.appConfig.is_dependant_product_options() ? variantHelper.getAvailableOptions(product, this.optionList, selectedValues, showOutOfStockProducts) : this.optionList;
        boolean showLabel = true;
        // A single option whose values include the default title value means the product has no
        // real choices, so the rows are hidden.
        if (optionList != null && optionList.size() == 1 && optionList.get(0).getValues().contains(getString(R.string.default_title_value))) {
            showLabel = false;
        }
        // Only the "hide_listed_options" display type is handled; it supplies names of options
        // that get no row and are preselected with their first value.
        JSONArray removeOptionArray = null;
        if (AppGlobals.variantOptionsConfig != null) {
            try {
                switch (AppGlobals.variantOptionsConfig.getString("variant_options_display_type")) {
                    case "hide_listed_options":
                        if (!AppGlobals.variantOptionsConfig.isNull("option_list")) {
                            removeOptionArray = AppGlobals.variantOptionsConfig.getJSONArray("option_list");
                        }
                        break;
                }
            } catch (Exception ignored) {
            }
        }
        final JSONArray removeOptionArrayConfig = removeOptionArray;
        // Nothing to show: the container is hidden and the variant is resolved; the price is only
        // refreshed in the no-label case, using the default index on the first call.
        if (!showLabel || optionList == null || optionList.size() <= 0) {
            if (!showLabel) {
                if (!optionsReady) {
                    resolveVariantIndex();
                }
                optionsReady = false;
                updatePriceDisplay();
            }
            binding.optionsContainer.setVisibility(View.GONE);
            resolveVariantIndex();
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        // Option indices hidden by the config in the text path. When it is non-empty, click
        // handlers remove later rows by their tag, because hidden options have no row and child
        // positions then differ from option indices. Example: options [Color hidden, Size,
        // Material] put Material's row at child 1.
        final ArrayList<Integer> tempPositions = new ArrayList<>();

        binding.optionsContainer.setVisibility(View.VISIBLE);
        if (swatchConfig != null) {
            try {
                // The swatch path always starts from an empty container, so startIdx is not used
                // here.
                binding.optionsContainer.removeAllViews();
                JSONObject styleDefinitions = swatchConfig.getJSONObject("styles");
                JSONArray optionStyleList = swatchConfig.getJSONArray("option_styles");
                styles.put("styles", styleDefinitions);
                optionStyles.put("option_styles", optionStyleList);
                // Name of the fallback style; shopId fills the store placeholder in custom swatch
                // image URLs and is empty when the config has none.
                final String defaultStyle = swatchConfig.getString("default");
                final String shopId = swatchConfig.has("shop_id") ? swatchConfig.getString("shop_id") : "";
                for (int idx = 0; idx < optionList.size(); idx++) {

                    ProductOptions options = optionList.get(idx);
                    final ArrayList<ProductOptions> displayedOptions = new ArrayList<>();
                    View optionView = null;

                    // An option with no values gets no row, and optionView stays null so nothing
                    // is added below.
                    if (options.getValues().size() > 0) {
                        optionView = inflater.inflate(R.layout.product_options_container, null);
                        RelativeLayout relativeLayout = optionView.findViewById(R.id.action_product_details_option_1_header_relativeLayout);
                        ImageView optionViewArrow = optionView.findViewById(R.id.action_product_details_option_1_ImageView);
                        optionViewArrow.setVisibility(View.GONE);
                        View lineView = optionView.findViewById(R.id.action_product_details_option_1_line);
                        lineView.setVisibility(View.GONE);
                        final FlowLayout flowLayout = optionView.findViewById(R.id.action_product_details_option_1_FlowLayout);
                        RelativeLayout.LayoutParams flowParams = ((RelativeLayout.LayoutParams) flowLayout.getLayoutParams());
                        flowParams.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));

                        HorizontalScrollView scrollView = optionView.findViewById(R.id.action_product_details_option_1_HorizontalScrollView);
                        LinearLayout linearLayout = optionView.findViewById(R.id.action_product_details_option_1_HorizontalScrollView_linear);
                        RelativeLayout.LayoutParams horizontalScrollParams = ((RelativeLayout.LayoutParams) scrollView.getLayoutParams());
                        horizontalScrollParams.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));

                        final RecyclerView recyclerView = optionView.findViewById(R.id.recyclerview_item_options);
                        RelativeLayout.LayoutParams recyclerViewParams = ((RelativeLayout.LayoutParams) recyclerView.getLayoutParams());
                        recyclerViewParams.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));
                        ArrayList<String> values = options.getValues();
                        String optionTitle = options.getName();

                        // options listed in the config are hidden and preselected with their first value
                        if (removeOptionArrayConfig != null && removeOptionArrayConfig.length() > 0) {
                            boolean optionMatchFound = false;
                            try {
                                for (int hideIdx = 0; hideIdx < removeOptionArrayConfig.length(); hideIdx++) {
                                    final String ignoreOption = removeOptionArrayConfig.getString(hideIdx);
                                    if (optionTitle.equals(ignoreOption)) {
                                        // The hidden option is filled with its first value so
                                        // variant resolution can still complete without the
                                        // shopper choosing it.
                                        selectedValues[idx] = values.get(0);
                                        optionMatchFound = true;
                                        break;
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            // Skips building and adding a row for this hidden option.
                            if (optionMatchFound) continue;
                        }


                        displayedOptions.add(optionList.get(idx));
                        JSONObject optionStyle = styles.get("styles");
                        String currentOptionStyle = "";
                        String imageSource = "";
                        // Looks up the style for this option by name, ignoring case; "default"
                        // maps to the configured default style name, and the style object is the
                        // first element of the array under that name. Example: {name: Color,
                        // style: default} with default "swatch" gives styles.swatch[0] and style
                        // "swatch".
                        if (optionStyles != null && optionStyles.size() > 0) {
                            // optionStyles only ever holds the "option_styles" entry, so the first
                            // key is that one.
                            final String optionStyleKey = optionStyles.entrySet().iterator().next().getKey().toString();
                            JSONArray optionStylesForProduct = optionStyles.get(optionStyleKey);
                            for (int optionTypeIndex = 0; optionTypeIndex < optionStylesForProduct.length(); optionTypeIndex++) {
                                JSONObject eachOptionStyle = optionStylesForProduct.getJSONObject(optionTypeIndex);
                                final String optionNameForStyle = eachOptionStyle.getString("name");
                                if (optionNameForStyle.equalsIgnoreCase(optionTitle)) {
                                    currentOptionStyle = optionStylesForProduct.getJSONObject(optionTypeIndex).getString("style");
                                    if (eachOptionStyle.has("image_source")) {
                                        imageSource = eachOptionStyle.getString("image_source");
                                    }
                                    if (currentOptionStyle.equals("default")) {
                                        currentStyle = optionStyle.getJSONArray(defaultStyle).getJSONObject(0);
                                        currentOptionStyle = defaultStyle;
                                    } else {
                                        currentStyle = optionStyle.getJSONArray(currentOptionStyle).getJSONObject(0);
                                    }
                                    break;
                                }
                            }
                            // An option not listed in option_styles falls back to the default
                            // style; a failure here is ignored and leaves the style empty.
                            if (TextUtils.isEmpty(currentOptionStyle)) {
                                try {
                                    if (styles != null && styles.containsKey("styles")) {
                                        currentStyle = styles.get("styles").getJSONArray(defaultStyle).getJSONObject(0);
                                        currentOptionStyle = defaultStyle;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        TextView titleView = optionView.findViewById(R.id.action_product_details_option_1_TextView);
                        // With translation on and a language namespace set, translated values
                        // replace the originals only when both lists have the same length; the
                        // displayed text is also what clicks store in selectedValues.
                        if (AppGlobals.LanguageFlags.translationEnabled && AppGlobals.appConfig.getSelectedLanguage() != null && !TextUtils.isEmpty(AppGlobals.appConfig.getSelectedLanguage().getLanguage_namespace())) {
                            if (options.getTranslated_values() != null && options.getTranslated_values().size() == values.size()) {
                                values = options.getTranslated_values();
                            }
                            if (!TextUtils.isEmpty(options.getTranslated_name())) {
                                optionTitle = options.getTranslated_name();
                            }
                        }
                        titleView.setText(String.format("%s%s", heading, optionTitle));
                        final String selectedValue = this.selectedValues[idx];


                        // "button" and "drop_down" both render as a horizontal RecyclerView of
                        // text buttons, "swatch" renders image tiles in the FlowLayout, and any
                        // other style adds the row without value views.
                        switch (currentOptionStyle) {
                            case "button":
                            case "drop_down":
                                scrollView.setVisibility(View.GONE);
                                flowLayout.setVisibility(View.GONE);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setHasFixedSize(true);

                                // Each row gets its own adapter holding that option's values,
                                // current selection, index, the hidden-position list and the
                                // hidden option names.
                                RecyclerView.Adapter<VariantOptionAdapter.VariantOptionViewHolder> mAdapter = new VariantOptionAdapter(values, selectedValue, idx, tempPositions, removeOptionArrayConfig);
                                recyclerView.setAdapter(mAdapter);
                                // Scrolls to the last selected or tapped button position so it
                                // stays visible after the row is rebuilt.
                                if (scrollPosition > 0) {
                                    layoutManager.setSmoothScrollbarEnabled(true);
                                    recyclerView.scrollToPosition(scrollPosition);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                                break;
                            case "swatch":
                                try {
                                    // textPadding also serves as the corner radius for rounded
                                    // swatches; borderWidth is the stroke width and the padding
                                    // around the image.
                                    int textPadding = getResources().getDimensionPixelSize(R.dimen.top_margin_4);
                                    int borderWidth = getResources().getDimensionPixelSize(R.dimen.top_margin_1);
                                    View swatchView = null;
                                    for (int i = 0; i < values.size(); i++) {
                                        swatchView = inflater.inflate(R.layout.product_options_image_layout, null);
                                        String valueName = values.get(i);
                                        TextView selectedMark = swatchView.findViewById(R.id.selected_view);
                                        final SuperImageView imgIcon = swatchView.findViewById(R.id.circular_image);
                                        int width = 0, height = 0;
                                        RelativeLayout imageLayout = swatchView.findViewById(R.id.layout_image);
                                        CardView cornerCardView = swatchView.findViewById(R.id.layout_image_corner);
                                        final DotProgressBar swatchProgressBar = swatchView.findViewById(R.id.swatch_progressBar);
                                        swatchProgressBar.setVisibility(View.VISIBLE);
                                        final RelativeLayout parent = swatchView.findViewById(R.id.layout_image_outer);
                                        String borderColor = "";
                                        // Border colors come from the style as hex digits without
                                        // a leading '#', which is added when parsed; the value
                                        // equal to the current selection gets the selected color.
                                        if (valueName.equals(selectedValue)) {
                                            borderColor = currentStyle.getString("border_color_selected");
                                        } else {
                                            borderColor = currentStyle.getString("border_color_unselected");
                                        }
                                        String shape = "";
                                        // Width and height come from shape and size; unknown
                                        // combinations leave both at 0. Example: landscape "lg" is
                                        // twice top_margin_50 wide by top_margin_50 high, portrait
                                        // "lg" is top_margin_70 wide by twice top_margin_45 high.
                                        if (currentStyle.has("shape") && currentStyle.has("size")) {
                                            shape = currentStyle.getString("shape");
                                            String size = currentStyle.getString("size");
                                            switch (shape) {
                                                case "circle":
                                                case "square":
                                                    switch (size) {
                                                        case "sm":
                                                            width = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                            height = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                            break;
                                                        case "md":
                                                            width = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                            height = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                            break;
                                                        case "lg":
                                                            width = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                            height = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                            break;
                                                    }
                                                    break;
                                                case "landscape":
                                                    switch (size) {
                                                        case "sm":
                                                            width = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                            height = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                            break;
                                                        case "md":
                                                            width = (int) getResources().getDimension(R.dimen.top_margin_80);
                                                            height = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                            break;
                                                        case "lg":
                                                            width = (int) getResources().getDimension(R.dimen.top_margin_50) * 2;
                                                            height = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                            break;
                                                    }
                                                    break;
                                                case "portrait":
                                                    switch (size) {
                                                        case "sm":
                                                            width = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                            height = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                            break;
                                                        case "md":
                                                            width = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                            height = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                            break;
                                                        case "lg":
                                                            width = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                            height = (int) getResources().getDimension(R.dimen.top_margin_45) * 2;
                                                            break;

                                                    }
                                                    break;
                                            }
                                        }
                                        // Adds 1 or 2 to the view's current scale, so the default
                                        // scale of 1 becomes 2 for "200%" or 3 for "300%".
                                        if (currentStyle.has("scale")) {
                                            switch (currentStyle.getString("scale")) {
                                                case "200%":
                                                    imgIcon.setScaleX(imgIcon.getScaleX() + 1);
                                                    imgIcon.setScaleY(imgIcon.getScaleY() + 1);
                                                    break;
                                                case "300%":
                                                    imgIcon.setScaleX(imgIcon.getScaleX() + 2);
                                                    imgIcon.setScaleY(imgIcon.getScaleY() + 2);
                                                    break;
                                            }
                                        }


                                        final String shapeName = shape;
                                        // gradientDrawable1 is the inner background of the image
                                        // layout; gradientDrawable2 is only used as the outer ring
                                        // of a double border.
                                        GradientDrawable gradientDrawable1 = new GradientDrawable();
                                        GradientDrawable gradientDrawable2 = new GradientDrawable();
                                        if (shapeName.equals("circle")) {
                                            gradientDrawable1.setShape(GradientDrawable.OVAL);
                                            gradientDrawable2.setShape(GradientDrawable.OVAL);
                                            GradientDrawable gradientDrawable = new GradientDrawable();
                                            gradientDrawable.setShape(GradientDrawable.OVAL);
                                            cornerCardView.setBackground(gradientDrawable);
                                        } else {
                                            gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
                                            gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
                                        }
                                        // A missing "radius", "border" or color key throws here
                                        // and ends the swatch loop for this option through the
                                        // catch below, though the row is still added.
                                        if (currentStyle.getString("radius").equalsIgnoreCase("rounded")) {
                                            gradientDrawable1.setCornerRadius(textPadding);
                                            gradientDrawable2.setCornerRadius(textPadding);
                                            cornerCardView.setRadius(textPadding);
                                        }


                                        // A single border strokes only the inner drawable and pads
                                        // the image by the stroke width so the picture does not
                                        // cover it.
                                        if (currentStyle.getString("border").equalsIgnoreCase("single")) {
                                            gradientDrawable1.setStroke(borderWidth, Color.parseColor("#" + borderColor));
                                            imageLayout.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
                                        }
                                        // A double border strokes both drawables and pads the
                                        // outer layout by twice the stroke width so the two rings
                                        // sit apart.
                                        if (currentStyle.getString("border").equalsIgnoreCase("double")) {
                                            gradientDrawable2.setStroke(borderWidth, Color.parseColor("#" + borderColor));
                                            imageLayout.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
                                            gradientDrawable1.setStroke(borderWidth, Color.parseColor("#" + borderColor));
                                            parent.setPadding(2 * borderWidth, 2 * borderWidth, 2 * borderWidth, 2 * borderWidth);
                                            parent.setBackground(gradientDrawable2);
                                        }
                                        imageLayout.getLayoutParams().height = height;
                                        imageLayout.getLayoutParams().width = width;
                                        imageLayout.setBackground(gradientDrawable1);
                                        String imageUrl = "";
                                        // Custom images come from a URL template whose store,
                                        // option and value placeholders are replaced with the shop
                                        // id and ASCII forms of the option title and value;
                                        // customSwatchConfig must have been loaded.
                                        if (!TextUtils.isEmpty(imageSource) && imageSource.equals("custom_image")) {
                                            imageUrl = customSwatchConfig.getString("custom_swatch_image_url");
                                            imageUrl = imageUrl.replace("{store_id}", shopId);
                                            imageUrl = imageUrl.replace("{option_name_ascii}", CommonUtils.toAscii(optionTitle));
                                            imageUrl = imageUrl.replace("{variant_name_ascii}", CommonUtils.toAscii(valueName));
                                        } else {
                                            // Builds the selection prefix ending with this tile:
                                            // earlier options keep their current values and
                                            // position idx gets the tile's value. Example: idx 1,
                                            // selectedValues [Red, M], tile L gives [Red, L], from
                                            // which the helper returns a matching variant image
                                            // URL.
                                            String[] newSelection = new String[idx + 1];
                                            for (int wildCardValueIndex = 0; wildCardValueIndex <= idx; wildCardValueIndex++) {
                                                if (idx == 0) {
                                                    newSelection[wildCardValueIndex] = valueName;
                                                } else if (wildCardValueIndex != idx) {
                                                    newSelection[wildCardValueIndex] = this.selectedValues[wildCardValueIndex];
                                                } else {
                                                    newSelection[wildCardValueIndex] = valueName;
                                                }
                                            }

                                            // fetch image URL
                                            imageUrl = variantHelper.getSwatchImageUrl(product, newSelection);
                                            if (!TextUtils.isEmpty(imageUrl)) {
                                                if (currentStyle.has("scale")) {
                                                    switch (currentStyle.getString("scale")) {
                                                        case "200%":
                                                            break;
                                                        case "300%":
                                                            break;
                                                    }
                                                }
                                                if (currentStyle.has("position")) {
                                                    switch (currentStyle.getString("position")) {
                                                        case "top":
                                                        case "center":
                                                            break;
                                                        case "bottom":
                                                            break;
                                                        case "left":
                                                            break;
                                                        case "right":
                                                            break;
                                                    }
                                                }
                                            } else {
                                                imageUrl = "";
                                            }
                                        }

                                        // Glide delivers the bitmap into a custom target so it can
                                        // be scaled and rounded before display; the placeholder
                                        // covers the time before it arrives.
                                        final DotProgressBar progressBarRef = swatchProgressBar;
                                        ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(activity)
                                                .asBitmap()
                                                .load(imageUrl)
                                                .placeholder(R.drawable.icon_product_no_image))
                                                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                                        progressBarRef.setVisibility(View.GONE);
                                                        imgIcon.setVisibility(View.VISIBLE);
                                                        if (shapeName.equals("circle")) {
                                                            // Bitmaps smaller than 150 pixels in both directions
                                                            // are scaled up to a fixed square before the helper
                                                            // crops them to a circle.
                                                            if (resource.getWidth() < 150 && resource.getHeight() < 150) {
                                                                int computedSize = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                resource = Bitmap.createScaledBitmap(resource, (int) getResources().getDimension(R.dimen.top_margin_60), computedSize, false);
                                                            }
                                                            Bitmap circularBitmap = variantHelper.getCircularBitmap(resource);
                                                            imgIcon.setImageBitmap(circularBitmap);
                                                            imgIcon.invalidate();
                                                        } else {
                                                            // Small non-circle bitmaps are scaled to the large
                                                            // landscape or portrait size; square ones keep their
                                                            // size and are wrapped in a RoundedBitmapDrawable.
                                                            if (resource.getWidth() < 150 && resource.getHeight() < 150) {
                                                                if (shapeName.equalsIgnoreCase("landscape")) {
                                                                    resource = Bitmap.createScaledBitmap(resource, (int) getResources().getDimension(R.dimen.top_margin_50) * 2, (int) getResources().getDimension(R.dimen.top_margin_50), false);
                                                                } else if (shapeName.equalsIgnoreCase("portrait")) {
                                                                    resource = Bitmap.createScaledBitmap(resource, (int) getResources().getDimension(R.dimen.top_margin_70), (int) getResources().getDimension(R.dimen.top_margin_45) * 2, false);
                                                                }
                                                            }
                                                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                                                            imgIcon.setImageDrawable(circularBitmapDrawable);
                                                            imgIcon.invalidate();
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                                        progressBarRef.setVisibility(View.GONE);
                                                        imgIcon.setVisibility(View.VISIBLE);
                                                        Bitmap noImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_product_no_image);
                                                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), noImage);
                                                        if (shapeName.equals("circle"))
                                                            drawable.setCircular(true);
                                                        imgIcon.setImageDrawable(drawable);
                                                    }
                                                });
                                        if (!TextUtils.isEmpty(imageSource))
                                            switch (imageSource) {
                                                case "custom_image":
                                                    // crop type codes of CroppedImage for the configured position
                                                    int cropType = -1;
                                                    if (currentStyle.has("position")) {
                                                        switch (currentStyle.getString("position")) {
                                                            case "bottom":
                                                                cropType = 7;
                                                                break;
                                                            case "left":
                                                                cropType = 1;
                                                                break;
                                                            case "right":
                                                                cropType = 4;
                                                                break;
                                                            case "top":
                                                            case "center":
                                                                cropType = 6;
                                                                break;
                                                        }
                                                    }
                                                    CroppedImage crop = imgIcon.getFeature(CroppedImage.class);
                                                    crop.setCropType(cropType);
                                                    imgIcon.invalidate();
                                                    break;
                                            }
                                        // An empty value shows a single space; otherwise the value
                                        // is rendered through Html.fromHtml.
                                        if (!TextUtils.isEmpty(valueName)) {
                                            selectedMark.setText(Html.fromHtml(valueName));
                                        } else {
                                            selectedMark.setText(" ");
                                        }
                                        FlowLayout.LayoutParams lpp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        lpp.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_5);
                                        lpp.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                        swatchView.setLayoutParams(lpp);
                                        // The tag carries the displayed value, which the click
                                        // handler writes into selectedValues.
                                        swatchView.setTag(valueName);

                                        final int optionIndex = idx;
                                        final JSONArray dependentOptionNames = removeOptionArrayConfig;
                                        // A swatch tap clears this option and all later ones,
                                        // stores the tapped value, refills hidden later options
                                        // with their first available value, then rebuilds every
                                        // row and refreshes the product image.
                                        swatchView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                for (int i = optionIndex; i < VariantChooserFragment.this.selectedValues.length; i++) {
                                                    VariantChooserFragment.this.selectedValues[i] = "";
                                                }
                                                VariantChooserFragment.this.selectedValues[optionIndex] = (String) v.getTag();
                                                // For each later option, the available options are
                                                // recomputed under the new selection; if that
                                                // option's name is in the hidden list, its first
                                                // value is chosen. Failures, such as an index past
                                                // the narrowed list, skip that option.
                                                if (dependentOptionNames != null && dependentOptionNames.length() > 0) {
                                                    for (int i = optionIndex; i < VariantChooserFragment.this.selectedValues.length; i++) {
                                                        try {
                                                            ProductOptions options = (ProductOptions) variantHelper.getAvailableOptions(product, VariantChooserFragment.this.optionList, VariantChooserFragment.this.selectedValues, showOutOfStockProducts).get(i);
                                                            for (int dependentIndex = 0; dependentIndex < dependentOptionNames.length(); dependentIndex++) {
                                                                String ignoreOption = dependentOptionNames.getString(dependentIndex);
                                                                if (options.getName().equals(ignoreOption)) {
                                                                    ArrayList<String> values = options.getValues();
                                                                    VariantChooserFragment.this.selectedValues[i] = values.get(0);
                                                                    break;
                                                                }
                                                            }
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                }
                                                // Starts from 0 because the swatch path clears and
                                                // rebuilds all rows anyway.
                                                renderOptionRows(0);
                                                updateProductImage(product);
                                            }
                                        });

                                        flowLayout.addView(swatchView);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                break;
                        }
                    }
                    if (optionView != null)
                        binding.optionsContainer.addView(optionView);
                }
            } catch (Exception ignored) {
            }
        } else {
            // Text path: rows are appended after those already in the container, so a click must
            // first remove rows for later options before calling this with the next index.
            for (int idx = startIdx; idx < optionList.size(); idx++) {
                ProductOptions options = optionList.get(idx);
                if (options.getValues().size() > 0) {
                    View optionView = inflater.inflate(R.layout.product_options_container, null);
                    RelativeLayout optionHeaderRelativeLayout = optionView.findViewById(R.id.action_product_details_option_1_RelativeLayout);
                    View lineView = optionView.findViewById(R.id.action_product_details_option_1_line);
                    lineView.setVisibility(View.GONE);
                    // Each text row gets a fixed top margin above its header.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, (int) getResources().getDimension(R.dimen.top_margin_26), 0, 0);
                    optionHeaderRelativeLayout.setLayoutParams(params);
                    final FlowLayout flowLayout = optionView.findViewById(R.id.action_product_details_option_1_FlowLayout);
                    HorizontalScrollView scrollView = optionView.findViewById(R.id.action_product_details_option_1_HorizontalScrollView);
                    LinearLayout linearLayout = optionView.findViewById(R.id.action_product_details_option_1_HorizontalScrollView_linear);
                    // Text values are laid out in the horizontal scroll strip; the FlowLayout and
                    // the arrow are hidden.
                    scrollView.setVisibility(View.VISIBLE);
                    flowLayout.setVisibility(View.GONE);
                    optionView.findViewById(R.id.action_product_details_option_1_ImageView).setVisibility(View.GONE);
                    final ArrayList<String> values = options.getValues();
                    String optionTitle = options.getName();

                    // options listed in the config are hidden and preselected with their first value
                    if (removeOptionArrayConfig != null && removeOptionArrayConfig.length() > 0) {
                        boolean optionMatchFound = false;
                        try {
                            for (int hideIdx = 0; hideIdx < removeOptionArrayConfig.length(); hideIdx++) {
                                final String ignoreOption = removeOptionArrayConfig.getString(hideIdx);
                                if (optionTitle.equals(ignoreOption)) {
                                    selectedValues[idx] = values.get(0);
                                    // Records the hidden index so click handlers switch to
                                    // tag-based row removal.
                                    tempPositions.add(idx);
                                    optionMatchFound = true;
                                    break;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        if (optionMatchFound) continue;
                    }


                    TextView titleView = optionView.findViewById(R.id.action_product_details_option_1_TextView);
                    // The title here uses the untranslated option name.
                    titleView.setText(String.format("%s%s", heading, options.getName()));
                    final String selectedValue = selectedValues[idx];
                    for (int i = 0; i < values.size(); i++) {
                        final View valueView;
                        valueView = inflater.inflate(R.layout.product_options_layout_2, null);
                        TextView selectedMark = valueView.findViewById(R.id.product_options_textView);
                        String valueName = values.get(i);
                        // The selected value's view is highlighted and kept as the strip's tag, so
                        // the next tap can unhighlight it without searching.
                        if (valueName.equals(selectedValue)) {
                            linearLayout.setTag(valueView);
                            valueView.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                            selectedMark.setTextColor(selectedTextColor);
                        }
                        if (!TextUtils.isEmpty(valueName)) {
                            selectedMark.setText(Html.fromHtml(valueName));
                        } else {
                            selectedMark.setText(" ");
                        }
                        FlowLayout.LayoutParams lpp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lpp.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                        lpp.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                        valueView.setLayoutParams(lpp);
                        valueView.setTag(valueName);

                        final int optionIndex = idx;
                        final ArrayList<Integer> selectedPositions = tempPositions;
                        final LinearLayout layout = linearLayout;
                        final JSONArray dependentOptionNames = removeOptionArrayConfig;
                        valueView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Clears this option and every later one, since later choices may
                                // not fit the new value.
                                for (int i = optionIndex; i < selectedValues.length; i++) {
                                    selectedValues[i] = "";
                                }
                                // Removes rows for later options from the last index down. With
                                // hidden options it matches the row tag set below; otherwise it
                                // assumes child i is option i. Missing children throw and are
                                // ignored. Example: three options, tapping option 0 removes rows 2
                                // and 1.
                                for (int i = selectedValues.length - 1; i > optionIndex; i--) {
                                    try {
                                        int count = 0;
                                        if (selectedPositions.size() > 0) {
                                            while (count < binding.optionsContainer.getChildCount()) {
                                                View childView = binding.optionsContainer.getChildAt(count);
                                                int pos = (int) childView.getTag();
                                                if (pos == i) {
                                                    binding.optionsContainer.removeView(childView);
                                                }
                                                count++;
                                            }
                                        } else {
                                            binding.optionsContainer.removeViewAt(i);
                                        }

                                    } catch (Exception ignored) {
                                    }
                                }
                                selectedValues[optionIndex] = (String) v.getTag();
                                // Same refill as the swatch path: hidden later options get the
                                // first value available under the new selection.
                                if (dependentOptionNames != null && dependentOptionNames.length() > 0) {
                                    for (int i = optionIndex; i < selectedValues.length; i++) {
                                        try {
                                            ProductOptions options = (ProductOptions) variantHelper.getAvailableOptions(product, optionList, selectedValues, showOutOfStockProducts).get(i);
                                            for (int dependentIndex = 0; dependentIndex < dependentOptionNames.length(); dependentIndex++) {
                                                String ignoreOption = dependentOptionNames.getString(dependentIndex);
                                                if (options.getName().equals(ignoreOption)) {
                                                    ArrayList<String> values = options.getValues();
                                                    selectedValues[i] = values.get(0);
                                                    break;
                                                }
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                                // Restores the unselected look on the previously highlighted value
                                // in this row, if any.
                                View prevView = (View) layout.getTag();
                                if (prevView != null) {
                                    prevView.setBackground(getResources().getDrawable(R.drawable.rectangle_border_variant));
                                    TextView textView = prevView.findViewById(R.id.product_options_textView);
                                    textView.setTextColor(getResources().getColor(R.color.variant_option_text_and_border_color));
                                }
                                valueView.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                selectedMark.setTextColor(selectedTextColor);
                                layout.setTag(valueView);
                                // Appends fresh rows for the options after the tapped one; those
                                // rows start with no highlighted value unless the hidden-option
                                // refill chose one.
                                renderOptionRows(optionIndex + 1);
                                updateProductImage(product);
                            }
                        });

                        linearLayout.addView(valueView);
                    }

                    // The option index as tag lets the removal loop find this row even when hidden
                    // options shift child positions.
                    optionView.setTag(idx);
                    binding.optionsContainer.addView(optionView);
                }
            }
        }
        // On the first render the price shows the default variant; on later renders the selection
        // is resolved before the price is shown.
        if (!optionsReady) {
            resolveVariantIndex();
        }
        optionsReady = false;
        updatePriceDisplay();
        // Leaves selectedVariantIndex matching the selection now on screen.
        resolveVariantIndex();
    }

    /**
     * Maps selectedVariantIndex to selectedVariant and shows its price, compare-at price, discount
     * and a summary of its option values. With no matching variant, selectedVariant becomes null
     * and the price views keep what they showed before.
     */
    private void updatePriceDisplay() {
        if (selectedVariantIndex != -1 && product.getVariantList() != null && product.getVariantList().size() > selectedVariantIndex) {
            selectedVariant = product.getVariantList().get(selectedVariantIndex);
        } else
            selectedVariant = null;
        float amountR = 0.0f;
        float onSale;
        if (selectedVariant != null) {
            // onSale holds the variant's original price, shown struck through as the compare-at
            // price.
            onSale = selectedVariant.getOriginal_price();
            amountR = selectedVariant.getPrice();
            binding.priceText.setText(formatter.formatPrice(String.valueOf(amountR), "product.price"));
            String options = "";
            ArrayList<ProductOptions> optionList = selectedVariant.getOptionList();
            // Joins option values with " | ", leaving out values containing the default title
            // value. Example: [Red, M] gives "Red | M".
            if (optionList != null)
                for (int i = 0; i < optionList.size(); i++) {
                    String optionName = optionList.get(i).getName();
                    if (!optionName.contains(getResources().getString(R.string.default_title_value))) {
                        options = options + optionName;
                        if (i < optionList.size() - 1) {
                            options = options + " | ";
                        }
                    }

                }
            float totalDiscount = selectedVariant.getTotal_discount();
            // The compare-at price ends up visible only when both the original price and the total
            // discount are positive, since the no-discount branch below hides it again.
            if (onSale > 0) {
                binding.compareAtPriceText.setText(formatter.formatPrice(String.valueOf(onSale), "product.compare_at_price"));
                binding.compareAtPriceText.setVisibility(View.VISIBLE);
            } else {
                binding.compareAtPriceText.setVisibility(View.GONE);
            }

            if (totalDiscount > 0) {
                String __DIS__ = formatter.formatDiscount(String.valueOf(totalDiscount));
                if ((binding.discountText.getVisibility() != View.VISIBLE)) {
                    binding.discountText.setVisibility(View.VISIBLE);
                }
                // The formatted discount fills the percentage-off message template.
                binding.discountText.setText(String.format(getString(R.string.msg_percentage_off), __DIS__));
            } else {
                binding.discountText.setVisibility(View.GONE);
                binding.compareAtPriceText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(options)) {
                binding.selectedOptionsText.setVisibility(View.VISIBLE);
                binding.selectedOptionsText.setText(Html.fromHtml(options));
            } else
                binding.selectedOptionsText.setVisibility(View.GONE);
        }
    }

    /**
     * Resets selectedVariantIndex to -1; with dependent options off it returns -1 and leaves it
     * there. Otherwise it concatenates selected values in order until the first empty one and
     * compares that with each variant's concatenated values, ignoring case. A match sets the index
     * and returns -1; a gap without a match returns the gap's option index. Example: [Red, ""]
     * with variants [Red, M] returns 1; [Red, M] matches that variant.
     */
    private int resolveVariantIndex() {
        selectedVariantIndex = -1;
        if (AppGlobals.appConfig.is_dependant_product_options()) {
            String lookupVal = "";
            for (int s = 0; s < selectedValues.length; s++) {
                boolean isValueMissing = TextUtils.isEmpty(selectedValues[s]);
                if (isValueMissing) {
                    ArrayList<Variant> variants = product.getVariantList();
                    for (int i = 0; i < variants.size(); i++) {
                        Variant v = variants.get(i);
                        ArrayList<ProductOptions> optionList = v.getOptionList();
                        String variantValue = "";
                        for (int j = 0; j < optionList.size(); j++) {
                            ProductOptions option = optionList.get(j);
                            variantValue = variantValue + option.getName();
                        }
                        // A partial selection can still resolve when some variant has fewer option
                        // values, so the shopper is not asked for an option that variant lacks.
                        if (lookupVal.equalsIgnoreCase(variantValue)) {
                            selectedVariantIndex = i;
                            return -1;
                        }
                    }


                    return s;
                } else {
                    lookupVal = lookupVal + selectedValues[s];
                }
            }

            // All options are chosen; if no variant matches the full string, the method still
            // returns -1 with selectedVariantIndex left at -1.
            ArrayList<Variant> variants = product.getVariantList();
            for (int i = 0; i < variants.size(); i++) {
                Variant v = variants.get(i);
                ArrayList<ProductOptions> optionList = v.getOptionList();
                String variantValue = "";
                for (int j = 0; j < optionList.size(); j++) {
                    ProductOptions option = optionList.get(j);
                    variantValue = variantValue + option.getName();
                }
                if (lookupVal.equalsIgnoreCase(variantValue)) {
                    selectedVariantIndex = i;
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Copies the selected variant's values into selectedValues by position, ignoring values beyond
     * its length; any failure, such as a null selectedValues, is swallowed.
     */
    private void syncSelectedOptionNames() {
        try {
            if (selectedVariant != null) {
                ArrayList<ProductOptions> variantOptions = selectedVariant.getOptionList();
                for (int i = 0; i < variantOptions.size(); i++) {
                    String value = variantOptions.get(i).getName();
                    if (selectedValues.length > i) {
                        selectedValues[i] = value;
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }


    /**
     * Loads the image into the view at a square of half the device width, center-cropped; on
     * failure it retries once without the resize and crop if the fragment is still added, and
     * shows the no-image icon if that fails too. Example: a 1080 pixel wide screen asks for 540 by
     * 540.
     */
    private void loadSwatchImage(final com.squareup.picasso.Picasso picasso, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo imageInfo) {
        if (imageInfo != null) {
            final int halfScreenWidth = formatter.getDeviceWidth() / 2;

            picasso.load(imageInfo.getSrc()).resize(halfScreenWidth, halfScreenWidth).transform(new ResizeTransformation(activity, halfScreenWidth, halfScreenWidth)).centerCrop().into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    if (isAdded())
                        picasso.load(imageInfo.getSrc()).transform(new ResizeTransformation(activity, halfScreenWidth, halfScreenWidth)).into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                progressBar.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.icon_product_no_image);
                            }
                        });
                }
            });


        } else {
            // No image info means the no-image icon is shown at once without a request.
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Requests the pdp config; the work runs on an io thread and the result is handled on the main
     * thread, where it drives the first render of the option rows and the product image.
     */
    private void fetchSwatchConfig() {

        new GetConfigHandler(activity, getString(R.string.tag_analytics_pdp), new JSONObject()).sendRequest()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    // Reads the swatch style config and the custom swatch URL config when present;
                    // a parse failure keeps whatever was read so far. The rows are then built
                    // whether or not swatch config was found.
                    public void handleConfig(ConfigModel configModel) {
                        if (configModel.object1 != null) {
                            try {
                                JSONObject payload = (JSONObject) configModel.object1;
                                if (payload.has("variant_swatch_king_config"))
                                    swatchConfig = payload.getJSONObject("variant_swatch_king_config");

                                if (payload.has("variant_swatch_king")) {
                                    JSONObject done = payload.getJSONObject("variant_swatch_king");
                                    customSwatchConfig = done.getJSONObject("custom_swatch_config");
                                }
                            } catch (Exception ex) {
                                ex.getMessage();
                            }
                        }
                        // Pruning runs before the first render so sold-out first-option values
                        // never appear.
                        if (!showOutOfStockProducts) {
                            removeUnavailableValues();
                        }
                        renderOptionRows(0);
                        updateProductImage(product);


                    }
                });

    }

    /**
     * Finds the product gallery image matching the selected variant's first image, first by image
     * id and then by the file name at the end of its URL among images whose type is null; a
     * variant without images, or no selection, shows the product's main image. If no match is
     * found the picture is left unchanged. Purchase options are refreshed at the end in every
     * case.
     */
    private void updateProductImage(ProductModel product) {

        if (selectedVariant != null) {
            ArrayList<ImageInfo> variantImageInfoList = selectedVariant.getImageInfoArrayList();
            if (variantImageInfoList != null && variantImageInfoList.size() > 0) {
                String variantImageId = variantImageInfoList.get(0).getImageId();
                int imageInfoIndex = -1;
                ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                for (int i = 0; i < imageInfoList.size(); i++) {
                    String id = imageInfoList.get(i).getImageId();
                    if (variantImageId.equalsIgnoreCase(id)) {
                        imageInfoIndex = i;
                        break;
                    }
                }

                if (imageInfoIndex == -1) {
                    try {
                        String variantImgSrc = variantImageInfoList.get(0).getSrc();
                        // The last path segment is the file name without any query string, so
                        // copies of the same file under different queries still match.
                        Uri variantImgUri = Uri.parse(variantImgSrc);
                        String variantImgPath = variantImgUri.getLastPathSegment();
                        if (!TextUtils.isEmpty(variantImgPath)) {
                            for (int i = 0; i < imageInfoList.size(); i++) {
                                String productImgSrc = imageInfoList.get(i).getSrc();
                                String getProductImagePath = imageInfoList.get(i).getType();
                                if (getProductImagePath == null) {
                                    Uri cursor = Uri.parse(productImgSrc);
                                    String productImgFile = cursor.getLastPathSegment();
                                    if (variantImgPath.equalsIgnoreCase(productImgFile)) {
                                        imageInfoIndex = i;
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {

                    }
                }
                // The match is loaded from the gallery list, but only when the product also has a
                // main image.
                if (imageInfoIndex != -1 && product.getImageInfo() != null) {
                    ImageInfo introSlider = product.getImageInfoList().get(imageInfoIndex);
                    com.squareup.picasso.Picasso picasso = PicassoProvider.getInstance(activity);
                    loadSwatchImage(picasso, binding.productImage, binding.imageProgressBar, introSlider);
                }
            } else {
                loadSwatchImage(PicassoProvider.getInstance(activity), binding.productImage, binding.imageProgressBar, product.getImageInfo());
            }
        } else {
            loadSwatchImage(PicassoProvider.getInstance(activity), binding.productImage, binding.imageProgressBar, product.getImageInfo());
        }
        // Runs after every selection change, so the add button's label and enabled state follow
        // the newly chosen variant.
        setupPurchaseOptions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cartService != null) {
            // Releases the cart service created in onCreateView.
            cartService.clearService();
        }
    }

    /**
     * Shows one option's values as horizontal text buttons for the button and drop-down styles.
     * Each tap clears this option and later ones, removes their rows, stores the tapped label and
     * re-renders, reading the fragment's shared selection and currentStyle.
     */
    private class VariantOptionAdapter extends RecyclerView.Adapter<VariantOptionAdapter.VariantOptionViewHolder> {
        private ArrayList<String> values;
        private String selectedValue;
        private int optionIndex;
        /**
         * The shared hidden-position list; in the swatch-config path, where this adapter is used,
         * it stays empty, so later rows are removed by position.
         */
        private ArrayList<Integer> selectedPositions;
        private JSONArray dependentOptionNames;

        public class VariantOptionViewHolder extends RecyclerView.ViewHolder {

            TextView label;

            /**
             * The margin after each button spaces them along the horizontal list.
             */
            public VariantOptionViewHolder(View view) {
                super(view);
                label = view.findViewById(R.id.product_options_textView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.top_margin_10), 0);
                view.setLayoutParams(params);
            }
        }

        public VariantOptionAdapter(ArrayList<String> values, String selectedValue, int optionIndex, ArrayList<Integer> selectedPositions, JSONArray dependentOptionNames) {
            this.values = values;
            this.selectedValue = selectedValue;
            this.optionIndex = optionIndex;
            this.selectedPositions = selectedPositions;
            this.dependentOptionNames = dependentOptionNames;
        }

        @Override
        public int getItemCount() {
            return values.size();
        }

        @NonNull
        @Override
        public VariantOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent; the view holder sets the layout params itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_options_layout_2, null);
            return new VariantOptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final VariantOptionViewHolder holder, int position) {
            final String value = values.get(position);
            try {
                // "lowercase" and "uppercase" toggle all-caps on the label; the text itself is set
                // further down.
                if (currentStyle.has("text")) {
                    String fontTransform = currentStyle.getString("text");
                    switch (fontTransform) {
                        case "lowercase":
                            holder.label.setAllCaps(false);
                            break;
                        case "uppercase":
                            holder.label.setAllCaps(true);
                            break;
                        case "capitalize":
                            holder.label.setText(formatter.capitalize(value));
                            break;
                    }
                }
                // The selected value is highlighted and its position recorded so a rebuilt list
                // can scroll back to it.
                if (value.equals(selectedValue)) {
                    holder.itemView.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                    holder.label.setTextColor(selectedTextColor);
                    scrollPosition = position;
                } else {
                    holder.itemView.setBackground(getResources().getDrawable(R.drawable.rectangle_border_variant));
                    holder.label.setTextColor(getResources().getColor(R.color.variant_option_text_and_border_color));
                }
                if (!TextUtils.isEmpty(value)) {
                    holder.label.setText(Html.fromHtml(value));
                } else {
                    holder.label.setText(" ");
                }
            } catch (Exception ex) {

            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time becomes the scroll target for the list
                    // that the re-render creates.
                    scrollPosition = position;
                    for (int i = optionIndex; i < selectedValues.length; i++) {
                        selectedValues[i] = "";
                    }
                    // Removes rows for later options from the last index down, by tag when hidden
                    // positions exist and by position otherwise; missing rows throw and are
                    // ignored.
                    for (int i = selectedValues.length - 1; i > optionIndex; i--) {
                        try {
                            int count = 0;
                            if (selectedPositions.size() > 0) {
                                while (count < binding.optionsContainer.getChildCount()) {
                                    View childView = binding.optionsContainer.getChildAt(count);
                                    int pos = (int) childView.getTag();
                                    if (pos == i) {
                                        binding.optionsContainer.removeView(childView);
                                    }
                                    count++;
                                }
                            } else {
                                binding.optionsContainer.removeViewAt(i);
                            }

                        } catch (Exception ignored) {
                        }
                    }
                    // Stores the label's text, the value as rendered through Html.fromHtml, as
                    // this option's selection.
                    selectedValues[optionIndex] = holder.label.getText().toString();
                    if (dependentOptionNames != null && dependentOptionNames.length() > 0) {
                        for (int i = optionIndex; i < selectedValues.length; i++) {
                            try {
                                ProductOptions options = (ProductOptions) variantHelper.getAvailableOptions(product, optionList, selectedValues, showOutOfStockProducts).get(i);
                                for (int dependentIndex = 0; dependentIndex < dependentOptionNames.length(); dependentIndex++) {
                                    String ignoreOption = dependentOptionNames.getString(dependentIndex);
                                    if (options.getName().equals(ignoreOption)) {
                                        ArrayList<String> values = options.getValues();
                                        selectedValues[i] = values.get(0);
                                        break;
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // In the swatch-config path renderOptionRows clears and rebuilds every row
                    // whatever start index it is given.
                    renderOptionRows(optionIndex + 1);
                    updateProductImage(product);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {

            // Every button uses the same layout, so a single view type is enough.
            return 0;
        }
    }
}
