package com.zalvevik.app713744883.checkout;

import android.os.Bundle;

import privaza.android.baselib.model.ConfigModel;

/**
 * What a screen's fragments ask of the screen that hosts them (the menus and the feature
 * container). Every hook does nothing unless the host handles it.
 */
public interface FragmentCommunication {

    /** Open or switch to a feature; resultTo tells where the request came from. */
    default void onFeatureSelected(String featureId, String resultTo) {
    }

    default void onFeatureSelected(String featureId, String resultTo, ConfigModel configModel) {
    }

    default void onTitleChanged(String containerId, String title) {
    }

    default void refreshCartCount() {
    }

    default void onEventReceived(String event, Object data) {
    }

    default void onBundleEvent(String event, Bundle data) {
    }

    /** The user signed in or out. */
    default void onSessionChanged() {
    }

    default void hideLoading() {
    }

    default void onMessageAcknowledged() {
    }

    default void onAppReady() {
    }

    default void onRefreshRequested() {
    }

    default void onMenuChanged() {
    }

    default void refreshMoreTab() {
    }

    default void toggleDrawer(boolean open) {
    }

    default void addToHistory(int position) {
    }

    default void openUrl(String url, Bundle data) {
    }

    default void openTaggedUrl(String url, String tag) {
    }

    default void showCategoryProducts(String category, String subCategory, ConfigModel productsModel) {
    }

    default void onBack() {
    }

    default void onDismiss() {
    }
}
