package com.zalvevik.app713744883.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.filter.FilterBottomSheet;
import ecommerce.plobalapps.shopify.data.tasks.PendingTaskRunner;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;
import privaza.android.baselib.callbacks.ActivityResultListener;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;

public class ProductActivity extends BaseActivity implements FilterBottomSheet.FilterResultListener, ActivityResultListener {

    private static final String DEFAULT_STYLE = "version_1";

    private String title;
    private CategoryModel category;
    private LayoutModel layoutModel;

    private RelativeLayout contentLayout;
    private DotProgressBar progressBar;
    private DotProgressBar footerProgressBar;
    private TextView emptyText;
    private Messenger messenger;



    //For showing SORT
    TextView sortText = null;
    SortClickListener sortListener = null;
    AlertDialog dialog = null;
    /**
     * -1 means no sort option is selected.
     */
    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private ProductAdapter productAdapter = null;
    /**
     * An empty page marker means the list has not been paged yet.
     */
    private String pageNumber = "";
    private boolean isLoading = false;
    private String categoryId = "";
    private ArrayList<FilterModel> filters;
    TextView filterText = null;
    private ImageView filterIcon;
    private String sortOrder = "";
    private boolean showItemCount = false;
    private RecyclerView productList;
    private boolean filtersApplied = false;
    //limespot analytics data
    private long lastRefreshTime = 0;
    FilterClickListener filterListener = null;
    public AppInfoHelper appConfig;
    private String sourceType = "";
    private IntegrationsModel integrations;
    private ImageView rightIcon;

    String sourcePage = "";
    /**
     * Starts as version_1, the style that recolours sort and filter labels.
     */
    private String layoutVersion = DEFAULT_STYLE;
    private TextView headerText;
    private ArrayList<FilterModel> appliedFilters = new ArrayList<>();


