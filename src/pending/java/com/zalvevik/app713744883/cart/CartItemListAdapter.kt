package com.zalvevik.app713744883.cart

import android.view.View
import androidx.core.content.ContextCompat
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.checkout2.ProductCardBinding
import com.zalvevik.app713744883.checkout2.ProductItemBinding
import kotlin.jvm.internal.Ref
import privaza.android.baselib.ImageTransformation
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.customView.PicassoImageLoadedCallback
import privaza.android.baselib.model.ProductModel

class CartItemListAdapter {

    /**
     * Loading has two steps. On failure it retries once with model.imageInfo.src, and the retry's
     * own failure falls back to a placeholder.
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

        override fun onError() {
            if (progressBar != null) {
                progressBar.visibility = View.GONE
            }
            // When imageInfo is null, the retry reuses the URL already held.
            if (model.imageInfo != null) {
                imageUrl.element = model.imageInfo.src
            }
            // The retry gets ProductImageErrorFallback, so a second failure ends in the
            // placeholder rather than another retry.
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

        class ProductImageErrorFallback(
            private val binding: ProductItemBinding,
            private val adapter: CartItemListAdapter,
            bar: DotProgressBar?,

            ) : PicassoImageLoadedCallback(bar) {
            override fun onSuccess() {
            }

            /**
             * A failure shows a gray background with the no-image icon.
             */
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
     * Same placeholder behaviour as ProductImageErrorFallback, but for ProductCardBinding.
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
