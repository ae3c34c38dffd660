package com.zalvevik.app713744883.fragments;

import android.content.BroadcastReceiver;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import java.util.ArrayList;
import org.json.JSONObject;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AnalyticsTracker;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import privaza.android.baselib.callbacks.ActionListener;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.controllers.CartController;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * The fragment for cart
 */
public class CartFragment2 extends BaseFragment implements ActionListener {


	private LinearLayout container;

	private ArrayList<ShoppingCartItem> cartItems = null;

	private RecyclerView cartRecyclerView = null;

	float subtotal;
	float paymentAmount;
	float discountAmount;

	TextView messageText;

	private RelativeLayout loadingLayout;
	SDKUtility sdkUtility;

	View.OnClickListener favoriteClickListener;

	private FragmentCommunication fragmentCommunication;
   private ArrayList<IntegrationsModel> integrations;

	private RelativeLayout favoriteLayout;
	private LinearLayout itemsContainer;


	private DotProgressBar progressBar;

	/*******************
	 * Controllers ***********/
	CartController cartController;


	/********************
	 * Booleans *********************/

	boolean isLoading;
	boolean isRefreshing;

	long lastRefreshTime;

	BroadcastReceiver cartReceiver;

	private int pendingIndex = -1;
	private int cartUpdateCount = 0;
	private boolean hasValidationErrors;

	private class MessageHandler extends Handler {

		// dispatches messages by their what code
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 9: {
					// Scroll state is saved before cart data is handled; only the coupon response
					// below restores it.
					saveScrollState();
					handleCartMessage(msg);
				}

				break;

				case 10: {
					handleLoginResult(msg);
				}
				break;

				case 8: {
					handleWishlistResult(msg);
				}
				break;

				case 31: {
					handleIntegrationResult(msg);
				}
				break;
				case 34: {
					handleOrderDetailsResponse(msg);
				}
				break;
				case 35: {
					handleCouponResponse(msg);
					restoreScrollState();
				}
				break;

				case 27: {
					saveScrollState();
					handleCartListMessage(msg);

				}
				break;
				case 43: {
					handleCheckoutMessage(msg);
				}
				break;
				case 16: {
					routeToCheckout(msg);

				}
				break;

