package com.zalvevik.app713744883.fragments;

/** Categories as a one-column list (category layouts 2, 3 and 5). */
public class CategoryListFragment extends CollectionsFragmentBase {

    @Override
    protected int columns() {
        return 1;
    }
}
