/*
 * Binds a cart to a RecyclerView with four row kinds, chosen by position. The top and footer rows
 * reuse the single views of the bindings passed in, detached from any earlier parent before being
 * wrapped. The integration row is inflated here but filled by the listener. Item rows are built
 * from each ShoppingCartItem: its variant's title, the line price and a Picasso image. Binding the
 * footer totals the cart through CartService and reports the amount, so the listener gets a fresh
 * total whenever that row rebinds. The nested callbacks form an image fallback chain: a failed
 * load retries with the product's main image, then shows a gray placeholder.
 */
package com.zalvevik.app713744883.cart

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.checkout2.CartFooterBinding
import com.zalvevik.app713744883.checkout2.CartTopBinding
import com.zalvevik.app713744883.checkout2.ProductCardBinding
import com.zalvevik.app713744883.checkout2.ProductItemBinding
import com.zalvevik.app713744883.databinding.CartIntegrationBinding
import ecommerce.plobalapps.shopify.buy3.model.Cart
import ecommerce.plobalapps.shopify.cart.CartResult
import ecommerce.plobalapps.shopify.common.CartService
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import kotlin.jvm.internal.Ref
import privaza.android.baselib.ImageTransformation
import privaza.android.baselib.PicassoProvider
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.customView.PicassoImageLoadedCallback
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem

/**
 * The cart list: the top integrations (topBinding) first, one row per cart item, the cart's
 * integrations (the listener fills them), then the footer (footerBinding): its coupon row and the
 * totals. An empty cart has no rows. Remove and quantity changes go to the listener.
 */