				case 59: {
					handleCartValidation(msg);

				}
				break;
				// Unknown what codes are ignored.
				default:
					break;
			}
		}
	}


	private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public class ItemViewHolder extends RecyclerView.ViewHolder {

			ImageView productImage;
			EditText quantityEditText;

			DotProgressBar productImageProgress;
			ImageView minusButton;
			ImageView plusButton;
			TextView productNameTextView;
			TextView variantOption1TextView;
			TextView variantOption2TextView;
			TextView variantOption3TextView;
			TextView qtyValueTextView;
			TextView soldOutFavoriteTextView;
			TextView soldOutRemoveTextView;
			TextView discountedPriceTextView;
			TextView mrpTextView;
			TextView discountPercentTextView;
			TextView shippingValueTextView;

			RelativeLayout soldOutLayout;
			RelativeLayout addToCartLayout;
			RelativeLayout shippingLayout;
			RelativeLayout userImageLayout;
			TextView subscriptionTextView;
			TextView availabilityTextView;
			TextView discountLabelTextView;

			public ItemViewHolder(View itemView, int imageWidth, int imageHeight) {
				super(itemView);

				userImageLayout = (RelativeLayout) itemView.findViewById(R.id.layout_user_image);

				shippingLayout = (RelativeLayout) itemView.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);

				productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
				productNameTextView = (TextView) itemView.findViewById(R.id.txtview_product_name);
				subscriptionTextView = (TextView) itemView.findViewById(R.id.tvSubscriptionString);
				productImageProgress = (DotProgressBar) itemView.findViewById(R.id.imgView_product_image_pb);
				shippingValueTextView = (TextView) itemView.findViewById(R.id.shipping_charges_shopping_cart_value_textview);

				quantityEditText = (EditText) itemView.findViewById(R.id.product_item_addtocart_total_quantity);

				soldOutLayout = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_item_sold_out_RelativeLayout);
				addToCartLayout = (RelativeLayout) itemView.findViewById(R.id.product_item_addtocart_RelativeLayout);
				minusButton = (ImageView) itemView.findViewById(R.id.product_item_addtocart_minus);
				plusButton = (ImageView) itemView.findViewById(R.id.product_item_addtocart_plus);


				soldOutFavoriteTextView = (TextView) itemView.findViewById(R.id.shopping_cart_item_sold_out_fav_TextView);
				soldOutRemoveTextView = (TextView) itemView.findViewById(R.id.shopping_cart_item_sold_out_remove_TextView);

				variantOption1TextView = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
				variantOption2TextView = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_2);
				variantOption3TextView = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_3);

				qtyValueTextView = (TextView) itemView.findViewById(R.id.txt_item_qty_value);

				discountedPriceTextView = (TextView) itemView.findViewById(R.id.txt_price_discounted);
				mrpTextView = (TextView) itemView.findViewById(R.id.txt_price_mrp);
				discountPercentTextView = (TextView) itemView.findViewById(R.id.txt_discount_percent);
				availabilityTextView = (TextView) itemView.findViewById(R.id.item_availability_textview);
				discountLabelTextView = (TextView) itemView.findViewById(R.id.item_discount_lable_textview);

				// Set image size to image view
				if (imageWidth != -1) {
					ViewGroup.LayoutParams layoutParams = productImage.getLayoutParams();
					layoutParams.width = imageWidth;
					layoutParams.height = imageHeight;
				}

				AnalyticsTracker.Companion.setupImageProgress(context, productImage, productImageProgress);

			}
		}

		public class HeaderViewHolder extends RecyclerView.ViewHolder {
			public HeaderViewHolder(View v) {
				super(v);
				// These fragment fields are reassigned by every header holder created, so they
				// point at the latest header's views and stay null until one exists.
				favoriteLayout = (RelativeLayout) v.findViewById(R.id.shopping_cart_faviorite_view);
				favoriteLayout.setOnClickListener(favoriteClickListener);
				itemsContainer = (LinearLayout) v.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
			}
		}
		public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
			public PlaceholderViewHolder(View v) {
				super(v);
			}
		}
		public class MessageViewHolder extends RecyclerView.ViewHolder {
			TextView messageView;

			public MessageViewHolder(View v) {
				super(v);
				messageView = (TextView) v.findViewById(R.id.shopping_cart_extra_message_textview);
			}
		}

		private com.f.b.t imageLoader;
		private int extraItemCount = 2;

		@Override
		public long getItemId(int position) {
			// Ids equal adapter positions, so an item's id changes when rows above it are added or
			// removed.
			return position;
		}

		private void onPlusClicked(ItemViewHolder itemViewHolder, int position, View view) {
			int quantity;

			// Tap tracking runs only on API 23 and above; the quantity change itself happens on
			// every version.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				trackButtonTap(view, 6);
			}

			// Every user quantity tap restarts this counter at zero.
			cartUpdateCount = 0;

			if (networkChecker.isConnected()) {
				// Only non-empty text is parsed; an empty field shows a toast and sends no update.
				if (!TextUtils.isEmpty(itemViewHolder.quantityEditText.getText().toString())) {
					quantity = Integer.parseInt(itemViewHolder.quantityEditText.getText().toString());

					// This logs the value after the increment, while the minus handler logs the
					// value before its decrement.
					AppLogger.log("CarPg-plus_ImageView-setOnClickListener-quantity-" + (quantity + 1));

					quantity++;
					// A request goes out only when the new value differs from the stored quantity.
					// If the field shows 3 while the item holds 4, plus yields 4 and nothing is
					// sent.
					if (quantity != cartItems.get(position).getQuantity()) {
						updateCartItem(position, quantity, "FROM_USER_ACTION");
					}
				} else {
					showToast(getString(R.string.cart_edit_quantity_empty));
				}
			}

			else {
				showToast(getString(R.string.internet_unavailble));
			}
		}

		private void onMinusClicked(ItemViewHolder itemViewHolder, int position, View view) {
			int quantity;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				trackButtonTap(view, 6);
			}

			cartUpdateCount = 0;
			if (networkChecker.isConnected()) {

				if (!TextUtils.isEmpty(itemViewHolder.quantityEditText.getText().toString())) {

					quantity = Integer.parseInt(itemViewHolder.quantityEditText.getText().toString());
					AppLogger.log("CarPg-minus_ImageView-setOnClickListener-quantity-" + quantity);
					quantity--;
					// Going below 1 removes the item instead of sending a zero quantity. A field
					// showing 1 becomes 0 and triggers removal.
					if (quantity < 1) {
						removeCartItem(position, itemViewHolder.availabilityTextView);
					} else {
						// Same rule as plus: a field showing 5 over a stored 4 yields 4 after
						// minus, so no update is sent.
						if (quantity != cartItems.get(position).getQuantity()) {
							updateCartItem(position, quantity, "FROM_USER_ACTION");
						}
					}
				} else {
					showToast(getString(R.string.cart_edit_quantity_empty));
				}

			} else {
				showToast(getString(R.string.internet_unavailble));
			}
		}
	}

	class PlaceOrderClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View view) {
			trackButtonTap(view, 16);

			AppLogger.log("CarPg-PlaceOrderClickListener-onClick");

			// ignore repeated taps within one second
			if (SystemClock.elapsedRealtime() - lastRefreshTime < 1000) {
				return;
			}
			// The stamp is taken only for accepted taps, so the one-second window runs from the
			// last tap that got through. If a tap is accepted at 5000 ms, a tap at 5800 is dropped
			// and one at 6000 proceeds. elapsedRealtime keeps counting through sleep and ignores
			// wall-clock changes.
			lastRefreshTime = SystemClock.elapsedRealtime();

			if (networkChecker.isConnected()) {

				if (checkErrorMessages()) {
					boolean hasOutIfStockItem = hasOutOfStockItems();

					// Checks run in order: error messages, then the validation flag, then stock.
					// Validation errors and out-of-stock items both end in the same dialog.
					if(hasValidationErrors){
						showValidationErrorDialog(getString(R.string.cart_fail_validation_message));
					}else if (!hasOutIfStockItem) {
						boolean requiredFieldsValidated = true;

						// Required fields are checked only when integrations exist; a null or
						// empty list counts as validated.
						if (integrations != null && integrations.size() > 0) {
							requiredFieldsValidated = validateRequiredFields();

							if (!requiredFieldsValidated) {
								cartRecyclerView.c(cartItems.size() + 1);
							}
						}

						if (requiredFieldsValidated) {
							try {
								progressBar.setVisibility(View.VISIBLE);
								loadingLayout.setVisibility(View.VISIBLE);
								// Color 0 is fully transparent ARGB, so the overlay shows the
								// progress bar without hiding the cart.
								loadingLayout.setBackgroundColor(0);

								JSONObject eventData = new JSONObject();
								eventData.put("type", "place_order");
								dispatchEventWithCallback("cta_click", eventData, new TaskCallback() {
									@Override
									public void onTaskCompleted(Object result) {
										// A cart item result is passed on to validation, a JSON
										// result is left alone, and anything else, null included,
										// validates with no item.
										if (result != null && result instanceof ShoppingCartItem) {
										    ShoppingCartItem isApplyCoupon = (ShoppingCartItem) result;
											trackCartAnalytics();
											requestValidate(isApplyCoupon);

										} else if (result != null && result instanceof JSONObject) {
											// a JSON result needs no further handling here
										} else {
											trackCartAnalytics();
											requestValidate(null);
										}
									}

									@Override
									public void onTaskFailed(Object error) {
									     // On failure the overlay is hidden before the retry
									     // dialog, so the cart is usable again.
									     loadingLayout.setVisibility(View.GONE);

										showValidationRetryDialog(getString(R.string.cart_valiaton_failed));
									}
								});
							} catch (Exception e) {
							}
						}
					}else {
						showValidationErrorDialog(getString(R.string.cart_fail_validation_message));
					}
				}

			} else {
				showValidationRetryDialog(getString(R.string.internet_unavailble));
			}
		}
	}

	class TagClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View view) {
			Integer index = (Integer) view.getTag();
			// A missing or negative tag opens no dialog.
			if (index != null && index >= 0) {
				new EditItemDialog(CartFragment2.this, index).show();
			}
		}
	}

}
