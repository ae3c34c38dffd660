/*
 * Shows a web page inside a bottom sheet dialog. onCreateView reads the "url" argument into the
 * url field and inflates the sheet layout. onViewCreated finds the WebView, attaches a default
 * WebViewClient and loads that url. onActivityCreated then sizes the dialog window. The url field
 * is what carries the value from the first callback to the second, so the arguments must be set
 * before the fragment is shown.
 */
package com.zalvevik.app713744883.fragments.sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvevik.app713744883.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class WebPageFragment extends BottomSheetDialogFragment {
    private WebView webView;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Without a "url" argument the field stays null, and that null is what gets passed on to
        // loadUrl.
        if (args != null && args.containsKey("url")) {
            url = args.getString("url");
        }
        return inflater.inflate(R.layout.bottomsheet_webview, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.webViewStock);

        final WebViewClient webViewClient = new WebViewClient();
        // With a WebViewClient set, links the page opens load inside this WebView rather than
        // being handed to another app.
        webView.setWebViewClient(webViewClient);

        webView.loadUrl(url);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Width fills the screen and height follows the content, but only when the dialog and its window
        // are non-null.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
