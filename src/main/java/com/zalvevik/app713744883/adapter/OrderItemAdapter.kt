/*
 * Shows order line items as fixed-width cards in a RecyclerView, each with title, variant and
 * quantity, optional custom attributes, formatted price and product image. onCreateViewHolder
 * hands off to inflateViewHolder, which also sets up both contexts and the PlobalFunctions helper.
 * bindItem needs that helper for screen width and price formatting, so a holder must be created
 * before any bind. bindItem fills one card from the LineItem at its position and loads the image
 * with Glide; ImageLoadListener hides the card's progress indicator when the load ends.
 */
package com.zalvevik.app713744883.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.checkout2.OrderConfirmItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import ecommerce.plobalapps.shopify.buy3.model.LineItem
import privaza.android.baselib.utils.PlobalFunctions
import kotlin.math.roundToInt

class OrderItemAdapter(private val orderItemList: ArrayList<LineItem>, private val activity: Context, private var currency: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var context: Context
    private lateinit var displayContext: Context
    private var selectedPosition = -1
    /**
     * Assigned only in inflateViewHolder, so reading it before the first holder is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var plobalFunctions: PlobalFunctions

    /**
     * Wraps the generated row binding; the private setter keeps the binding fixed to the one given
     * at construction.
     */
    class ItemViewHolder(itemBinding: OrderConfirmItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        var binding: OrderConfirmItemBinding = itemBinding
            private set
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        bindItem(viewHolder as ItemViewHolder, position)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    /**
     * Every call points both contexts at the adapter's activity and fetches the helper again from
     * the application context; attachToRoot is false because RecyclerView attaches the row itself.
     */
    fun inflateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        context = activity
        displayContext = activity
        plobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(context.applicationContext)
        val binding: OrderConfirmItemBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.order_confirm_item, parent, false
        )
        return ItemViewHolder(binding)

    }
    /**
     * Both callbacks hide the same holder's progress view and return false, so Glide still handles
     * the target as it normally would on success or failure.
     */
    class ImageLoadListener(private val holder: ItemViewHolder) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            holder.binding.imageProgress.visibility = View.GONE
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            holder.binding.imageProgress.visibility = View.GONE
            return false
        }

    }
    fun bindItem(holder: ItemViewHolder, position: Int) {
        // Each card is 70% of the screen width, rounded; for example a 1080-pixel screen gives 756
        // pixels.
        holder.binding.itemContainer.layoutParams.width = (plobalFunctions.getScreenWidth() * 0.7).roundToInt()
        val lineItem: LineItem = orderItemList[position]
        holder.binding.productTitle.text = lineItem.title
        // For a variant titled Large with quantity 2 this shows "Large  |  Qty:2".
        holder.binding.productVariant.text = "${lineItem.variantTitle}  |  Qty:${lineItem.quantity}"
        // The attributes view is hidden when the list is empty, so a recycled row does not keep
        // showing another item's attributes; otherwise it shows the list's toString form.
        if (lineItem.customAttributes.size > 0) {
            holder.binding.productAttributes.visibility = View.VISIBLE
            holder.binding.productAttributes.text = lineItem.customAttributes.toString()
        } else {
            holder.binding.productAttributes.visibility = View.GONE
        }
        if (lineItem.price != null) {

            holder.binding.productPrice.text = plobalFunctions.getFormattedPrice(lineItem.price.toString())

        }
        if (lineItem.quantity > 1) {
            holder.binding.productQuantity.visibility = View.GONE
            holder.binding.productQuantity.text = lineItem.quantity.toString()

        } else {
            holder.binding.productQuantity.visibility = View.GONE
        }


        val image=lineItem.imageInfo
        // With no image source the progress view is hidden at once, because no Glide listener will
        // run to hide it.
        if(image?.getSrc()!=null)
        {
            // RequestBuilder.listener reports the load's end to ImageLoadListener
            Glide.with(activity).load(image?.getSrc()).listener(ImageLoadListener(holder)).into(holder.binding.productImage)
        }
        else{
            holder.binding.imageProgress.visibility = View.GONE
        }




    }

    override fun getItemCount(): Int {
        return orderItemList.size
    }


}
