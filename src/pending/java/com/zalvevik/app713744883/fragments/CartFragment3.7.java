package com.zalvevik.app713744883.fragments;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.adapter.ProductListAdapter;
import com.zalvevik.app713744883.view.ErrorSpan;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.privaza.shopify.checkout.GiftCardApplier;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

// Shopping cart fragment
public class CartFragment3 extends BaseFragment {

    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartAdapter cartAdapter = null;
    private RecyclerView cartRecycler = null;

    private View contentView = null;
    private View footerView = null;
    private View footerView2 = null;
    private View extraView = null;

    private ImageConfigModel imageConfig;

    private String syncToken;

    /**
     * Static, so every instance of this fragment shares the same bundle.
     */
    private static Bundle stateBundle;

    private com.zalvevik.app713744883.checkout.AppInfoHelper cartDataHelper;

    private final int lineItemLimit;

    private boolean allInStock;
    /**
     * Maps a line item id to a JSON string holding "message" and an optional "color".
     */
    private HashMap<String, String> itemMessages;
    /**
     * A non-empty value adds one more trailing row to the cart list.
     */
    private String cartLabel;
    private String cartMessageColor;

    float startX;
    float startY;
    float distance;
    View.OnClickListener itemClickListener;


    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Counts the non-item rows that follow the cart items: 2 normally, 3 when cartLabel is
         * set.
         */
        private int headerCount = 2;

        private com.f.b.t imageLoader;


        CartAdapter() {
            imageLoader = privaza.android.baselib.ImageLoaderProvider.get(CartFragment3.this.getContext());
        }

        /**
         * Sets only the stock flag; the image loader is not created here.
         */
        public CartAdapter(boolean inStock) {
            allInStock = inStock;
        }

        /**
         * Keeps the given list itself as cartItems and rebinds every row.
         */
        public void setItems(ArrayList<ShoppingCartItem> dataSet, boolean inStock) {
            cartItems = dataSet;
            allInStock = inStock;
            notifyDataSetChanged();
        }


