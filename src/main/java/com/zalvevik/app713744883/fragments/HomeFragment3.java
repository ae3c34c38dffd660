package com.zalvevik.app713744883.fragments;

import com.zalvevik.app713744883.R;

/** Home in layout 3: the store's products as a grid. */
public class HomeFragment3 extends ProductsFragmentBase {

    @Override
    protected String sourcePage() {
        return getString(R.string.tag_analytics_home);
    }
}
