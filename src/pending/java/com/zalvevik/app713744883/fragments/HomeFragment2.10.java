package com.zalvevik.app713744883.fragments;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.LoginActivity;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.config.FeatureFlags;

// Home screen fragment: its fields, the message handler, and the product list adapter with its
// add-to-cart, share and wish list click handlers.
public class HomeFragment2 extends BaseFragment implements
        LocationListener {
    /**
     * Replies addressed to this messenger are delivered to MessageHandler on the looper of the
     * thread that built the fragment.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());
    /**
     * Prepended to every log line written by the click handlers below.
     */
    private String logPrefix = "HomPgNew-";
    private RelativeLayout overlayLayout;

    private LayoutListAdapter layoutAdapter;
    private Button actionButton;
    /**
     * -1 until a wish list tap stores the tapped product's index.
     */
    private int selectedPosition = -1;
    public boolean isRefreshing = false;
    public boolean isEmpty = false;
    private boolean showOutOfStock = true;
    private ProgressDialog progressDialog = null;
    boolean isLoading = false;

    private AlertDialog alertDialog;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private AppInfoHelper productLoader;



    //Wish List
    private CartManager wishlistManager;
    private boolean wishListChanged = false;
    private boolean hasLoaded;

    /**
     * Routes replies by message.what: 10 to the wish list, 55 to products, 59 to the collection.
     * Other codes fall back to the default Handler handling.
     */
    private class MessageHandler extends Handler{
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // 10 is the code both wish list click paths pass to sendRequest4, so their replies
                // arrive here.
                case 10:
                    handleWishlistResponse(message);
                    break;
                case 55:
                    handleProductsResponse(message);
                    break;
                case 59:
                    handleCollectionResponse(message);
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    }
    /**
     * Binds the home layout's products. Each row view's tag holds its product index, which the
     * click listeners use to look the product up.
     */
    public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ProductModel> products;
        private LayoutModel layout;
        private Bitmap likeIcon = null, errorBitmap = null;

        private ShareClickListener shareListener = null;
        private int columnCount = 0;
        private String contentAlignment = "center";
        public void bindProducts(LayoutModel layout) {
            products = layout.getProductModel();
        }
        @Override
        public int getItemCount() {
            // A null or empty list yields no rows whatever the limit. Otherwise the count is the
            // layout limit plus columnCount, for example 6 + 2 = 8, and does not depend on the
            // size of products.
            if (products==null || products.size()==0){
                return 0;
            }else {
                return layout.getLimit() + columnCount;
            }
        }
        /**
         * adapterPosition indexes into products and becomes product_position. position is sent as
         * adapter_position. Unlike WishListClickListener, this also toggles the heart icon.
         */
        public void onWishListClicked(final int adapterPosition, final int position, final ImageView wishListImage) {
            selectedPosition = adapterPosition;
            ProductModel model = (ProductModel) products.get(selectedPosition);
            AppLogger.log(
                    logPrefix + "product_action_LinearLayout-WishListClickListener-id-"
                            + model.getProduct_id());
            // The server wish list needs both a connection and a logged-in customer. Without a
            // customer the login screen opens instead, and nothing is sent.
            if (((FeatureFlags) null).serverWishlistEnabled) {
                if (networkChecker.isConnected()) {
                    if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putInt("adapter_position", position);
                        bundle.putInt("product_position", selectedPosition);
                        bundle.putParcelable(getString(R.string.wish_list), model);
                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                        // Only the first variant's id is sent, so the product needs at least one
                        // variant.
                        bundle.putString("VARIANT", ((Variant) model.getVariantList().get(0)).getVariants_Id());
                        sendRequest4(10, bundle);
                        // The icon and message flip as soon as the request is sent, without
                        // waiting for its reply. Any tag other than "unlike" counts as liked, so
                        // the tag must never be null.
                        if (wishListImage.getTag().toString().equalsIgnoreCase("unlike")) {
                            wishListImage.setTag("like");
                            wishListImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), (int) R.drawable.like_icon_hover));

                            showMessage(getResources().getString(R.string.adding_to_wishlist));
                            wishListChanged = true;
                        } else {
                            wishListImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), (int) R.drawable.like_icon));
                            wishListImage.setTag("unlike");

                            showMessage(getResources().getString(R.string.remove_from_wishlist));
                            wishListChanged = true;
                        }
                    } else {
                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        loginIntent.putExtra("is_guest_login", false);
                        loginIntent.putExtra("isFromPlaceOrder", true);
                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        // The login result comes back under request code 201.
                        startActivityForResult(loginIntent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }
            } else {
                // -1 means the product is not in the local wish list, so the message says adding.
                // Both branches send the same "add" request, and only the message text differs.
                int existingIndex = wishlistManager.getProductIndex(model);
                if (existingIndex != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                    wishListChanged = true;

                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                    wishListChanged = true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putInt("adapter_position", position);
                bundle.putInt("product_position", selectedPosition);
                bundle.putParcelable(getString(R.string.wish_list), model);
                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                sendRequest4(10, bundle);

            }
        }
        /**
         * The layout position is captured once at construction, while the product index comes from
         * the clicked view's tag. existingQuantity stays 0 until it is set, which keeps the click
         * an add.
         */
        class AddToCartClickListener implements View.OnClickListener {
            int adapterPosition;
            private int existingQuantity;
            private LayoutModel layout;
            boolean isNewItem;

            public AddToCartClickListener(LayoutModel layout, boolean isNewItem) {
                this.adapterPosition = layout.getPosition();
                this.layout = layout;
                this.isNewItem = isNewItem;
            }

            public void setExistingQuantity(int existingQuantity) {
                this.existingQuantity = existingQuantity;
            }

            @Override
            public void onClick(final View view) {
                // Views without a tag are ignored. A tag that is not an Integer throws here.
                Integer position = (Integer) view.getTag();
                int quantity = 1;
                if (position != null) {
                    if (networkChecker.isConnected()) {
                        if (products != null && products.size() > 0) {
                            ProductModel product = products.get(position);
                            String opnTxt;
                            String varId = "";

                            AppLogger.log(logPrefix + "product_action_LinearLayout-AddToCartClickListener-id-"
                                    + product.getProduct_id());
                            // varId stays "" when there is no variant or its id is null, and
                            // opnTxt stays "" when there are no variants.
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant variant = (Variant) product.getVariantList().get(0);
                                if (variant.getVariants_Id() != null) {
                                    varId = variant.getVariants_Id();
                                }
                                opnTxt = buildVariantOptionsText(product, variant);
                            }else {
                                opnTxt = "";
                            }
                            // For an item that is not new, the text is forced to the default
                            // title, so the check below then hangs only on varId and hasOptions.
                            if (!isNewItem) {
                                opnTxt = getResources().getString(R.string.default_title_value);
                            }
                            final boolean hasOptions = shouldShowVariantOptions(product);

                            // Options must be chosen first unless a default variant can go straight to the cart
                            if ((TextUtils.isEmpty(varId) || !opnTxt.contains(getResources().getString(R.string.default_title_value)))
                                    && hasOptions) {
                                if (product.isOutOfStock) {
                                    showMessage(getString(R.string.no_quantity));
                                } else if (!product.isAllDetailsAvailable()) {
                                    // The dialog is shown only while the activity is not
                                    // finishing, and a failure to show it is only printed, so the
                                    // detail load below still starts.
                                    if (!requireActivity().isFinishing()) {
                                        try {
                                            alertDialog.show();
                                        } catch (Exception showError) {
                                            showError.printStackTrace();
                                        }
                                    }

                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object1 = metafieldIdentifiers;
                                    // The callback closes both dialogs and opens the options
                                    // dialog for the loaded product. A loaded product with no
                                    // options is never written back into the list.
                                    productLoader.loadProductDetails(activity, product, configModel, getString(R.string.tag_analytics_home), new TaskCallback() {

                                        @Override
                                        public void onTaskCompleted(Object result) {
                                            if (alertDialog != null && alertDialog.isShowing()) {
                                                alertDialog.dismiss();
                                            }
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }

                                            if (result != null && result instanceof ProductModel) {
                                                ProductModel loadedProduct = (ProductModel) result;
                                                loadedProduct.setIsAllDetailsAvailable(true);
                                                if (loadedProduct.getOptionList() != null && loadedProduct.getOptionList().size() > 0) {
                                                    // Removing the old entry and inserting the loaded
                                                    // one at the same index keeps the list order, so the
                                                    // Integer tags on bound views still point at the
                                                    // same product.
                                                    products.remove(product);
                                                    products.add(position, loadedProduct);
                                                    if (alertDialog != null && alertDialog.isShowing()) {
                                                        alertDialog.dismiss();
                                                    }
                                                    if (loadedProduct.getOptionList() != null && loadedProduct.getOptionList().size() > 0) {
                                                        OptionsDialogFragment optionsDialogFragment = new OptionsDialogFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                        bundle.putParcelable("TAG", loadedProduct);
                                                        optionsDialogFragment.setArguments(bundle);
                                                        optionsDialogFragment.showDialog(
                                                                activity.getSupportFragmentManager(), optionsDialogFragment.getTag());
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object result) {
                                            dismissDialogs();
                                        }
                                    });
                                } else {
                                    // details were available
                                    // no further api call needed
                                    product.setIsAllDetailsAvailable(true);
                                }

                                // Runs only for products whose details are already complete,
                                // including those just marked complete above; products still
                                // loading get their dialog from the callback instead.
                                if (product != null && product.isAllDetailsAvailable()) {
                                    dismissDialogs();
                                    if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                        OptionsDialogFragment optionsDialogFragment = new OptionsDialogFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                        bundle.putParcelable("TAG", product);
                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));

                                        optionsDialogFragment.setArguments(bundle);
                                        optionsDialogFragment.showDialog(
                                                activity.getSupportFragmentManager(), optionsDialogFragment.getTag());
                                    }

                                }

                            } else {
                                // The direct-add path shows the progress dialog before building
                                // the request. Other paths such as dismissDialogs close it.
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();
                                final ShoppingCartItem item = new ShoppingCartItem();
                                item.setProduct(product);
                                item.setQuantity(quantity);
                                item.setAvailQuantity(-1);
                                item.setAvailableForSale(true);
                                // A fresh item stores an empty string rather than null as its
                                // selling plan id.
                                if (item.getSelling_plan_id() == null) {
                                    item.setSelling_plan_id("");
                                }

                                item.setVariantIndex(0);
                                // Only the first variant goes to the cart, matching the variant
                                // index 0 set above.
                                item.setVariant_id(((Variant) product.getVariantList().get(0)).getVariants_Id());
                                Bundle bundle = new Bundle();
                                bundle.putString("TAG", getString(R.string.add));
                                int addToCart = R.string.add;
                                boolean isUpdate = false;
                                // Only a known item with a positive count becomes an update. With
                                // 3 already in the cart, the quantity sent is 4, TAG becomes
                                // update, and ID carries the old count 3. Otherwise a single unit
                                // is added.
                                if (!isNewItem && existingQuantity > 0) {
                                    // if product exists then we need to update the quantity
                                    quantity = existingQuantity + 1;
                                    addToCart = R.string.tag_update;
                                    isUpdate = true;
                                    bundle.putString("TAG", getString(R.string.tag_update));
                                    bundle.putInt("ID", existingQuantity);
                                    item.setQuantity(quantity);
                                }
                                String source_page = getString(R.string.tag_analytics_home);
                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                bundle.putParcelable(getString(R.string.cart_item), item);
                                bundle.putString("SOURCE PAGE", source_page);
                                // Only limespot layouts with extra details pass those details on
                                // as SOURCE.
                                if (layout != null && layout.getType().equals("limespot")
                                        && !TextUtils.isEmpty(layout.getExtra_details())) {
                                    bundle.putString("SOURCE", String.valueOf(layout.getExtra_details()));
                                }
                                // adapter_position is the layout's position taken at construction.
                                // product_position is the product's index read from the tapped
                                // view's tag.
                                bundle.putInt("adapter_position", adapterPosition);
                                bundle.putInt("product_position", position);
                                updateCartItem(item, addToCart, position, isUpdate, bundle, quantity);
                            }

                        }
                    } else {
                        // When offline, nothing is sent. Open dialogs are closed and the user is
                        // told.
                        dismissDialogs();
                        showMessage(getResources().getString(R.string.internet_unavailble));
                    }
                }
            }// onClick
        }
        /**
         * Sends the same wish list requests as onWishListClicked but leaves the icon alone.
         * adapterPosition is fixed when the listener is built, and the product index is read from
         * the view's tag on every click.
         */
        class WishListClickListener implements View.OnClickListener {
            int adapterPosition;

            public WishListClickListener(int pos) {
                adapterPosition = pos;
            }

            @Override
            public void onClick(View view) {
                // The tag must be an Integer. A null tag fails on unboxing here.
                selectedPosition = (Integer) view.getTag();

                ProductModel model = (ProductModel) products.get(selectedPosition);
                AppLogger.log(
                        logPrefix + "product_action_LinearLayout-WishListClickListener-id-"
                                + model.getProduct_id());
                if (((FeatureFlags) null).serverWishlistEnabled) {
                    if (networkChecker.isConnected()) {
                        if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putInt("adapter_position", adapterPosition);
                            bundle.putInt("product_position", selectedPosition);
                            bundle.putParcelable(getString(R.string.wish_list), model);
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                            bundle.putString("VARIANT", ((Variant) model.getVariantList().get(0)).getVariants_Id());
                            sendRequest4(10, bundle);
                        } else {
                            Intent loginIntent = new Intent(activity, LoginActivity.class);
                            loginIntent.putExtra("is_guest_login", false);
                            loginIntent.putExtra("isFromPlaceOrder", true);
                            loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                            startActivityForResult(loginIntent, 201);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                } else {
                    int existingIndex = wishlistManager.getProductIndex(model);
                    if (existingIndex != -1) {
                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                        wishListChanged = true;
                    } else {
                        showMessage(getResources().getString(R.string.adding_to_wishlist));
                        wishListChanged = true;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putInt("adapter_position", adapterPosition);
                    bundle.putInt("product_position", selectedPosition);
                    bundle.putParcelable(getString(R.string.wish_list), model);
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                    sendRequest4(10, bundle);
                }
            }
        }


        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    // Any failure here, such as a missing tag or an index past the list, is caught
                    // and sent to ErrorReportTask, so a share tap never throws out of the click.
                    int productPosition = (Integer) view.getTag();
                    ProductModel productModel = (ProductModel) products.get(productPosition);
                    AppLogger.log(logPrefix + "product_action_LinearLayout-ShareProductClickListener-id-" + productModel.getProduct_id());

                    AnalyticsTracker.shareProduct(activity, productModel, getString(R.string.tag_analytics_home));

                } catch (Exception e) {
                    new ErrorReportTask(activity, e, ErrorConstants.CATEGORY, ErrorConstants.ACTION, getClass().getSimpleName()).execute();

                }

            }
        }


    }
}