class CartItemListAdapter(
    private val cartItems: ArrayList<ShoppingCartItem>,
    private val bottomMessage: String,
    private val bottomColor: String,
    private val listener: CartItemListener,
    private val integrationValues: HashMap<String, String>,
    private val canCheckout: Boolean,
    private val cartLoaded: Boolean,
    private val hasDiscountCoupon: Boolean,
    private val context: Context,
    private val sdkUtility: SDKUtility,
    private val activeIntegrations: ArrayList<IntegrationsModel>?,
    private val footerIntegrations: ArrayList<IntegrationsModel>?,
    private val integrations: ArrayList<IntegrationsModel>?,
    private val cartNote: String,
    private val footerBinding: CartFooterBinding,
    private val topBinding: CartTopBinding,
    private val layoutId: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Exposed for the nested image callbacks, which hold the adapter rather than a context.
     */
    fun getContext(): Context = context

    fun getPicasso(): Picasso = PicassoProvider.getPicasso(context)

    /** True when every required integration has a value. */
    val isReady: Boolean
        get() = listOfNotNull(integrations, activeIntegrations, footerIntegrations).flatten()
            .none { it.isRequired && (it.value == null || it.value.trim().isEmpty()) }

    /**
     * Wraps the top or footer view; that view's content is set through its binding, not through
     * the holder.
     */
    class BindingHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Keeps the inflated integration binding so each bind can hand it to the listener.
     */
    class IntegrationHolder(val binding: CartIntegrationBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Views of one cart line, looked up once when the row is created and reused when it is
     * recycled.
     */
    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imgView_product_image)
        val imageProgress: DotProgressBar = view.findViewById(R.id.imgView_product_image_pb)
        val name: TextView = view.findViewById(R.id.txtview_product_name)
        val variant: TextView = view.findViewById(R.id.shopping_cart_item_variant_option_1)
        val quantity: TextView = view.findViewById(R.id.txt_item_qty_value)
        val price: TextView = view.findViewById(R.id.txt_price_discounted)
        val message: TextView = view.findViewById(R.id.item_availability_textview)
        val remove: TextView = view.findViewById(R.id.txt_remove_item)
        val edit: TextView = view.findViewById(R.id.txt_edit_item)
    }

    /** With the list shown, the store's cart as the last checkout call left it (if there is one) goes to the listener. */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // No call is made when the store has no cart; cartLoaded goes in as the update flag.
        sdkUtility.cart?.let { listener.onShopifyResult(CartResult(it, null), cartLoaded) }
    }

    /**
     * Three extra rows surround the items: with 2 items the count is 5, with row 0 the top, rows 1
     * and 2 the items, row 3 the integrations and row 4 the footer.
     */
    override fun getItemCount(): Int = if (cartItems.isEmpty()) 0 else cartItems.size + 3

    /**
     * Checked in order; a non-empty cart has at least 4 rows, so position 0 and the last two
     * positions never coincide.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> TYPE_TOP
        itemCount - 2 -> TYPE_INTEGRATION
        itemCount - 1 -> TYPE_FOOTER
        else -> TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // Both wrap the single views of the bindings given to the constructor instead of inflating
        // new ones.
        TYPE_TOP -> BindingHolder(detached(topBinding.root))
        TYPE_FOOTER -> BindingHolder(detached(footerBinding.root))
        TYPE_INTEGRATION -> IntegrationHolder(CartIntegrationBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        else -> ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.shopping_cart_item, parent, false))
    }

    /**
     * A view can have only one parent, so it is taken from any earlier one. RecyclerView also
     * needs its own LayoutParams type on children, here full width with height to content.
     */
    private fun detached(view: View): View {
        (view.parent as? ViewGroup)?.removeView(view)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Handed to the listener on every bind, so the row shows the listener's state at that
        // moment.
        if (holder is IntegrationHolder) listener.showIntegrations(holder.binding)
        // Chosen by position rather than holder class, because the top and footer rows share
        // BindingHolder.
        if (getItemViewType(position) == TYPE_FOOTER) bindFooter()
        if (holder !is ItemHolder) return
        // Rows start after the top row, so position 1 maps to cartItems[0].
        val item = cartItems[position - 1]
        val product = item.product
        holder.name.text = product?.title
        // Matches item.variant_id in the product's variant list; with no product there is no
        // variant, and the price below stays blank.
        val variant = if (product != null) Utility.getInstance(context).getVariantByVariantId(item.variant_id, product.variantList) else null
        holder.variant.text = variant?.title
        holder.quantity.text = context.getString(R.string.msg_quantity, item.quantity.toString())
        // Line total, not unit price: a unit price of 12.5 with quantity 2 formats the string of
        // 25.0.
        holder.price.text = if (variant != null) Utility.getInstance(context).formatPrice((variant.price * item.quantity).toString(), "") else ""
        // A message set for the line by a cart integration (onJsonResponse) shows under the item.
        holder.message.text = integrationValues[item.variant_id]?.let { org.json.JSONObject(it).optString("message") } ?: ""
        // The variant's first image comes first, then the product's; with neither, the no-image
        // drawable is shown.
        val imageUrl = variant?.imageInfoArrayList?.firstOrNull()?.src ?: product?.imageInfo?.src
        if (!imageUrl.isNullOrEmpty()) {
            // The progress dots show while Picasso loads, and the callback is given them.
            holder.imageProgress.visibility = View.VISIBLE
            getPicasso().load(imageUrl).into(holder.image, PicassoImageLoadedCallback(holder.imageProgress))
        } else {
            holder.image.setImageResource(R.drawable.icon_product_no_image)
        }
        holder.remove.text = context.getString(R.string.remove)
        // The screen removes the line in onItemAdded; its onItemRemoved moves it to the favourites.
        holder.remove.setOnClickListener { listener.onItemAdded(item) }
        holder.edit.text = context.getString(R.string.edit)
        holder.edit.setOnClickListener {
            // Offers quantities 1 to 10. which is the zero-based index, so tapping the third entry
            // (which 2) asks for quantity 3.
            val choices = (1..10).map { it.toString() }.toTypedArray()
            AlertDialog.Builder(context).setItems(choices) { _, which ->
                listener.onItemQuantityChanged(item, which + 1, "FROM_USER_ACTION", true)
            }.show()
        }
    }

    /**
     * The coupon row, where the cart's config turns coupons on: the coupon sheet while no code is
     * applied, else the applied code, whose icon asks to remove it. Then the cart's total (lines less the local discount) goes to the
     * listener with the footer.
     */
    private fun bindFooter() {
        // The config's description counts as an applied code only when active is true; active
        // false or null gives null.
        val applied = Cart.getConfig()?.takeIf { it.active == true }?.description
        // The entry row needs coupons enabled and no applied code, while the applied row depends
        // on the config alone.
        footerBinding.layoutCouponCode.visibility = if (hasDiscountCoupon && applied == null) View.VISIBLE else View.GONE
        footerBinding.shoppingCartAppliedCouponView.visibility = if (applied != null) View.VISIBLE else View.GONE
        footerBinding.shoppingCartAppliedCouponCodeTv.text = applied
        // Set again on each footer bind, replacing the listeners from the previous bind on the
        // shared views.
        footerBinding.layoutCouponCode.setOnClickListener { listener.showApplyCouponDialog() }
        // The listener receives the confirmation message text, not a coupon code.
        footerBinding.imgCouponSelect.setOnClickListener { listener.onCouponApplied(context.getString(R.string.msg_are_you_sure_coupon)) }
        var amount = 0f
        // Rows flagged isAdd are added and the rest subtracted: a 100 row with isAdd and a 15 row
        // without give 85.
        for (row in CartService(context).handleOrderDetailRequest(cartItems)) amount += if (row.isAdd) row.amount else -row.amount
        // Both calls run on every footer bind, so a scroll that rebinds the footer reports the
        // amount and tracks the items again.
        listener.onAmountUpdated(amount, footerBinding)
        listener.trackCartItems()
    }

    /**
     * View type ids; their values only need to differ.
     */
    companion object {
        private const val TYPE_TOP = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_FOOTER = 2
        private const val TYPE_INTEGRATION = 3
    }

    /**
     * First image callback for a ProductItemBinding. imageUrl is a shared Ref, so the URL that
     * onError picks is seen by anyone holding the same Ref.
     */
    class ProductImageLoadCallback(
        private val model: ProductModel,
        private val imageUrl: Ref.ObjectRef<String>,
        private val adapter: CartItemListAdapter,
        private val width: Int,
        private val height: Int,
        private val binding: ProductItemBinding,
        progressBar: DotProgressBar?,
    ) : PicassoImageLoadedCallback(progressBar) {

        override fun onSuccess() {
            if (progressBar != null) {
                progressBar.visibility = View.GONE
            }
        }

        /**
         * On failure, retries with the product's main image, sized by ImageTransformation to width
         * by height. With no imageInfo the same URL is tried again, and a second failure goes to
         * ProductImageErrorFallback.
         */
        override fun onError() {
            if (progressBar != null) {
                progressBar.visibility = View.GONE
            }
            if (model.imageInfo != null) {
                imageUrl.element = model.imageInfo.src
            }
            adapter.getPicasso().load(imageUrl.element).transform(
                ImageTransformation(
                    adapter.getContext(),
                    width,
                    height
                )
            ).into(
                binding.productImage,
                ProductImageErrorFallback(
                    binding,
                    adapter,
                    binding.imageProgress
                )
            )
        }

        /**
         * Last step of the chain: on error it sets a gray background and the no-image drawable,
         * and on success it does nothing more.
         */
        class ProductImageErrorFallback(
            private val binding: ProductItemBinding,
            private val adapter: CartItemListAdapter,
            bar: DotProgressBar?,

            ) : PicassoImageLoadedCallback(bar) {
            override fun onSuccess() {
            }

            override fun onError() {
                binding.productImage
                    .setBackgroundColor(
                        ContextCompat.getColor(
                            adapter.getContext(),
                            R.color.image_background_gray
                        )
                    );
                binding.productImage.setImageResource(R.drawable.icon_product_no_image);
            }
        }
    }

    /**
     * The same last step, for a ProductCardBinding.
     */
    class ImageErrorFallback(
        private val binding: ProductCardBinding,
        private val adapter: CartItemListAdapter,
        bar: DotProgressBar?,

        ) : PicassoImageLoadedCallback(bar) {
        override fun onSuccess() {
        }

        override fun onError() {
            binding.productImage
                .setBackgroundColor(
                    ContextCompat.getColor(
                        adapter.getContext(),
                        R.color.image_background_gray
                    )
                );
            binding.productImage.setImageResource(R.drawable.icon_product_no_image);
        }
    }
}
