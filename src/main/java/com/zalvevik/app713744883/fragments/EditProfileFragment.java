/*
 * Shows the signed-in customer's email and names in an edit form and saves changes through
 * UpdateProfileTask. A save click checks email, then first name, then last name for emptiness,
 * stops at the first empty one, and starts the task only when the network is connected. On success
 * it reloads the fields from the SDKUtility customer, stores the new names, broadcasts
 * "user_update_broadcast", returns RESULT_OK with a "success" extra and closes the host activity.
 * On failure it restores the save button and keeps the screen open. Both outcomes send an
 * analytics event with the new names and the names loaded before the edit.
 */
package com.zalvevik.app713744883.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout2.EditProfileInfoBinding;
import com.zalvevik.app713744883.view.ErrorSpan;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.UpdateProfileTask;

import java.util.LinkedHashMap;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;

public class EditProfileFragment extends BaseFragment {

    private EditProfileInfoBinding binding;
    private ErrorSpan errorSpan;
    /**
     * Names last copied from the stored customer by fillProfileFields. They start empty and are
     * reported as the "previous" values in analytics, so trackProfileUpdate must run before
     * fillProfileFields overwrites them.
     */
    private String previousFirstName = "";
    private String previousLastName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding =  DataBindingUtil.inflate(inflater, R.layout.fragment_edit_profile_info, container, false);
        // Focus goes to the outer layout rather than to one of the input fields.
        binding.mainLayout.requestFocus();
        errorSpan = new ErrorSpan(AppGlobals.themeColor);
        // With profileupdated false the two name arguments are not used, so the fields come only
        // from the customer object and nothing is stored.
        fillProfileFields(previousFirstName, previousLastName, false);

        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String email = binding.emailInput.getText().toString();
                String first_name = binding.firstNameInput.getText().toString();
                String last_name = binding.lastNameInput.getText().toString();
                binding.phoneInput.getText().toString();
                // Each later check also requires isValid, so only the first empty field in the
                // order email, first name, last name gets an error and focus. For example, with an
                // empty email and an empty last name, only the email error shows.
                boolean isValid = true;

                if(TextUtils.isEmpty(email)) {
                    // The error is set to an empty string first and then replaced by the message,
                    // with errorSpan covering its full length.
                    binding.emailLayout.setError("");
                    binding.emailLayout.requestFocus();
                    String msg =getString(R.string.please_enter_email);
                    SpannableString spannableString = new SpannableString(msg);
                    spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    binding.emailLayout.setError(spannableString);
                    binding.emailLayout.setErrorEnabled(true);
                    isValid = false;
                }else{
                    // Clears an email error left from an earlier click once the field has text.
                    binding.emailLayout.setErrorEnabled(false);
                }

                if(isValid && TextUtils.isEmpty(first_name)) {
                    binding.firstNameLayout.setError("");
                    binding.firstNameLayout.requestFocus();
                    String msg =getString(R.string.please_enter_firstname);
                    SpannableString spannableString = new SpannableString(msg);
                    spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    binding.firstNameLayout.setError(spannableString);
                    binding.firstNameLayout.setErrorEnabled(true);
                    isValid = false;
                }else{
                    // This branch also runs when an earlier check failed, so this field's old
                    // error is cleared even if the field is still empty.
                    binding.firstNameLayout.setErrorEnabled(false);
                }

