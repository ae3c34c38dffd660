/*
 * Takes a barcode typed by hand and either returns it to the activity that asked for it or opens
 * the search screen with it. onCreate builds one scrolling column (a prompt, a text field and a
 * Search button) through ScreenUi. The button runs submit, which reads and checks the field,
 * chooses the route by whether the activity has a caller, and then finishes. The Up button
 * finishes with RESULT_CANCELED instead.
 */
package com.zalvevik.app713744883.vision.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.activities.BaseActivity;
import com.zalvevik.app713744883.fragments.ScreenUi;

import org.json.JSONObject;

/**
 * Barcode search. There is no camera scanner here: the code is typed in. Callers pass
 * "AutoFocus" and "UseFlash" for the camera, unused. Started for a result, the code goes back
 * under BarcodeObject (and "barcode"); started plainly, as the home and search screens do,
 * it opens the search container with the code as the search key.
 */
public class BarcodeCaptureActivity extends BaseActivity {

    /**
     * Key of the code in the result Intent; the same code is also put under "barcode", so a caller
     * may read either key.
     */
    public static final String BarcodeObject = "Barcode";

    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Scan barcode");
        }
        LinearLayout column = ScreenUi.column(this);
        column.addView(ScreenUi.text(this, "Enter the code printed under the barcode.", 15, false));
        codeEdit = ScreenUi.edit(this, "Barcode", InputType.TYPE_CLASS_TEXT);
        column.addView(codeEdit);
        column.addView(ScreenUi.button(this, "Search", v -> submit()));
        setContentView(ScreenUi.scroll(this, column));
    }

    /**
     * The text is trimmed, so input of only spaces counts as empty; an empty code shows an error
     * on the field and leaves the screen open without finishing.
     */
    private void submit() {
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            codeEdit.setError("Please enter a code");
            return;
        }
        // getCallingActivity is non-null only when this screen was started with
        // startActivityForResult, so that case gets the code back as a result and a plain start
        // opens search.
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra(BarcodeObject, code);
            data.putExtra("barcode", code);
            setResult(RESULT_OK, data);
        } else {
            // JSONObject.put can throw JSONException; on any exception a message is shown, no
            // search opens, and the activity still finishes below.
            try {
                JSONObject feature = new JSONObject();
                feature.put("container_id", "CONTAINER_SEARCH");
                feature.put("feature_name", getString(R.string.search));
                feature.put("is_deeplink", true);
                feature.put("search_key", code);
                Intent intent = new Intent();
                // The container is named by a class-name string, so renaming that class is not
                // caught at compile time.
                intent.setClassName(this, "com.zalvevik.app713744883.activities.MainActivityContainer");
                intent.putExtra("feature_details", feature.toString());
                startActivity(intent);
            } catch (Exception e) {
                showMessage(e.getMessage());
            }
        }
        // Reached on both routes after a non-empty code, so this screen never stays on the back
        // stack once a search or result has been produced.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up ends with RESULT_CANCELED and no data, so a caller waiting for a result receives no
        // code.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
