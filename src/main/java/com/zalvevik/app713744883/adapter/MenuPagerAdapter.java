/*
 * Builds every tab's fragment eagerly in the constructor and keeps them in a list indexed like the
 * features array, so getItem hands back the same instance instead of creating one. createFragment
 * turns a feature into a container id through containerIdOf and then into a fragment; it is static
 * so it can be called without an adapter. The lookups by position, feature_id or app_feature_id
 * all resolve into that list. beforeRefresh and afterRefresh bracket a notifyDataSetChanged;
 * between them getItemPosition reports every page as gone, so the pager re-adds them all.
 */
package com.zalvevik.app713744883.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.cart.ShoppingCartFragment;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.fragments.CategoryGridFragment;
import com.zalvevik.app713744883.fragments.CategoryListFragment;
import com.zalvevik.app713744883.fragments.DefaultCategoryFragment;
import com.zalvevik.app713744883.fragments.HomeFragment;
import com.zalvevik.app713744883.fragments.HomeFragment2;
import com.zalvevik.app713744883.fragments.HomeFragment3;
import com.zalvevik.app713744883.fragments.ImagesGridFragment;
import com.zalvevik.app713744883.fragments.InboxFragment;
import com.zalvevik.app713744883.fragments.MorePageFragment;
import com.zalvevik.app713744883.fragments.PullNotificationsFragment;
import com.zalvevik.app713744883.fragments.SearchFragment;
import com.zalvevik.app713744883.fragments.WishListFragment;
import com.zalvevik.app713744883.fragments.sheet.WebViewFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the tab menu (MainMenuTypeThree): one fragment per tab feature, made once in the
 * constructor. Each feature's feature_id picks the container (as the menu does when it opens a
 * feature in MainActivityContainer) and the container and layout_id pick the fragment, as
 * MainActivityContainer.createFragment does. Each fragment gets the app details, its feature
 * JSON, its app_feature_id and its page_position as arguments.
 */
