package com.zalvevik.app713744883.fragments;

import android.os.Bundle;

import privaza.android.baselib.model.ConfigModel;

/**
 * The collections home tab (menu type 3): the store's collections as a grid. The tab menu hands
 * it its feature config (updateConfig) and forwarded results (onDataReceived).
 */
public class CollectionFragment extends CollectionsFragmentBase {

    private ConfigModel configModel;

    @Override
    protected int columns() {
        return 2;
    }

    /** The tab's feature config; the collections are loaded again with it. */
    public void updateConfig(ConfigModel configModel) {
        this.configModel = configModel;
        loadData();
    }

    public ConfigModel getConfigModel() {
        return configModel;
    }

    /** A result forwarded by the menu (e.g. an add to cart elsewhere); the list is refreshed. */
    public void onDataReceived(Bundle data) {
        loadData();
    }
}