                if(isValid && TextUtils.isEmpty(last_name)) {
                    binding.lastNameLayout.setError("");
                    binding.lastNameLayout.requestFocus();
                    String msg =getString(R.string.please_enter_lastname);
                    SpannableString spannableString = new SpannableString(msg);
                    spannableString.setSpan(errorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    binding.lastNameLayout.setError(spannableString);
                    binding.lastNameLayout.setErrorEnabled(true);
                    isValid = false;
                }else{
                    binding.lastNameLayout.setErrorEnabled(false);
                }

                if(isValid){
                    // Without a connection no task starts and the form stays as it is.
                    if(networkChecker.isConnected()) {
                        updateProfile(email, first_name, last_name);
                    }else{
                        showMessage(getString(R.string.internet_unavailble));
                    }
                }
            }
        });
        AppUtils.setToolbarTitle(getString(R.string.edit_profile), getActivity());
        return binding.getRoot();
    }

    /**
     * Does nothing unless the user is logged in and a customer object exists. The fields always
     * show the customer's values; firstName and lastName are used only for storing, and only when
     * profileupdated is true.
     */
    public void fillProfileFields(String firstName, String lastName, boolean profileupdated) {
        Utility utility = Utility.getInstance(activity);
        if(utility.IsUserLoggedIn()) {
            if(SDKUtility.getCustomer()!= null) {
                binding.emailInput.setText(SDKUtility.getCustomer().email);
                binding.firstNameInput.setText(SDKUtility.getCustomer().firstName);
                binding.lastNameInput.setText(SDKUtility.getCustomer().lastName);
                previousFirstName = SDKUtility.getCustomer().firstName;
                previousLastName = SDKUtility.getCustomer().lastName;
                if (profileupdated) {
                    utility.storeUserDetails(SDKUtility.getCustomer().id, null,
                            SDKUtility.getCustomer().email, firstName, lastName, "", SDKUtility.getCustomer());
                }
            }
        }
    }


    public void updateProfile(String email, String first_name, String last_name){
        // Hides the save button so the form cannot be submitted again while the task runs.
        showProgress(false);
        UpdateProfileTask task  = new UpdateProfileTask(-1, null, activity, email, first_name, last_name,"","",
                new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object data) {
                        showMessage(getString(R.string.profile_successfully_updated));
                        showProgress(true);
                        // Tracked before fillProfileFields so previousFirstName and
                        // previousLastName still hold the names from before this update.
                        trackProfileUpdate("profile_updated",
                                getString(R.string.profile_successfully_updated),
                                first_name, last_name);
                        fillProfileFields(first_name, last_name, true);
                        activity.sendBroadcast(new Intent("user_update_broadcast")); // the drawer header shows the new name
                        Intent intent = new Intent();
                        intent.putExtra("success", true);
                        // Tells the caller that the update succeeded, then closes the activity
                        // with a slide animation.
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                        activity.overridePendingTransition
                                (R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                    }

                    @Override
                    public void onTaskFailed(Object data) {


                        // On failure the activity stays open, so the user can edit the fields and
                        // save again.
                        showProgress(true);
                        showMessage(getString(R.string.profile_updated_failed));
                        trackProfileUpdate("profile_updated",
                                getString(R.string.profile_updated_failed),
                                first_name, last_name);
                    }
                });

        task.start();
    }

    /**
     * true means the work is done: the button shows and the progress bar hides. false does the
     * reverse.
     */
    private void showProgress(boolean showprogress){
        if(showprogress){
            binding.saveButton.setVisibility(View.VISIBLE);
            binding.progressBar.setVisibility(View.GONE);
        }else{
            binding.saveButton.setVisibility(View.GONE);
            binding.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the same six values twice: once to trackEvent, as a map keyed by string resources in
     * insertion order, and once to logEvent, as a Bundle with fixed keys. Any exception is passed
     * to ErrorReportTask and not rethrown, so a tracking error never stops the save flow.
     */
    private void trackProfileUpdate(String event_name, String event_message, String first_name, String last_name){
        try{
            LinkedHashMap<String, Object> props = new LinkedHashMap<>();
            props.put(getString(R.string.tag_analytics_macro_source_screen), activity.getString(R.string.tag_source_screen_my_profile));
            props.put(getString(R.string.title_edit_profile), event_message);
            props.put(getString(R.string.first_name), first_name);
            props.put(getString(R.string.last_name), last_name);
            props.put(getString(R.string.previous_first_name), previousFirstName);
            props.put(getString(R.string.previous_last_name), previousLastName);

            AppUtils.trackEvent(event_name, props);

            Bundle param = new Bundle();
            param.putString("source", activity.getString(R.string.tag_source_screen_my_profile));
            param.putString("edit_profile", event_message);
            param.putString("first_name", first_name);
            param.putString("last_name", last_name);
            param.putString("previous_first_name", previousFirstName);
            param.putString("previous_last_name", previousLastName);
            AppUtils.logEvent(event_name, param);
        }catch (Exception e){
            (new ErrorReportTask(activity, e, ErrorConstants.REPORT_TYPE,
                    ErrorConstants.REPORT_SOURCE, getClass().getSimpleName())).execute();
        }
    }
}
