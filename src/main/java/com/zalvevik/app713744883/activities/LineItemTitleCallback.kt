package com.zalvevik.app713744883.activities

import android.view.View
import ecommerce.plobalapps.shopify.buy3.model.LineItem
import privaza.android.baselib.callbacks.TaskCallback
import privaza.android.baselib.model.ProductModel

class LineItemTitleCallback(
    private var lineItems: List<LineItem>,
    private var activity: SinglePageCheckoutActivity
) : TaskCallback {

    override fun onTaskCompleted(response: Any) {
        // The response must be an ArrayList of ProductModel; any other type throws
        // ClassCastException here.
        val products = response as ArrayList<ProductModel>
        for (product in products) {
            for (lineItem in lineItems) {
                // Every line item needs a product id, because the !! below throws on null.
                var productId = lineItem.productId
                if (productId!!.contains(
                        "gid://shopify/Product/"
                    )
                ) {
                    productId = productId.replace("gid://shopify/Product/", "")
                }
                if (product.product_id.equals(productId)) {
                    lineItem.title=product.title
                    // The break stops at the first match, so when two line items share a product,
                    // only the first one gets the product's title.
                    break
                }
            }
        }

        activity.getBinding()!!.list.visibility = View.VISIBLE
        val adapter = SinglePageCheckoutActivity.ItemAdapter(activity.applicationContext, lineItems)
        activity.getBinding()!!.list.adapter = adapter
    }

    override fun onTaskFailed(response: Any) {
        activity.getBinding()!!.list.visibility = View.VISIBLE
        val adapter = SinglePageCheckoutActivity.ItemAdapter(activity.applicationContext, lineItems)
        activity.getBinding()!!.list.adapter = adapter
    }


}