        /**
         * Items come first and the fixed rows follow them. Without a bottom label the last two
         * rows are details (2) and footer (3). With one they are details, footer and the extra
         * message (4). For 3 items and no label, positions 0 to 2 are items, 3 is details and 4 is
         * footer. With a label, 5 is the message row.
         */
        @Override
        public int getItemViewType(int position) {

            // headerCount is only refreshed in getItemCount, so these types rely on that having
            // run after cartLabel last changed.
            int newAdapterSize = 0;

            if (cartItems != null) {
                newAdapterSize = cartItems.size() + headerCount;
            }

            if (TextUtils.isEmpty(cartLabel)) {
                if (position == newAdapterSize - 1) {
                    return 3;
                } else if (position == newAdapterSize - 2) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                if (position == newAdapterSize - 1) {
                    return 4;
                } else if (position == newAdapterSize - 2) {
                    return 3;
                } else if (position == newAdapterSize - 3) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }

        /**
         * A null or empty cart gives no rows at all, not even the details or footer rows.
         */
        @Override
        public int getItemCount() {
            if (cartItems != null && cartItems.size() > 0) {
                if (TextUtils.isEmpty(cartLabel)) {
                    headerCount = 2;
                } else {
                    headerCount = 3;
                }
                return (cartItems.size() + headerCount);
            } else {
                return 0;
            }
        }

        /**
         * View types 1 to 4 come from getItemViewType; any other type leaves the holder null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case 1:
                    ImageConfigModel imageconfig = imageConfig;

                    int width = ViewGroup.LayoutParams.MATCH_PARENT;
                    int height = ViewGroup.LayoutParams.MATCH_PARENT;

                    if (imageconfig != null) {

                        String imgConfig = imageConfig.getImage_view_type();
                        // Only "square" and "vertical" change the size; other values keep
                        // MATCH_PARENT for both sides.
                        switch (imgConfig) {
                            case "square":
                                int eleWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                width = eleWidth;
                                height = eleWidth;
                                break;
                            case "vertical":
                                int eleWidth1 = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                width = eleWidth1;
                                // Vertical images are 1.5 times as tall as wide, so a 100px width
                                // gives 150px height.
                                height = (int) (eleWidth1 * 1.5);
                                break;

                        }

                    }

                    holder = new CartItemViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.shopping_cart_item_42, null), width, height);
                    break;

                // The details and footer rows wrap views the fragment already holds instead of
                // inflating new ones.
                case 2:
                    holder = new CartFragment3.CartAdapter.DetailsViewHolder(footerView2);
                    break;

                case 3:
                    holder = new CartFragment3.CartAdapter.FooterViewHolder(footerView);
                    break;

                case 4:
                    holder = new CartFragment3.CartAdapter.ExtraMessageViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.shopping_cart_footer_message, null));
                    break;
            }


            return holder;
        }


        public class DetailsViewHolder extends RecyclerView.ViewHolder {

            public DetailsViewHolder(View view) {

                super(view);

                // The favourite row is always hidden in this cart. The details container is kept
                // in the enclosing fragment's field, not in the holder.
                favoriteLayout = (RelativeLayout) view.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteLayout.setVisibility(View.GONE);
                orderDetailsContainer = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }

        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View view) {
                super(view);
            }

        }

        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {


            TextView extraMessageText;


            public ExtraMessageViewHolder(View view) {
                super(view);

                extraMessageText = (TextView) view.findViewById(R.id.shopping_cart_extra_message_textview);

            }

        }

    }

    class CartItemClickListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            // The tag holds the item's index in cartItems; a missing or negative tag opens
            // nothing.
            Integer index = (Integer) view.getTag();
            if (index != null && index >= 0)
                (new CartItemDialog(CartFragment3.this, index)).show();
        }
    }

    /**
     * Lets the user change the quantity of the cart item at itemIndex.
     */
    public class CartItemDialog extends Dialog {

        int itemIndex = 0;
        EditText quantityInput = null;
        Variant selectedVariant = null;
        CartFragment3 cartFragment;

        public CartItemDialog(CartFragment3 ownerFragment, int index) {
            super(CartFragment3.this.getActivity());
            cartFragment = ownerFragment;
            itemIndex = index;
        }

        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            populate();
        }

        private void populate() {

            try {
                ShoppingCartItem item = cartItems.get(itemIndex);
                ProductModel product = item.getProduct();

                TextView title = (TextView) findViewById(R.id.txt_product_title);

                if (!TextUtils.isEmpty(product.getTitle())) {
                    title.setText(Html.fromHtml(product.getTitle()));
                } else {
                    title.setText("");
                }

                // compute the selected variant
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {

                    // default variant
                    selectedVariant = product.getVariantList().get(0);

                    // check for selected variant
                    ArrayList<Variant> variantList = product.getVariantList();

                    // The match is case-insensitive, and the last matching variant wins. With no
                    // match, the first variant stays selected.
                    for (int v_count = 0; v_count < variantList.size(); v_count++) {
                        if (!TextUtils.isEmpty(variantList.get(v_count).getVariants_Id()) && !TextUtils.isEmpty(item.getVariant_id())) {
                            String variantId = variantList.get(v_count).getVariants_Id();
                            if (item.getVariant_id().equalsIgnoreCase(variantId)) {
                                selectedVariant = variantList.get(v_count);
                            }
                        }
                    }

                }

                // Without options or a variant there is nothing to list, so the whole info block
                // is hidden.
                if (product.getOptionList() == null || selectedVariant == null) {
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                } else {

                    TextView option1 = (TextView) findViewById(R.id.txt_product_variant_option_1);
                    TextView option2 = (TextView) findViewById(R.id.txt_product_variant_option_2);
                    TextView option3 = (TextView) findViewById(R.id.txt_product_variant_option_3);

                    String optionString = "";
                    ArrayList<ProductOptions> optionList = selectedVariant.getOptionList();

                    // Joins the variant's option names with " / ", skipping names that contain the
                    // default title, so "Red" and "Large" give "Red / Large". Only the first
                    // option view is used.
                    for (int count = 0; count < optionList.size(); count++) {
                        if (optionList.get(count).getName() != null && !TextUtils.isEmpty(optionList.get(count).getName())) {
                            String option = optionList.get(count).getName();
                            if (!option.contains(getResources().getString(R.string.default_title_value))) {
                                // Html.fromHtml turns markup in the name into plain text before
                                // concatenation.
                                optionString = optionString + Html.fromHtml(option);
                                if (count < optionList.size() - 1) {
                                    optionString = optionString + " / ";
                                }
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(optionString)) {
                        option1.setVisibility(View.VISIBLE);
                        option1.setText(optionString);
                    } else {
                        option1.setVisibility(View.GONE);
                    }
                }

                quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
                quantityInput.setText(String.valueOf(cartItems.get(itemIndex).getQuantity()));
                // Places the cursor after the current quantity.
                quantityInput.setSelection(quantityInput.getText().length());

                Button addToCart = (Button) findViewById(R.id.btn_add_edited_item);
                addToCart.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //update the quantity
                        if (!TextUtils.isEmpty(quantityInput.getText().toString())) {
                            int quantity = Integer.parseInt(quantityInput.getText().toString());
                            com.zalvevik.app713744883.checkout.AppLogger.log("CarPg-btn_add_edited_item-setOnClickListener-quantity-" + quantity);
                            // A quantity below 1 is rejected with a message and the dialog stays
                            // open.
                            if (quantity < 1) {
                                String message = getString(R.string.cart_edit_quantity);
                                showMessage(message);
                            } else {
                                // An unchanged quantity just closes the dialog without updating
                                // the cart.
                                if (quantity != cartItems.get(itemIndex).getQuantity()) {
                                    cartFragment.updateCartItem(itemIndex, quantity, "FROM_USER_ACTION");
                                    dismiss();
                                } else {
                                    dismiss();
                                }

                            }
                        } else {
                            String message = getString(R.string.cart_edit_quantity_empty);
                            showMessage(message);
                        }
                    }
                });

                Button cancel = (Button) findViewById(R.id.btn_cancel_edit_item);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } catch (Exception e) {
                // Any failure while filling the dialog is reported through ErrorReportTask rather
                // than thrown.
                new privaza.android.baselib.common.ErrorReportTask(CartFragment3.this.getActivity(), e, privaza.android.baselib.common.ErrorConstants.errorType, privaza.android.baselib.common.ErrorConstants.errorCode, this.getClass().getSimpleName()).execute();
            }

        }

    }

    /**
     * Lets the user enter a gift card code. The checks run in order: empty input, no network, then
     * already applied; only a code passing all three is sent.
     */
    private void showGiftCouponDialog() {


        com.zalvevik.app713744883.checkout.AppLogger.log("CarPg-showGiftCouponDialog");

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);

        RelativeLayout dialog_progressbar_view = dialog.findViewById(R.id.dialog_progressbar_view);
        DotProgressBar progressBar = dialog.findViewById(R.id.progressBar);

        TextView titleTextView = dialog.findViewById(R.id.offers_new_title_textView);
        titleTextView.setText(getString(R.string.msg_offer_title_gift));

        EditText editTxt_offer = dialog.findViewById(R.id.editTxt_offer);

        TextInputLayout offerTextInputLayout = dialog.findViewById(R.id.offer_TextInputLayout);

        offerTextInputLayout.setHint(getString(R.string.add_gift_card_code));


        TextView btn_offer = (TextView) dialog.findViewById(R.id.btn_offer);
        btn_offer.setText(getString(R.string.offer_button_gift));
        btn_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.zalvevik.app713744883.checkout.AppLogger.log("CarPg-showGiftCouponDialog-tv_proceed_button");
                final String couponCode = editTxt_offer.getText().toString().trim();
                if (couponCode.isEmpty()) {

                    offerTextInputLayout.setErrorEnabled(true);

                    SpannableString spannableString = new SpannableString(getString(R.string.offer_empty_gift));
                    ErrorSpan errorSpan = new ErrorSpan(privaza.android.baselib.common.AppSession.errorColor);
                    spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offerTextInputLayout.setError(spannableString);

                } else if (!networkUtil.isNetworkAvailable()) {


                    offerTextInputLayout.setErrorEnabled(true);
                    SpannableString spannableString = new SpannableString(getString(R.string.internet_unavailble));
                    ErrorSpan errorSpan = new ErrorSpan(privaza.android.baselib.common.AppSession.errorColor);
                    spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offerTextInputLayout.setError(spannableString);


                } else if (privaza.android.baselib.common.AppSession.appliedGiftCards.contains(couponCode)) {

                    offerTextInputLayout.setErrorEnabled(true);

                    SpannableString spannableString = new SpannableString(getString(R.string.gift_card_already_applied));
                    ErrorSpan errorSpan = new ErrorSpan(privaza.android.baselib.common.AppSession.errorColor);
                    spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    offerTextInputLayout.setError(spannableString);



                } else {
                    // Clears any error left from an earlier attempt before the request starts.
                    offerTextInputLayout.setErrorEnabled(false);
                    offerTextInputLayout.setError("");
                    // While the request runs, the button is hidden and the input disabled so the
                    // same code cannot be sent twice. onError restores both.
                    progressBar.setVisibility(View.VISIBLE);
                    btn_offer.setVisibility(View.INVISIBLE);
                    editTxt_offer.setEnabled(false);

                    GiftCardApplier offerApplier = new GiftCardApplier(activity.getApplicationContext());
                    offerApplier.applyGiftCard(couponCode).b(io.a.i.a_2.b())
                            .a(AndroidSchedulers.mainThread())
                            .a(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(String s) {
                                    handleResult(s);
                                }

                                @Override
                                public void onError(Throwable e) {

                                    // A failed request keeps the dialog open with an error so the
                                    // user can retry.
                                    if (offerTextInputLayout != null) {

                                        SpannableString spannableString = new SpannableString(getString(R.string.offer_invalid_gift));
                                        ErrorSpan errorSpan = new ErrorSpan(privaza.android.baselib.common.AppSession.errorColor);
                                        spannableString.setSpan(errorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        offerTextInputLayout.setError(spannableString);
                                        offerTextInputLayout.setErrorEnabled(true);
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    btn_offer.setVisibility(View.VISIBLE);
                                    editTxt_offer.setEnabled(true);

                                }

                                @Override
                                public void onComplete() {
                                }

                                public void handleResult(String appliedCode) {
                                    // The code is recorded in the session and the list refreshed
                                    // only when a non-empty code comes back. The dialog closes
                                    // either way.
                                    if (!TextUtils.isEmpty(appliedCode)) {

                                        privaza.android.baselib.common.AppSession.appliedGiftCards.add(appliedCode);
                                        refreshGiftCards();

                                    }

                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }

                                }
                            });


                }
            }
        });


        dialog.show();
    }

    /**
     * Asks before removing the gift card at index from the session list. Any failure here or in
     * the removal is swallowed.
     */
    private void confirmRemoveGiftCard(final int index, final String gift) {
        try {

            com.zalvevik.app713744883.checkout.AppLogger.log("CarPg-showRemoveGiftCardWarningPopup");

            new AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.dialog_update_cart_alert))
                    .setMessage(getString(R.string.msg_are_you_sure_gift))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                privaza.android.baselib.common.AppSession.appliedGiftCards.remove(index);


                                refreshGiftCards();


                            } catch (Exception e) {
                            }

                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .show();

        } catch (Exception e) {
        }
    }

    /**
     * Reloads product data and redraws the given adapter when done; a failure leaves the list as
     * it was.
     */
    private void refreshProductList(final ArrayList<ProductModel> productList, final ProductListAdapter prodcutListAdapter) {
        cartDataHelper.loadProducts(activity.getApplicationContext(), productList, "", null, true, true, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object data) {

                if (prodcutListAdapter != null) {
                    prodcutListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object error) {

            }
        });
    }

    public class CartJsBridge extends com.zalvevik.app713744883.checkout.JsBridgeBase {

        private Context context;


        /**
         * Creates the bridge for the given context.
         */
        public CartJsBridge(Context context) {


            super(context);
            this.context = context;

        }

        /**
         * json - eg: {
         * "type": "cart",
         * "position": "top",
         * "message" : "text string",
         * "color": "#FFF000"
         * }
         */

        @JavascriptInterface
        public void setMessage(final String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            // Any missing key or bad value ends the call silently, because every exception here is
            // caught and dropped.
            try {

                JSONObject data = new JSONObject(json);

                String jsonData = data.getString("type");
                String message = data.getString("message");
                if (message == null) {
                    message = "";
                }

                // A "line_item" message needs a "line_item_id", and it is stored only when that id
                // matches an item in the cart.
                if (jsonData.equals("line_item")) {

                    final String lineItemId = data.getString("line_item_id");

                    if (!TextUtils.isEmpty(lineItemId)) {

                        final String finalMessage = message;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    if (cartItems != null && cartItems.size() > 0) {

                                        for (int i = 0; i < cartItems.size(); i++) {

                                            // Only the first item with this id gets the message;
                                            // the adapter then rebinds all rows to show it.
                                            if (cartItems.get(i).getLine_item_unique_id().equals(lineItemId)) {

                                                JSONObject item = new JSONObject();
                                                item.put("message", finalMessage);
                                                // The colour is copied only when present and
                                                // non-empty; otherwise the row keeps its default
                                                // colour.
                                                if (!data.isNull("color")) {
                                                    String color = data.getString("color");
                                                    if (!TextUtils.isEmpty(color)) {
                                                        item.put("color", color);
                                                    }
                                                }

                                                itemMessages.put(lineItemId, item.toString());
                                                cartAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                    }

                } else {

                    if (jsonData.equals("cart")) {

                        String position = data.getString("position");

                        switch (position) {

                            // "top" shows or hides the banner above the list. An empty message
                            // hides it.
                            case "top":
                                RelativeLayout extraMessageRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.shopping_cart_extra_message);
                                TextView extraMessageTextView = (TextView) contentView.findViewById(R.id.shopping_cart_extra_message_textview);

                                if (TextUtils.isEmpty(message)) {

                                    extraMessageRelativeLayout.setVisibility(View.GONE);

                                } else {

                                    if (!data.isNull("color")) {

                                        String color = data.getString("color");

                                        if (!TextUtils.isEmpty(color)) {
                                            // Color.parseColor throws on an unparseable colour.
                                            // The banner text is then not updated.
                                            extraMessageTextView.setTextColor(Color.parseColor(color));
                                        }

                                    }

                                    extraMessageRelativeLayout.setVisibility(View.VISIBLE);
                                    extraMessageTextView.setText(message);
                                }
                                break;

                            // "bottom" sets cartLabel, which adds or removes the trailing message
                            // row. An empty message removes it, and the colour is kept only with a
                            // non-empty message.
                            case "bottom":

                                if (!TextUtils.isEmpty(message)) {

                                    if (!data.isNull("color")) {
                                        String color = data.getString("color");
                                        if (!TextUtils.isEmpty(color)) {
                                            cartMessageColor = color;
                                        }
                                    }

                                    cartLabel = message;
                                } else {
                                    cartLabel = "";
                                }

                                break;

                            // Any other position is ignored.
                            default:
                                break;
                        }

                    }

                }

            } catch (Exception e) {
            }
        }


        /**
         * json - eg: {
         * "quantity": 5,
         * "line_item_id": 707195021377
         * }
         */


        @JavascriptInterface
        public void setQuantity(final String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {


            try {

                JSONObject data = new JSONObject(json);

                // Nothing happens unless "quantity" is present.
                if (data.has("quantity")) {

                    // getString accepts both numeric and string JSON values, so 5 and "5" both
                    // work. The same goes for a numeric line_item_id such as 707195021377.
                    String quantity = data.getString("quantity");
                    final String lineItemId = data.getString("line_item_id");

                    if (!TextUtils.isEmpty(quantity) && !TextUtils.isEmpty(lineItemId)) {

                        // A value that is not a whole number, such as "2.5", throws here and the
                        // call is dropped.
                        final int quantityValue = Integer.parseInt(quantity);


                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    if (cartItems != null && cartItems.size() > 0) {

                                        for (int i = 0; i < cartItems.size(); i++) {

                                            if (cartItems.get(i).getLine_item_unique_id().equals(lineItemId)) {

                                                // Marked "FROM_CODE" to set it apart from edits the
                                                // user makes in the dialog, which pass
                                                // "FROM_USER_ACTION".
                                                updateCartItem(i, quantityValue, "FROM_CODE");
                                                break;
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                    }

                }

            } catch (Exception e) {
            }
        }


        @JavascriptInterface
        public void validateData(final String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            // Parsing first means only well-formed JSON reaches showMessage; anything else is
            // dropped silently.
            try {
                // only passes valid JSON on
                new JSONObject(json);

                showMessage(json);

            } catch (Exception e) {
            }

        }

    }

}