public class MenuPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final JSONArray features;
    private final List<Fragment> fragments = new ArrayList<>();
    private boolean refreshing;

    public MenuPagerAdapter(FragmentManager fragmentManager, Context context, JSONArray features) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the setUserVisibleHint callbacks for pages instead
        // of limiting the lifecycle to the current page.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.context = context;
        this.features = features == null ? new JSONArray() : features;
        // The app details are turned into a string once, and that same string goes into every
        // page's arguments.
        String appDetails = AppInfoHelper.getInstance().getAppDetails(context).toString();
        for (int i = 0; i < this.features.length(); i++) {
            JSONObject feature = this.features.optJSONObject(i);
            // An entry that is not an object still gets a page, so the fragment list stays aligned
            // by index with the features array.
            if (feature == null) {
                feature = new JSONObject();
            }
            Fragment fragment = createFragment(context, feature);
            // Arguments that createFragment already set, such as isSubcategory for categories, are
            // kept and added to rather than replaced.
            Bundle arguments = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
            arguments.putString("app_details", appDetails);
            arguments.putString("feature_details", feature.toString());
            arguments.putString("app_feature_id", feature.optString("app_feature_id"));
            arguments.putString("layout_id", feature.optString("layout_id"));
            arguments.putInt("page_position", i);
            // Every page is told it holds the primary cart.
            arguments.putString("typeOfCart", "primary");
            fragment.setArguments(arguments);
            fragments.add(fragment);
        }
    }

    /** The container id of a feature, by its feature_id (the menu's own mapping). */
    private static String containerIdOf(Context context, JSONObject feature) {
        // feature_id is compared without case against the configured ids in a fixed order, and the
        // first match wins. Feature "31" maps to the inbox container "0" when its layout is the
        // app-inbox layout, and to "31" otherwise. Any other id falls back to the feature's own
        // container_id. For example, feature_id "32" with container_id "4" gives CONTAINER_SEARCH,
        // because the fixed ids are tested first.
        String featureId = feature.optString("feature_id");
        if (context.getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) return "7";
        if (context.getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) return "5";
        if (context.getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) return "2";
        if (context.getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) return "CONTAINER_CATEGORY";
        if (context.getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) return "8";
        if (context.getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) return "CONTAINER_IMAGES_GRID";
        if (context.getString(R.string.config_shop_fav).equalsIgnoreCase(featureId)) return "CONTAINER_WISHLIST";
        if ("32".equalsIgnoreCase(featureId)) return "CONTAINER_SEARCH";
        if ("31".equalsIgnoreCase(featureId)) {
            return context.getString(R.string.layout_id_ct_notification_app_inbox).equals(feature.optString("layout_id"))
                    ? "0" : "31";
        }
        return feature.optString("container_id");
    }

    /**
     * The fragment of a menu feature (tabs here, drawer items in MainMenuTypeSeven): its container,
     * as MainActivityContainer.createFragment picks it.
     */
    public static Fragment createFragment(Context context, JSONObject feature) {
        // Home and category containers refine their choice by layout_id; any unmatched layout gets
        // the default fragment for that container. Containers "4" and "6" can only be reached
        // through a feature's own container_id.
        String layoutId = feature.optString("layout_id");
        Fragment fragment = null;
        switch (containerIdOf(context, feature)) {
            case "0":
                fragment = new InboxFragment();
                break;
            case "2":
                fragment = new ShoppingCartFragment(layoutId);
                break;
            case "4":
                fragment = new WebViewFragment();
                break;
            case "5":
                fragment = AppInfoHelper.getInstance().getProfileFragment(context, feature);
                break;
            case "CONTAINER_WISHLIST":
            case "6":
                fragment = new WishListFragment();
                break;
            case "7":
                fragment = new MorePageFragment();
                break;
            case "8":
                if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_home_3))) {
                    fragment = new HomeFragment3();
                } else if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_home_2))) {
                    fragment = new HomeFragment2();
                } else {
                    fragment = new HomeFragment();
                }
                break;
            case "31":
                fragment = new PullNotificationsFragment();
                break;
            case "CONTAINER_CATEGORY":
                if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_4))) {
                    fragment = new CategoryGridFragment();
                } else if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_2))
                        || layoutId.equals(context.getString(R.string.layout_id_category_3))) {
                    fragment = new CategoryListFragment();
                } else {
                    fragment = new DefaultCategoryFragment();
                }
                // Category pages start at the top level. The constructor then adds to this same
                // Bundle rather than replacing it.
                Bundle arguments = new Bundle();
                arguments.putBoolean("isSubcategory", false);
                fragment.setArguments(arguments);
                break;
            case "CONTAINER_SEARCH":
                fragment = new SearchFragment();
                break;
            case "CONTAINER_IMAGES_GRID":
                fragment = new ImagesGridFragment();
                break;
            default:
                break;
        }
        // A feature with no page of its own still needs a page, so the tab shows an empty one.
        return fragment != null ? fragment : new Fragment();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        JSONObject feature = features.optJSONObject(position);
        // Feature names may contain HTML and are rendered to plain text for the tab label. An
        // entry that is not an object gives an empty title.
        return feature == null ? "" : Html.fromHtml(feature.optString("feature_name")).toString();
    }

    /** The page fragment at position; null outside the pages. */
    public Fragment getFragment(int position) {
        return position >= 0 && position < fragments.size() ? fragments.get(position) : null;
    }

    /** The page fragment of the tab whose feature_id is tag (e.g. config_shop_profile); null if none. */
    public Fragment getFragmentByTag(String tag) {
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            // feature_id is matched without case, and the first matching tab wins, so two tabs
            // with the same feature_id always resolve to the earlier one.
            if (feature != null && feature.optString("feature_id").equalsIgnoreCase(tag)) {
                return getFragment(i);
            }
        }
        return null;
    }

    /** The page fragment of the tab whose app_feature_id, else feature_id, is featureId; null if none. */
    public Fragment getFragmentForFeature(String featureId) {
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            // app_feature_id is tried on every tab first. Only when none matches is featureId
            // treated as a feature_id.
            if (feature != null && feature.optString("app_feature_id").equalsIgnoreCase(featureId)) {
                return getFragment(i);
            }
        }
        return getFragmentByTag(featureId);
    }

    /** While a refresh runs, every page is redrawn (notifyDataSetChanged re-attaches them). */
    public void beforeRefresh() {
        refreshing = true;
    }

    /**
     * Must follow the notifyDataSetChanged that beforeRefresh prepared for. Without it, every
     * later data change would keep treating all pages as removed.
     */
    public void afterRefresh() {
        refreshing = false;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and re-add each page on notifyDataSetChanged, while
        // POSITION_UNCHANGED leaves the pages in place.
        return refreshing ? POSITION_NONE : POSITION_UNCHANGED;
    }
}
