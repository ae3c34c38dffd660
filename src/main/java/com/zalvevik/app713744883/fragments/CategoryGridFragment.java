package com.zalvevik.app713744883.fragments;

/** Categories as a two-column grid (category layout 4). */
public class CategoryGridFragment extends CollectionsFragmentBase {

    @Override
    protected int columns() {
        return 2;
    }
}
