package com.zalvevik.app713744883.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AppInfoHelper;
import com.zalvevik.app713744883.checkout.AppLogger;
import com.zalvevik.app713744883.checkout.FragmentCommunication;
import com.f.b.e_2;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.operations.ProductListOperation;
import io.a.h_2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONObject;
import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.ImageResizeTransformation;
import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

public class HomeFragment2 extends BaseFragment implements LocationListener {

    /**
     * Prefix for the log messages written by this fragment.
     */
    private String logPrefix = "HomPgNew-";

    private Context context;
    public ArrayList<LayoutModel> layoutModels;

    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;

    /**
     * Gates whether product prices are loaded once a row's products arrive.
     */
    private boolean hasPendingLoad;
    private boolean hasLoaded;

    private FragmentCommunication bannerLoader;
    private AppInfoHelper productLoader;
    private com.f.b.t picasso;

    private RelativeLayout sectionLayout;
    private int containerHeight;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog = null;

    // rows hidden so far at the top of the page
    private int hiddenCount = 0;

    boolean isActive = false;
    public boolean isLoaded = false;
    public boolean isRefreshed = false;
    int loadCount = 0;


    /**
     * Routes each incoming message by its what code to one response handler. Codes it does not
     * list go to Handler's default handling. The no-argument Handler binds to the Looper of the
     * thread that builds the fragment.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handleWishlistResponse(msg);
                    break;
                case 55:
                    handleCollectionResponse(msg);
                    break;
                case 59:
                    handleProductsResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    /**
     * Wraps the handler so that responses can be delivered to it as messages.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * Rebuilds the banner row from scratch: removeAllViews runs first, so a second call (such as
     * the one from a finished countdown) replaces every banner instead of appending. A null or
     * empty list hides the container. The loop runs up to getLimit(), not up to the list size, so
     * the limit must not exceed the list size or get(i) throws.
     */
    private void showBanners(LinearLayout containerLayout, LayoutModel layoutModel) {
        final ArrayList<BannerModel> shopifyResponseBeanArrayList = layoutModel.getList();
        if (shopifyResponseBeanArrayList != null && shopifyResponseBeanArrayList.size() > 0) {
            containerLayout.setVisibility(View.VISIBLE);
            containerLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            int width = displaymetrics.widthPixels;
            // Half the container height is used for the image, e.g. a containerHeight of 800 gives
            // 400.
            int height = containerHeight / 2;
            final com.f.b.t picasso = ImageLoaderProvider.getImageLoader(getContext());
            // Each banner gets an equal share of the row, e.g. a limit of 4 gives each a weight of
            // 0.25. A limit of 0 leaves the weight at 0, and the loop below adds nothing.
            float weight = 0;

            if (layoutModel.getLimit() > 0) {
                weight = 1f / layoutModel.getLimit();
            }


            for (int i = 0; i < layoutModel.getLimit(); i++) {
                final BannerModel bannerModel = shopifyResponseBeanArrayList
                        .get(i);
                final String imagUrl = bannerModel.getBanner_url();
                if (!TextUtils.isEmpty(imagUrl)) {
                    final View view;
                    // Layout id "2", compared ignoring case, picks the second announcement layout.
                    // Any other id uses the first.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        view = inflater.inflate(
                                R.layout.home_page_announcement_2_layout, null);
                    } else {
                        view = inflater.inflate(
                                R.layout.home_page_announcement_1_layout, null);
                    }

                    ImageView offerImage = view.findViewById(R.id.popular_offer_1);

                    final TextView day1Txt;
                    final TextView day2Txt;
                    final TextView hr1Txt;
                    final TextView hr2Txt;
                    final TextView min1Txt;
                    final TextView min2Txt;
                    final TextView sec1Txt;
                    final TextView sec2Txt;
                    day1Txt = view.findViewById(R.id.home_page_announcement_inner_day_1_textView);
                    day2Txt = view.findViewById(R.id.home_page_announcement_inner_day_2_textView);
                    hr1Txt = view.findViewById(R.id.home_page_announcement_inner_hr_1_textView);
                    hr2Txt = view.findViewById(R.id.home_page_announcement_inner_hr_2_textView);
                    min1Txt = view.findViewById(R.id.home_page_announcement_inner_min_1_textView);
                    min2Txt = view.findViewById(R.id.home_page_announcement_inner_min_2_textView);
                    sec1Txt = view.findViewById(R.id.home_page_announcement_inner_sec_1_textView);
                    sec2Txt = view.findViewById(R.id.home_page_announcement_inner_sec_2_textView);
                    TextView titleTxt = view.findViewById(R.id.home_page_announcement_inner_title_textView);

                    // Stays empty when extra details are missing or not valid JSON. The parse
                    // error is swallowed, so such banners take the non-"fit" sizing below.
                    String layout_alignment_type = "";
                    if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                        try {
                            JSONObject jsonObject = new JSONObject(layoutModel.getExtra_details());
                            if (jsonObject.has("layout_alignment_type")) {
                                layout_alignment_type = jsonObject.getString("layout_alignment_type");

                            }
                        } catch (Exception exc) {
                        }
                    }


                    // On screens with density up to 2.0, the inner layout gets top_margin_5 on
                    // every side. The layout params are cast to the type of the inner layout's
                    // parent in each layout file: LinearLayout for layout 2 and RelativeLayout for
                    // layout 1. Changing either XML parent makes these casts throw.
                    if (displaymetrics.density <= 2.0) {
                        RelativeLayout relativeLayout = view.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
                            layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
                            relativeLayout.setLayoutParams(layoutParams);
                        } else {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleTxt.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_5));
                            titleTxt.setLayoutParams(layoutParams);
                            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                            layoutParams1.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
                            relativeLayout.setLayoutParams(layoutParams1);
                        }
                    } else {
                        // On denser screens, only the "fit" alignment with layout 1 changes
                        // margins, using top_margin_12.
                        if (layout_alignment_type.equals("fit") && layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                            RelativeLayout relativeLayout = view.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                            layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12));
                            relativeLayout.setLayoutParams(layoutParams);
                        }
                    }

                    // The index is read back as the click position in the listener below.
                    view.setTag(i);
                    int mainHeight = containerHeight;
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearParams.weight = weight;
                    if (layout_alignment_type.equals("fit")) {
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            LinearLayout layout = view.findViewById(R.id.home_page_announcement_layout);
                            layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
                            layout.setLayoutParams(layoutParams);
                            layout.getLayoutParams().height = height;
                            offerImage.getLayoutParams().height = height;
                        } else {
                            offerImage.getLayoutParams().height = height;
                            RelativeLayout relativeLayout = view.findViewById(R.id.home_page_announcement_layout);
                            relativeLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
                            relativeLayout.setLayoutParams(layoutParams);
                            relativeLayout.getLayoutParams().height = mainHeight;
                        }
                    } else {
                        // Takes top_margin_2 off the half height, and layout 2 takes it off once
                        // more. With a half height of 400 and a 4 px margin, layout 1 gets 396 and
                        // layout 2 gets 392. mainHeight also loses home_layout_2_margin_bottom in
                        // this branch.
                        int quarterWidth = (height - (int) activity.getResources()
                                .getDimension(R.dimen.top_margin_2));
                        mainHeight -= (int) activity.getResources()
                                .getDimension(R.dimen.home_layout_2_margin_bottom);
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            LinearLayout layout = view.findViewById(R.id.home_page_announcement_layout);
                            layout.getLayoutParams().height = quarterWidth -  (int) activity.getResources()
                                    .getDimension(R.dimen.top_margin_2);
                            offerImage.getLayoutParams().height = quarterWidth -  (int) activity.getResources()
                                    .getDimension(R.dimen.top_margin_2);
                        } else {
                            offerImage.getLayoutParams().height = quarterWidth;
                            RelativeLayout relativeLayout = view.findViewById(R.id.home_page_announcement_layout);
                            relativeLayout.getLayoutParams().height = mainHeight;

                        }
                    }

                    view.setLayoutParams(linearParams);
                    // Final copies captured by the image callbacks. In the non-"fit" branch
                    // mainHeight has already been reduced, so the first request and the retry both
                    // use the reduced height.
                    final int height1 = mainHeight;
                    final int width1 = width;
                    picasso.a(imagUrl)
                            .a(0, height1)
                            .a(offerImage, new e_2() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onError() {
                                    if (isAdded()) {
                                        // retry with a resize transformation
                                        picasso.a(imagUrl)
                                                .a(new ImageResizeTransformation(activity, width1, height1))
                                                .a(offerImage, new e_2() {
                                                    @Override
                                                    public void onSuccess() {
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        //show placeholder image
                                                        offerImage.setImageResource(R.drawable.icon_product_no_image);
                                                    }
                                                });
                                    }

                                }
                            });

                    boolean dateAvailAble = true;
                    try {
                        if (TextUtils.isEmpty(bannerModel.getStart_time()) || TextUtils.isEmpty(bannerModel.getEnd_time())) {
                            dateAvailAble = false;
                        }

                        if (dateAvailAble) {

                            DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                            // Formatting and then parsing in GMT with a pattern that has seconds
                            // but no milliseconds gives the same instant cut to whole seconds. For
                            // example, a value ending in 123 ms comes back ending in 000. Either
                            // time missing skips the countdown, and the banner is still added. A
                            // non-numeric time throws NumberFormatException, which the catch below
                            // absorbs.
                            Date startWithTimeZone = sdf.parse(sdf.format(Long.parseLong(bannerModel.getStart_time())));

                            Date endDateWithTimeZone = sdf.parse(sdf.format(Long.parseLong(bannerModel.getEnd_time())));

                            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                            // A Date holds an instant with no zone, so this is the current time
                            // whatever zone the Calendar was given.
                            Date currentDateWithTimeZone = c.getTime();

                            // The continue skips the click listener and addView, so an expired
                            // banner is never added to the row.
                            if (currentDateWithTimeZone.after(endDateWithTimeZone)) {
                                // offer already ended: the banner is not shown
                                continue;
                            }
                            //get difference and start countdown timer
                            if (startWithTimeZone.after(currentDateWithTimeZone)) {
                                //mean offer not started now
                                long difference = startWithTimeZone.getTime() - currentDateWithTimeZone.getTime(); // This will give difference in milliseconds
                                // The offer has not started yet. The countdown runs until the
                                // start time. onFinish then calls showBanners again, which
                                // rebuilds the whole row; on that pass the banner falls into the
                                // "sale ends in" branch below.
                                new CountDownTimer(difference, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        // Splits the remaining time into day, hour, minute and
                                        // second parts. For example, 93,784,000 ms gives 1 day, 2
                                        // h, 3 min and 4 s. 86,400,000 is the largest constant and
                                        // still fits in an int.
                                        long days = millisUntilFinished / (1000 * 60 * 60 * 24);
                                        long hours = (millisUntilFinished % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                                        long mins = (millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60);
                                        long seconds = (millisUntilFinished % (1000 * 60)) / 1000;

                                        // Each unit is shown as two digit views. A single digit
                                        // gets a leading "0". A zero value rewrites only the
                                        // second digit, and the first digit keeps whatever it
                                        // showed before. A value with more than two digits shows
                                        // only its first two.
                                        if (days != 0) {
                                            String dayString = String.valueOf(days);
                                            if (dayString.length() > 1) {
                                                day1Txt.setText(String.valueOf(dayString.charAt(0)));
                                                day2Txt.setText(String.valueOf(dayString.charAt(1)));
                                            } else {
                                                day1Txt.setText(String.valueOf("0"));
                                                day2Txt.setText(dayString);
                                            }
                                        } else {
                                            day2Txt.setText("0");
                                        }

                                        if (hours != 0) {
                                            String hoursString = String.valueOf(hours);
                                            if (hoursString.length() > 1) {
                                                hr1Txt.setText(String.valueOf(hoursString.charAt(0)));
                                                hr2Txt.setText(String.valueOf(hoursString.charAt(1)));
                                            } else {
                                                hr1Txt.setText(String.valueOf("0"));
                                                hr2Txt.setText(hoursString);
                                            }
                                        } else {
                                            hr2Txt.setText("0");
                                        }

                                        if (mins != 0) {
                                            String minString = String.valueOf(mins);
                                            if (minString.length() > 1) {
                                                min1Txt.setText(String.valueOf(minString.charAt(0)));
                                                min2Txt.setText(String.valueOf(minString.charAt(1)));
                                            } else {
                                                min1Txt.setText(String.valueOf("0"));
                                                min2Txt.setText(minString);
                                            }
                                        } else {
                                            min2Txt.setText("0");
                                        }

                                        if (seconds != 0) {
                                            String secondString = String.valueOf(seconds);
                                            if (secondString.length() > 1) {
                                                sec1Txt.setText(String.valueOf(secondString.charAt(0)));
                                                sec2Txt.setText(String.valueOf(secondString.charAt(1)));
                                            } else {
                                                sec1Txt.setText(String.valueOf("0"));
                                                sec2Txt.setText(secondString);
                                            }
                                        } else {
                                            sec2Txt.setText("0");
                                        }
                                    }

                                    public void onFinish() {
                                        showBanners(containerLayout, layoutModel);
                                    }
                                }.start();

                            } else if (endDateWithTimeZone.after(currentDateWithTimeZone)) {
                                // The sale is running, so the title changes and the countdown runs
                                // to the end time. When it finishes, only this banner's view is
                                // removed and the rest of the row stays.
                                titleTxt.setText(getString(R.string.sale_ends_in));
                                long difference = endDateWithTimeZone.getTime() - currentDateWithTimeZone.getTime(); // This will give difference in milliseconds
                                new CountDownTimer(difference, 1000) {
                                    public void onTick(long millisUntilFinished) {
                                        long days = millisUntilFinished / (1000 * 60 * 60 * 24);
                                        long hours = (millisUntilFinished % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                                        long mins = (millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60);
                                        long seconds = (millisUntilFinished % (1000 * 60)) / 1000;

                                        if (days != 0) {
                                            String dayString = String.valueOf(days);
                                            if (dayString.length() > 1) {
                                                day1Txt.setText(String.valueOf(dayString.charAt(0)));
                                                day2Txt.setText(String.valueOf(dayString.charAt(1)));
                                            } else {
                                                day1Txt.setText(String.valueOf("0"));
                                                day2Txt.setText(dayString);
                                            }
                                        } else {
                                            day2Txt.setText("0");
                                        }

                                        if (hours != 0) {
                                            String hoursString = String.valueOf(hours);
                                            if (hoursString.length() > 1) {
                                                hr1Txt.setText(String.valueOf(hoursString.charAt(0)));
                                                hr2Txt.setText(String.valueOf(hoursString.charAt(1)));
                                            } else {
                                                hr1Txt.setText(String.valueOf("0"));
                                                hr2Txt.setText(hoursString);
                                            }
                                        } else {
                                            hr2Txt.setText("0");
                                        }

                                        if (mins != 0) {
                                            String minString = String.valueOf(mins);
                                            if (minString.length() > 1) {
                                                min1Txt.setText(String.valueOf(minString.charAt(0)));
                                                min2Txt.setText(String.valueOf(minString.charAt(1)));
                                            } else {
                                                min1Txt.setText(String.valueOf("0"));
                                                min2Txt.setText(minString);
                                            }
                                        } else {
                                            min2Txt.setText("0");
                                        }

                                        if (seconds != 0) {
                                            String secondString = String.valueOf(seconds);
                                            if (secondString.length() > 1) {
                                                sec1Txt.setText(String.valueOf(secondString.charAt(0)));
                                                sec2Txt.setText(String.valueOf(secondString.charAt(1)));
                                            } else {
                                                sec1Txt.setText(String.valueOf("0"));
                                                sec2Txt.setText(secondString);
                                            }
                                        } else {
                                            sec2Txt.setText("0");
                                        }

                                    }

                                    public void onFinish() {
                                        containerLayout.removeView(view);
                                    }
                                }.start();


                            }
                        }
                    } catch (Exception exception) {
                        // Any failure while reading or comparing the times lands here. The banner
                        // is then still added, just without a countdown.
                        String errMsg = exception.getMessage();
                    }

                    // The position comes from the view's tag and falls back to 0 if the tag cannot
                    // be parsed.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = 0;
                            try {
                                position = Integer.parseInt(v.getTag().toString());
                            } catch (Exception exc) {
                            }
                            handleBannerClick(getString(R.string.tag_type_announcement), bannerModel, position);
                        }
                    });

                    // Reached only for banners with a non-empty image URL that have not expired.
                    containerLayout.addView(view);
                }

            }

        } else {
            containerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Requests up to getLimit() products for this row and binds them into the row's adapter. Every
     * failure path ends the same way: an empty result, an exception, onError, or no network. In
     * each case it clears the request flags and hides the row's content layout.
     */
    private void loadProductRow(final LayoutModel layoutModel, final HomeAdapter.ImageLoadListener imageLoadListener) {
        if (networkUtils.isNetworkAvailable()) {
            new ProductListOperation.Request(activity, new Bundle(), "", "", layoutModel.getId(), String.valueOf(layoutModel.getLimit())).execute()
                    .b(io.a.i.a_2.b())
                    .a(io.a.a.b.a_2.a())
                    .a(new h_2() {
                        @Override
                        public void onSubscribe(io.a.b.b_2 d) {
                        }

                        @Override
                        public void onNext(Object o) {
                            ArrayList<ProductModel> productList = (ArrayList<ProductModel>) o;
                            handleProducts(productList);

                        }

                        public void handleProducts(final ArrayList<ProductModel> productList) {

                            try {
                                if (productList.size() > 0) {

                                    AppLogger.log(logPrefix + "_handleProductResponse");

                                    layoutModel.setProductModel(productList);
                                    // The limit shrinks to the number actually returned. If 10
                                    // were asked for and 6 came back, the limit becomes 6, and any
                                    // later request for this row asks for 6.
                                    layoutModel.setLimit(productList.size());
                                    imageLoadListener.productAdapter.bindProducts(layoutModel);
                                    imageLoadListener.productAdapter.notifyDataSetChanged();

                                    if (layoutModel.getProductModel() != null && layoutModel.getProductModel().size() > 0) {
                                        imageLoadListener.progressBar.setVisibility(View.GONE);
                                        // At most one additional-details call is made per row. The
                                        // metafield call wins whenever identifiers exist. The
                                        // recommendations call runs only when there are none and
                                        // recommendations are enabled.
                                        boolean hasTried = false;
                                        if ((metafieldIdentifiers != null && metafieldIdentifiers.size() > 0)) {
                                            hasTried = true;
                                            productLoader.fetchAdditionalDetails(activity.getApplicationContext(), productList, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(final Object response) {

                                                    if (imageLoadListener.productAdapter!= null) {
                                                        imageLoadListener.productAdapter.notifyDataSetChanged();
                                                    }

                                                }

                                                @Override
                                                public void onTaskFailed(Object responseObject) {
                                                }
                                            });
                                        }

                                        if (!hasTried && appConfig.isRecommendationsEnabled()) {

                                            productLoader.fetchAdditionalDetails(activity.getApplicationContext(), productList, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                                @Override
                                                public void onTaskCompleted(final Object response) {

                                                    if (imageLoadListener.productAdapter != null) {
                                                        imageLoadListener.productAdapter.notifyDataSetChanged();
                                                    }

                                                }

                                                @Override
                                                public void onTaskFailed(Object responseObject) {
                                                    // Only a failed recommendations call dismisses the
                                                    // dialogs. A failed metafield call leaves them as
                                                    // they are.
                                                    dismissDialogs();

                                                }
                                            });
                                        }

                                        // Prices for this row are loaded only while hasPendingLoad
                                        // is set.
                                        if (hasPendingLoad) {
                                            loadProductPrices(productList, imageLoadListener.productAdapter, true, null, null);
                                        }


                                    } else {
                                        // hiddenCount only grows when the hidden row's position
                                        // equals the current count. It therefore counts an
                                        // unbroken run of hidden rows from the top, and only when
                                        // they are hidden in position order. With rows 0 and 1
                                        // hidden it becomes 2; a hidden row 3 after a shown row 2
                                        // leaves it at 2.
                                        if (layoutModel.getPosition() == hiddenCount) {
                                            hiddenCount++;
                                        }
                                        imageLoadListener.contentLayout.setVisibility(View.GONE);

                                    }
                                    // On success only the request flag is cleared, and the API
                                    // flag stays set. The failure paths clear both flags, so only
                                    // a failed row can have its API request sent again.
                                    layoutModel.setIs_request_sent(false);
                                } else {
                                    layoutModel.setIs_request_sent(false);
                                    layoutModel.setIs_api_request_sent(false);
                                    if (layoutModel.getPosition() == hiddenCount) {
                                        hiddenCount++;
                                    }
                                    imageLoadListener.contentLayout.setVisibility(View.GONE);
                                }


                            } catch (Exception exception) {
                                layoutModel.setIs_request_sent(false);
                                layoutModel.setIs_api_request_sent(false);
                                if (layoutModel.getPosition() == hiddenCount) {
                                    hiddenCount++;
                                }
                                imageLoadListener.contentLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Row state is touched only while the fragment is attached. An error
                            // after detaching leaves the flags as they were.
                            if (isAdded()) {
                                layoutModel.setIs_request_sent(false);
                                layoutModel.setIs_api_request_sent(false);
                                if (layoutModel.getPosition() == hiddenCount) {
                                    hiddenCount++;
                                }
                                imageLoadListener.contentLayout.setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } else {
            //no network: hide this row
            layoutModel.setIs_request_sent(false);
            layoutModel.setIs_api_request_sent(false);
            if (layoutModel.getPosition() == hiddenCount) {
                hiddenCount++;
            }
            imageLoadListener.contentLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Dismisses each dialog only if it exists and is showing, so it can be called any number of
     * times and does nothing when neither is shown.
     */
    final void dismissDialogs() {

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Uses the picasso field rather than a loader fetched per call, as showBanners does. The
     * progress bar is hidden after a first-try success, a retry success or a final failure. If the
     * fragment is detached when the first try fails, no retry runs and the bar stays visible.
     */
    public void loadBannerImage(final String imagUrl, final ImageView imageView, final DotProgressBar progressBar, final int width, final int height) {
        picasso.a(imagUrl)
                .a(0, height)
                .a(imageView, new e_2() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (isAdded()) {
                            // retry with a resize transformation
                            picasso.a(imagUrl)
                                    .a(new ImageResizeTransformation(activity, width, height))
                                    .a(imageView, new e_2() {
                                        @Override
                                        public void onSuccess() {
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }

                                        @Override
                                        public void onError() {
                                            progressBar.setVisibility(View.INVISIBLE);
                                            //show placeholder image
                                            imageView.setImageResource(R.drawable.icon_product_no_image);
                                        }
                                    });
                        }

                    }
                });
    }
}
