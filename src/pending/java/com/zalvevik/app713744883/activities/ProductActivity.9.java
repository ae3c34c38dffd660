package com.zalvevik.app713744883.activities;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.filter.FilterBottomSheet;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import privaza.android.baselib.listeners.ActivityResultListener;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.CartUtils;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.config.AppSettings;

public class ProductActivity extends BaseActivity implements FilterBottomSheet.FilterResultListener, ActivityResultListener {

    public AppInfoHelper appConfig;
    TextView sortText = null;
    TextView filterText = null;
    ProductActivity.SortClickListener sortListener = null;
    AlertDialog dialog = null;
    private TextView titleView;
    private CartManager dataManager;
    private ArrayList<ProductModel> products = null;
    /**
     * A value of -1 means no wishlist click has happened yet.
     */
    private int lastClickedPosition = -1;
    String sourcePage = "";
    private LayoutModel layoutModel;
    /**
     * This is the shared LocalCart instance, and the quantity dialog looks up cart keys in it.
     */
    private final LocalCart localCart = LocalCart.getInstance();

    /**
     * Routes service responses and list updates by message code.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message codes are matched by number only, and codes not listed here go to the
                // default Handler behavior.
                case 10:
                    refreshItem(msg);
                    break;
                case 12:
                    applySortOrder(msg);
                    break;
                case 59:
                    handleProductResponse(msg);
                    break;
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 34:
                    handleFilterSettings(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Lists products, with a single placeholder row when there are none.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int columnCount;
        private int headerCount;
        private int cachedWidth;
        private final Context context;

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }

        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {

            public DummyViewHolder(View view) {
                super(view);
                RelativeLayout dummyLayout = (RelativeLayout) view.findViewById(R.id.home_dummy_layout);
                // The placeholder row takes the full width, with its height fixed to the
                // top_margin_60 dimension.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60));
                dummyLayout.setLayoutParams(params);
            }
        }
        /**
         * Opens a quantity editor for the product at the given position. On submit it builds a
         * cart item from the first variant and sends an add, update or delete depending on the
         * localCart lookup and the entered quantity.
         */
        private void showQuantityDialog(TextView quantity, final int position, final int cartItemId, View view) {

            try {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_edit_qty);
                dialog.setCancelable(true);
                final EditText qtyInput = (EditText) dialog.findViewById(R.id.editText_qty);
                final TextView submitButton = (TextView) dialog.findViewById(R.id.qty_dialog_button_submit);

                qtyInput.setText(quantity.getText().toString());
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(qtyInput.getText().toString())) {
                            Integer pos = Integer.valueOf(position);
                            if (pos != null) {
                                // When offline, the dialog stays open and only a message is shown.
                                if (networkUtils.isConnected()) {

                                    int quantity = Integer.parseInt(qtyInput.getText().toString());
                                    // The dialog closes before the product list is checked, so
                                    // with an empty list it closes without any cart request.
                                    dialog.dismiss();
                                    if (products != null && products.size() > 0) {
                                        ProductModel product = products.get(Integer.valueOf(pos));
                                        ShoppingCartItem cartItem = new ShoppingCartItem();
                                        cartItem.setProduct(product);
                                        cartItem.setQuantity(quantity);
                                        cartItem.setAvailableForSale(true);
                                        cartItem.setSelling_plan_id("");
                                        cartItem.setVariantIndex(0);
                                        // Only the first variant is used, which matches variant
                                        // index 0 above. The product must have at least one
                                        // variant.
                                        cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                        cartItem.setAvailQuantity(-1);
                                        String excludedKey = sharedPrefs.getString("excluded_attributes", null);
                                        String cartKey = CartUtils.Companion.getCartKey(cartItem.getVariant_id(), cartItem.getCustomAttributes(),
                                                cartItem.getProduct(), cartItem.getSelling_plan_id(), excludedKey);

                                        int operation;
                                        // cartKey is built from the first variant, the custom
                                        // attributes, the product, an empty selling plan and the
                                        // "excluded_attributes" preference. An index of -1 means
                                        // no localCart entry has that key.
                                        int index = CartUtils.Companion.findCartIndex(localCart, cartKey);
                                        Bundle bundle;

                                        // -1: the item is not in the local cart yet
                                        if (index == -1 && quantity > 0) {

                                            if (cartItemId > 0) {
                                                cartItem.setQuantity(cartItemId);
                                                bundle = new Bundle();
                                                bundle.putString("TAG", getString(R.string.tag_update));
                                                bundle.putInt("ID", quantity);
                                                operation = R.string.tag_update;
                                            } else {
                                                operation = R.string.add;
                                                bundle = new Bundle();
                                                bundle.putString("TAG", getString(R.string.add));
                                            }
                                            //analytics code
                                            bundle.putString(getString(R.string.tag_analytics_feature_name),
                                                    getString(R.string.tag_analytics_productlisting));
                                            bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                            // An empty sourcePage falls back to the category
                                            // analytics tag.
                                            if (TextUtils.isEmpty(sourcePage))
                                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                            else
                                                bundle.putString("SOURCE PAGE", sourcePage);

                                            // SOURCE is added only for a "limespot" layout that
                                            // has non-empty extra details.
                                            if (layoutModel != null && layoutModel.getType().equals("limespot")
                                                    && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                            }
                                            bundle.putInt("product_position", pos);
                                            performCartOperation(cartItem, operation, pos, operation == R.string.tag_update,
                                                    bundle);
                                        } else {

                                            // This branch runs when the item is already in
                                            // localCart, and also when it is absent but the
                                            // quantity is 0 or less. In that second case the
                                            // request is sent as a delete.
                                            if (quantity > 0) {
                                                cartItem.setQuantity(quantity);
                                                bundle = new Bundle();
                                                bundle.putString("TAG", getString(R.string.tag_update));
                                                bundle.putInt("ID", cartItemId);
                                                operation = R.string.tag_update;
                                            } else {
                                                operation = R.string.delete;
                                                bundle = new Bundle();
                                                bundle.putString("TAG", getString(R.string.delete));
                                                cartItem.setQuantity(quantity);
                                            }

                                            if (TextUtils.isEmpty(sourcePage))
                                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                            else
                                                bundle.putString("SOURCE PAGE", sourcePage);

                                            if (layoutModel != null && layoutModel.getType().equals("limespot")
                                                    && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                            }


                                            bundle.putInt("product_position", pos);
                                            // This sets ID for both branches, so a delete also
                                            // carries cartItemId. Only this path adds
                                            // send_order_details.
                                            bundle.putInt("ID", cartItemId);
                                            bundle.putBoolean("send_order_details", true);
                                            bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                            // This path always passes true as the update flag,
                                            // even for a delete. The add path passes true only
                                            // when the operation is an update.
                                            performCartOperation(cartItem, operation, pos, true, bundle);
                                        }
                                    }

                                } else {
                                    showMessage(getResources().getString(R.string.internet_unavailble));
                                }
                            }

                        } else showMessage(getString(R.string.cart_edit_quantity_empty));
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Lowers the shown quantity by one, turning it into a delete when the result reaches zero.
         */
        private void removeCartItem(TextView quantity, View v) {
            AppLogger.log("PLPg-product_action_LinearLayout-removeCartLayout");
            try {
                //remove button pressed
                if (!(quantity.getText().toString().equals("0"))) {
                    // The adapter position is read from the view tag, and a view with no tag does
                    // nothing.
                    Integer pos = (Integer) v.getTag();
                    if (pos != null) {
                        if (networkUtils.isConnected()) {
                            int qty = Integer.parseInt(quantity.getText().toString());
                            qty = qty - 1;
                            if (products != null && products.size() > 0) {
                                ProductModel product = products.get(Integer.valueOf(pos));
                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                cartItem.setProduct(product);
                                cartItem.setAvailableForSale(true);
                                cartItem.setSelling_plan_id("");
                                cartItem.setQuantity(qty);
                                cartItem.setVariantIndex(0);
                                cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                cartItem.setAvailQuantity(-1);
                                int operation;
                                Bundle bundle = new Bundle();
                                if (qty > 0) {
                                    bundle.putString("TAG", getString(R.string.tag_update));
                                    // ID carries the quantity shown before the decrement. A row
                                    // showing 3 sends an update with item quantity 2 and ID 3, and
                                    // a row showing 1 sends a delete with quantity 0.
                                    bundle.putInt("ID", Integer.parseInt(quantity.getText().toString()));
                                    operation = R.string.tag_update;
                                } else {
                                    bundle.putString("TAG", getString(R.string.delete));
                                    operation = R.string.delete;
                                }
                                //analytics code
                                bundle.putString(getString(R.string.tag_analytics_feature_name),
                                        getString(R.string.tag_analytics_productlisting));
                                bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                bundle.putInt("product_position", pos);
                                performCartOperation(cartItem, operation, pos, true, bundle);
                            }
                        } else {
                            showMessage(getResources().getString(R.string.internet_unavailble));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * This returns the first variant's id, or "0" when the variant list is null or empty.
         */
        private String getVariantId(ProductModel product) {
            if (product.getVariantList() != null && product.getVariantList().size() > 0)
                return product.getVariantList().get(0).getVariants_Id();
            else return "0";
        }

        @Override
        public int getItemCount() {
            if (products != null && products.size() > 0) {
                // There is one row per product plus one more, plus headerCount and cachedWidth.
                // For example, 20 products with headerCount 1 and cachedWidth 0 give 22 rows.
                return products.size() + 1 + headerCount + cachedWidth;
            }
            // Single dummy item for empty screen
            return 1;
        }


        /**
         * When the server wishlist is enabled, this needs a connection and a logged-in customer.
         * Otherwise it sends the request against the local wishlist.
         */
        public void toggleWishList(ProductModel product, ImageView wish_list) {
            AppLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-"+product.getProduct_id());

            // server-side wishlist needs a logged-in customer, otherwise the local wishlist is used
            if (AppSettings.wishListEnabled) {
                if (networkUtils.isConnected()) {

                    if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putParcelable(getString(R.string.wish_list), product);
                        // This is the only wishlist request that adds VARIANT, and it assumes the
                        // product has at least one variant.
                        bundle.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                        bundle.putString(getString(R.string.tag_analytics_feature_name),
                                getString(R.string.tag_analytics_productlisting));
                        sendServiceRequest(10, bundle);

                        // The tag text decides the icon swap, so the view must carry a "like" or
                        // "unlike" tag. The icon changes right after the request is queued,
                        // without waiting for a response.
                        if (wish_list.getTag().toString().equalsIgnoreCase("unlike")) {
                            wish_list.setTag("like");
                            wish_list.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover));
                            showMessage(getResources().getString(R.string.adding_to_wishlist));
                        } else {
                            wish_list.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon));
                            wish_list.setTag("unlike");
                            showMessage(getResources().getString(R.string.remove_from_wishlist));
                        }

                    } else {
                        // A user who is not logged in, or who has no customer, is sent to login
                        // with request code 201 instead of having the request sent.
                        Intent intent = new Intent(ProductActivity.this, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                        startActivityForResult(intent, 201);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }

                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            } else {
                // The local wishlist index only chooses which message to show. Both outcomes send
                // the same "add" TAG request.
                int index = dataManager.indexOfWishItem(product);
                if (index != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }

                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putParcelable(getString(R.string.wish_list), product);
                bundle.putString(getString(R.string.tag_analytics_feature_name),
                        getString(R.string.tag_analytics_productlisting));
                sendServiceRequest(10, bundle);

            }

        }
        private static void ignoreView(View view) {

        }

        class WishListClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                // The clicked position is kept in lastClickedPosition. Unlike toggleWishList, this
                // listener changes no icon and shows no message.
                lastClickedPosition = (Integer) v.getTag();
                ProductModel product = products.get(lastClickedPosition);
                AppLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-"+product.getProduct_id());
                if (AppSettings.wishListEnabled) {
                    if (networkUtils.isConnected()) {

                        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putParcelable(getString(R.string.wish_list), product);
                            bundle.putString(getString(R.string.tag_analytics_feature_name),
                                    getString(R.string.tag_analytics_productlisting));
                            sendServiceRequest(10, bundle);

                        } else {
                            Intent intent = new Intent(ProductActivity.this, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                            startActivityForResult(intent, 201);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }

                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putParcelable(getString(R.string.wish_list), product);
                    bundle.putString(getString(R.string.tag_analytics_feature_name),
                            getString(R.string.tag_analytics_productlisting));
                    sendServiceRequest(10, bundle);

                }
            }
        }

        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    // The share action is tracked before the product lookup, so it is recorded
                    // even if the lookup throws.
                    trackAction(v, 6);
                    Integer pos = (Integer) v.getTag();
                    ProductModel product = products.get(pos);
                    AppLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-"+product.getProduct_id());
                    AnalyticsTracker.Companion.shareProduct(ProductActivity.this, product,
                            getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    // Failures are reported through ErrorReportTask instead of being rethrown to
                    // the click handler.
                    new ErrorReportTask(ProductActivity.this, e, ErrorConstants.TITLE,
                            ErrorConstants.MESSAGE,
                            getClass().getSimpleName()).execute().execute();
                }
            }
        }
    }
}