    private void showFilterDialog() {
        FilterBottomSheet filterSheet;
        // The tag lookup stops repeated taps from stacking a second sheet on top of an open one.
        if (getSupportFragmentManager().findFragmentByTag("FilterBottomSheetFragment") == null) {
            filterSheet = new FilterBottomSheet();
            Bundle arguments = new Bundle();
            // The full filter list and the currently applied subset go under separate keys so the
            // sheet can show both the choices and the existing selections.
            arguments.putParcelableArrayList(getString(R.string.list), filters);
            arguments.putParcelableArrayList("filters", appliedFilters);
            if (!TextUtils.isEmpty(sortOrder))
                arguments.putString("sort_order", sortOrder);
            if (integrations != null)
                arguments.putSerializable(getString(R.string.integrations), integrations);
            arguments.putParcelable(getString(R.string.categorymodel), category);
            filterSheet.setArguments(arguments);
            filterSheet.setFilterResultListener(this);
            filterSheet.show(getSupportFragmentManager(), "FilterBottomSheetFragment");
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.log("PLPg-onActivityResult-requestCode-" + requestCode);
        // data may be null here, for example when the screen was cancelled. handleFilterResult
        // ignores a null intent.
        if (requestCode == 101) {
            handleFilterResult(data);
        }

        if (requestCode == 201) {
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.list));
            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            requestService(10, bundle);
        }
    }

    private void handleFilterResult(Intent data) {
        if (data != null) {

            if (data.hasExtra("sort_order"))
                sortOrder = data.getStringExtra("sort_order");
            if (data.hasExtra(getString(R.string.list))) {
                filters = data.getParcelableArrayListExtra(getString(R.string.list));
                if (filters != null && filters.size() > 0) {
                    // The flag is recomputed from scratch: it is true only if at least one filter
                    // has a selected value.
                    filtersApplied = false;
                    for (int i = 0; i < filters.size(); i++) {
                        if (filters.get(i).getValues_selected_count() > 0) {
                            filtersApplied = true;
                            break;
                        }
                    }


                    // appliedFilters is emptied first and refilled only when something is
                    // selected, so a result with no selections leaves it empty.
                    if (appliedFilters != null && appliedFilters.size() > 0) {
                        appliedFilters.clear();
                    }
                    if (filtersApplied && appliedFilters != null)
                        appliedFilters.addAll(new ArrayList<>(filters));

                } else {
                    filtersApplied = false;
                }
                // Reset must come before the fetch so filtered results do not mix with the
                // previously loaded pages.
                resetProducts();
                callProductList();
                footerProgressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                updateFilterStyle();
            } else {
                // With no list in the result, the flag is cleared only when no filters were ever
                // loaded. Otherwise the current state is kept.
                if (filters == null || filters.size() == 0) {
                    filtersApplied = false;
                    updateFilterStyle();
                }
            }
        }
    }

    /**
     * Style depends on layoutVersion. version_1 changes colour, version_2 changes boldness, and
     * any other value leaves the label untouched. -1 means no sort is chosen.
     */
    private void updateSortStyle() {
        try {
            // Failures are reported rather than thrown, so a styling error cannot crash the
            // screen.
            if (!TextUtils.isEmpty(layoutVersion)) {
                if (layoutVersion.equalsIgnoreCase(DEFAULT_STYLE)) {
                    if (selectedSortIndex != -1) {
                        sortText.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        sortText.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutVersion.equalsIgnoreCase("version_2")) {
                    if (selectedSortIndex != -1) {
                        sortText.setTypeface(AppGlobals.typeface, Typeface.BOLD);
                    } else {
                        sortText.setTypeface(AppGlobals.typeface, Typeface.NORMAL);
                    }
                }
            }
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(ProductActivity.this, e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    private void updateFilterStyle() {
        try {
            if (!TextUtils.isEmpty(layoutVersion)) {
                if (layoutVersion.equalsIgnoreCase(DEFAULT_STYLE)) {
                    if (filtersApplied) {
                        filterText.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        filterText.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutVersion.equalsIgnoreCase("version_2")) {
                    if (filtersApplied) {
                        filterText.setTypeface(AppGlobals.typeface, Typeface.BOLD);
                    } else {
                        filterText.setTypeface(AppGlobals.typeface, Typeface.NORMAL);
                    }
                }
            }
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(ProductActivity.this, e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (productAdapter != null)
            productAdapter.notifyDataSetChanged();

        AppLogger.log("PLPg-onResume");

        // lastRefreshTime is stamped only when Limespot is enabled, and onPause only reads it
        // under the same flag, so the two stay paired.
        if (AppGlobals.Limespot.enabled)
            lastRefreshTime = System.currentTimeMillis();

        trackProductListingView();


    }

    @Override
    protected void onPause() {

        super.onPause();

        if (AppGlobals.Limespot.enabled) {
            // Elapsed time is cut to the seconds part of the minute: 75,000 ms gives 75 / 1000 =
            // 75, then 75 % 60 = 15. The event is sent only when that value is above 5, so 62 s
            // (value 2) sends nothing.
            long secondsTimeSpent = ((System.currentTimeMillis()) - (lastRefreshTime));
            long diff = (secondsTimeSpent) / (1000) % 60;

            if (diff > 5) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", categoryId);
                bundle.putString("CollectionTimeSpend", String.valueOf(diff));
                if (TextUtils.isEmpty(sourcePage))
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else
                    bundle.putString("SOURCE PAGE", sourcePage);

                if (layoutModel != null)
                    if (layoutModel.getType().equals("limespot")) {
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                        }
                    }

                bundle.putString("ACTIVTY_LOG", "CollectionTimeSpend");
                requestService(59, bundle);
            }

        }
    }


    /**
     * Tracking for product listing page when it open.
     */
    private void trackProductListingView() {
        try {
            JSONObject jProperty = new JSONObject();
            String productListing = getString(R.string.tag_analytics_productlisting);
            jProperty.put(getString(R.string.tag_analytics_feature_name), productListing);
            jProperty.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            analyticsManager.trackScreenView(hashMap, jProperty);

        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(ProductActivity.this, e, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }


    private void showSortDialog() {

        // sortItems must already be loaded; the dialog's rows are its names in the same order.
        ArrayList<CharSequence> sortOptions = new ArrayList<>();
        for (int i = 0; i < sortItems.size(); i++) {
            sortOptions.add(sortItems.get(i).getName());
        }
        final CharSequence[] items = sortOptions.toArray(new CharSequence[sortOptions.size()]);

        final AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }


        builder.setTitle(getString(R.string.sort));

        // A checked index of -1 opens the dialog with no row preselected.
        builder.setSingleChoiceItems(items, selectedSortIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int itemPosition) {

                AppLogger.log("PLPg-createSortOptionDialog-setSingleChoiceItems-itemPosition-" + itemPosition);

                if (connectionChecker.isNetworkAvailable()) {

                    String selected_id = "";


                    // The previous selection's id must be read before selectedSortIndex is
                    // overwritten. Otherwise the check below would compare the new item with
                    // itself.
                    if (selectedSortIndex != -1) {
                        selected_id = sortItems.get(selectedSortIndex).getId().toString();
                        selectedSortIndex = itemPosition;
                    } else {
                        selectedSortIndex = itemPosition;
                    }

                    // sortItems is indexed by the tapped position, so the dialog's rows must stay
                    // in the same order as sortItems.
                    sortOrder = sortItems.get(selectedSortIndex).getSort_by();

                    // Choosing the already selected option clears the sort
                    if (!TextUtils.isEmpty(selected_id) && selected_id.equalsIgnoreCase(sortOrder)) {
                        sortOrder = "";
                        selectedSortIndex = -1;
                    }

                    progressBar.setVisibility(View.VISIBLE);
                    productList.setVisibility(View.GONE);


                    footerProgressBar.setVisibility(View.GONE);

                    // Products and the page marker are cleared before the fetch, so the new sort's
                    // results replace the old list instead of being appended to it.
                    resetProducts();
                    callProductList();

                    if (!TextUtils.isEmpty(sortOrder))
                        showToast(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());

                    // This logs the tapped label even when the tap cleared the sort and sortOrder
                    // is now empty.
                    trackSortSelection(items[itemPosition].toString());
                } else {
                    showToast(getString(R.string.internet_unavailble));
                }
                // The dialog is dismissed whether or not the network was available.
                // updateSortStyle runs after any reset to -1, so the sort label reflects the final
                // state.
                ProductActivity.this.dialog.dismiss();
                updateSortStyle();
            }
        });


        dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.sortDialogAnimation;
        dialog.show();

    }

    /**
     * Emptying pageNumber makes the next callProductList request start over. Any exception here is
     * swallowed, so a partial reset is possible.
     */
    private void resetProducts() {
        try
        {
            if (productList != null)
                productList.f();

            scrollListener.reset();

            products.clear();
            pageNumber = "";
            if (productAdapter != null)
                productAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }


    private void trackSortSelection(String sortOrder) {
        try {

            JSONObject jProperty = new JSONObject();
            jProperty.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            jProperty.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_sort));

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            hashMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            hashMap.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            hashMap.put(getString(R.string.tag_analytics_macro_sorting_option), sortOrder);

            analyticsManager.trackEvent(hashMap, jProperty);
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(ProductActivity.this, e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        AppLogger.log("PLPg-onNewIntent");

        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
            loadProductsFromIntent(intent);
    }

    private void loadProductsFromIntent(Intent intent) {

        try {
            if (intent.hasExtra(getString(R.string.title))) {
                title = intent.getStringExtra(getString(R.string.title));
            }

            updateToolbarTitle(title);



            // A null or empty list closes the screen using the same reverse animation as back
            // navigation.
            products = intent.getExtras().getParcelable(getResources().getString(R.string.product_list));

            if (products == null || products.size() <= 0) {

                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            } else {

                invalidateProductList(false);

                if (products.size() > 0) {
                    if (showItemCount)
                        toolbar.setSubtitle(products.size() + " items");
                    productAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);

                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }


            }
        } catch (Exception e) {

            ErrorReportTask errorReportTask = new ErrorReportTask(ProductActivity.this, e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName());
            errorReportTask.execute();
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied filters are dropped on leaving, so a later visit does not inherit this
        // selection.
        if (appliedFilters != null) {
            appliedFilters.clear();
        }
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    protected void onServiceConnected(ComponentName className, IBinder service) {


        // All initial loading waits until the service is bound, because requestService sends
        // through the messenger.
        final Intent intent = getIntent();


        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            loadProductsFromIntent(intent);
        } else {
            categoryId = intent.getStringExtra("ID");
            if (intent.hasExtra(getString(R.string.categorymodel))) {
                category = intent.getParcelableExtra(getString(R.string.categorymodel));
                // When the category carries an id, its handle is blanked, so only the id is passed
                // on with it.
                if (!TextUtils.isEmpty(category.getCategory_id()))
                    category.setHandle("");
            }
            if (intent.hasExtra(getString(R.string.title))) {
                title = intent.getStringExtra(getString(R.string.title));
            }

            if (intent.hasExtra("SOURCE PAGE"))
                sourcePage = intent.getStringExtra("SOURCE PAGE");

            if (!TextUtils.isEmpty(title))
                setActionBarTitle(Html.fromHtml(title));
            else
                setTitle("");

            if (intent.hasExtra("TAG")) {
                sourceType = intent.getStringExtra("TAG");
            }


            progressBar.setVisibility(View.VISIBLE);

            // The LIMESPOT source reads layoutModel from the intent and needs it present;
            // getExtra_details and getId are called on it directly.
            if (sourceType.equals("LIMESPOT")) {

                layoutModel = intent.getParcelableExtra("LIMESPOT");

                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");

                if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {

                    bundle.putString(getString(R.string.type), layoutModel.getExtra_details());
                }

                bundle.putString("ID", layoutModel.getId());

                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));

                requestService(59, bundle);


            } else {
                // Non-Limespot screens request services 34 and 12 and load the page config.
                // Replies arrive in MessageHandler.
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.product));
                requestService(34, bundle);
                loadPageConfig();
                requestService(12, new Bundle());
            }


            // This sends the "CollectionView" log on open. onPause sends the matching
            // "CollectionTimeSpend" log with the same ID and SOURCE PAGE rules.
            if (AppGlobals.Limespot.enabled) {

                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "ACTIVTY_LOG");
                bundle.putString("ID", categoryId);


                if (TextUtils.isEmpty(sourcePage))
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else
                    bundle.putString("SOURCE PAGE", sourcePage);

                if (layoutModel != null)
                    if (layoutModel.getType().equals("limespot")) {
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                        }
                    }

                bundle.putString("ACTIVTY_LOG", "CollectionView");

                requestService(59, bundle);

            }


        }

        analyticsManager.setScreen(getString(R.string.tag_analytics_plp), this);
    }


    private void callProductList() {
        try {
            if (connectionChecker.isNetworkAvailable()) {
                AppLogger.log("PLPg-callProductList-popular_products_page_number-" + pageNumber);

                // isLoading is set before the request so scrolling does not start a second page
                // load while one is in flight.
                isLoading = true;
                // The full-screen progress bar appears only when nothing is loaded yet. Later
                // pages rely on the footer bar.
                if (products == null || products.size() <= 0)
                    progressBar.setVisibility(View.VISIBLE);
                loadProducts();
            } else {
                showToast(getString(R.string.check_internet));

                // Offline, isLoading is released so a later scroll or retry can request again.
                isLoading = false;
                footerProgressBar.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            }
        } catch (Exception e) {

            ErrorReportTask errorReportTask = new ErrorReportTask(ProductActivity.this, e, ErrorConstants.appId, ErrorConstants.extraInfo, this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    @Override
    public void requestService(int service, Bundle bundle) {
        // Replies to this request come back through the same messenger and are dispatched by
        // msg.what in MessageHandler.
        sendToService(service, bundle, messenger);
    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {

            // Reply codes match the service codes used in requestService. Unknown codes fall
            // through to the default Handler behaviour.
            switch (msg.what) {
                case 10:

                    handleProductResponse(msg);
                    break;

                case 12:
                    refreshItem(msg);
                    break;

                case 33:
                    handleFilterResponse(msg);
                    break;
                case 34:
                    handleFilterSettings(msg);
                    break;
                case 59:
                    applySortOrder(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;

            }

        }
    }

    private void showProgressDialogWhileLoading() {
        // Runs only while a pending task is flagged. The dialog cannot be cancelled by the user,
        // so it is dismissed in both the completion and failure callbacks.
        if (AppGlobals.PendingTask.active) {

            final ProgressDialog progressDialog = new ProgressDialog(ProductActivity.this);

            progressDialog.setCancelable(false);
            progressDialog.setMessage(getApplicationContext().getString(R.string.please_wait));
            progressDialog.show();

            PendingTaskRunner.INSTANCE.run(this, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object object) {

                    progressDialog.dismiss();

                }

                @Override
                public void onTaskFailed(Object object) {

                    progressDialog.dismiss();
                }
            });
        }
    }


}
