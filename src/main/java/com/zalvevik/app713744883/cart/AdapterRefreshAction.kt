/*
 * Acts as a callback for a loaded product resource, telling the product list adapter to redraw all
 * its rows only when the status is SUCCESS and ignoring every other status.
 */
package com.zalvevik.app713744883.cart

import com.zalvevik.app713744883.adapter.ProductListAdapter
import privaza.android.baselib.model.ProductModel

class AdapterRefreshAction(private val fragment: ShoppingCartFragment, private val adapter: ProductListAdapter) :
    (Resource<ArrayList<ProductModel>>) -> Unit {
        /**
         * Because the class is a function type, it can be passed wherever a lambda is expected,
         * and invoke only forwards the resource.
         */
        override fun invoke(resource: Resource<ArrayList<ProductModel>>) {
            onProductsLoaded(resource)
        }

    fun onProductsLoaded(resource: Resource<ArrayList<ProductModel>>) {
        when (resource.status) {
            ResourceStatus.SUCCESS -> {
                adapter.notifyDataSetChanged()
            }
            else -> {
            }
        }
    }


}
