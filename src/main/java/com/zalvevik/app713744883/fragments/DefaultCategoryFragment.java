package com.zalvevik.app713744883.fragments;

/** Categories in the default layout: a one-column list. */
public class DefaultCategoryFragment extends CollectionsFragmentBase {

    @Override
    protected int columns() {
        return 1;
    }
}
