package com.zalvevik.app713744883.fragments;

import com.zalvevik.app713744883.R;

/** A product listing tab: the products of the collection in the "ID" argument (else of the store). */
public class ListingFragment extends ProductsFragmentBase {

    @Override
    protected String sourcePage() {
        return getString(R.string.tag_analytics_productlisting);
    }

    /** Loads the list again (the tab menu calls it when the tab is shown again). */
    public void refreshList() {
        loadData();
    }
}
