/*
 * Drives the orders list's endless scrolling by reporting the fragment's hasMore and loading flags
 * to EndlessScrollListener and asking for the next page.
 */
package com.zalvevik.app713744883.fragments

import androidx.recyclerview.widget.LinearLayoutManager
import com.zalvevik.app713744883.checkout.EndlessScrollListener

class OrdersScrollListener constructor(
    manager: LinearLayoutManager,
    private val fragment: MyOrdersFragment
) : EndlessScrollListener(manager) {

    open override fun canLoadMore(): Boolean {
        return this.fragment.hasMore
    }

    open override fun isLoading(): Boolean {
        return this.fragment.loading
    }

    /**
     * When offline, it redraws the list instead of loading, so the footer switches to its
     * connection text.
     */
    protected override fun loadNextPage() {
        if (this.fragment.networkChecker.isConnected) {
            this.fragment.loadOrders()
        } else {
            run {
                (this.fragment.ordersAdapter)!!.notifyDataSetChanged()
            }
        }
    }
}
