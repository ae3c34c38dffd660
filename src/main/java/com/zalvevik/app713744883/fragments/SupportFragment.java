/*
 * Builds a WebView from the fragment's "feature_details" argument. The nested "elements_json"
 * object decides whether a remote page is loaded or an inline HTML document is composed, and a
 * placeholder is shown when that object can't be read.
 */
package com.zalvevik.app713744883.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Container "3": an information page of the more page. Its "feature_details" argument carries
 * the page entry under "elements_json"; the page's "url" is loaded in a WebView, or else its
 * HTML body ("body_html", "body", "content" or "description").
 */
public class SupportFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        JSONObject page = null;
        try {
            // A missing argument bundle, an absent key or malformed JSON (caught below) all leave
            // page null, so the placeholder branch runs.
            String details = getArguments() == null ? null : getArguments().getString("feature_details");
            if (!TextUtils.isEmpty(details)) {
                page = new JSONObject(details).optJSONObject("elements_json");
            }
        } catch (Exception ignored) {
        }
        if (page == null) {
            webView.loadDataWithBaseURL(null, "<p>No content.</p>", "text/html", "utf-8", null);
            return webView;
        }
        String url = page.optString("url", "");
        // optString returns the text "null" for a JSON null value, so that string counts as no
        // url.
        if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
            webView.loadUrl(url);
        } else {
            String body = "";
            // The keys are tried in this order and the first non-empty one wins, e.g. an empty
            // "body_html" with a filled "content" uses "content"; if none is filled, only the
            // title is shown.
            for (String key : new String[]{"body_html", "body", "content", "description"}) {
                if (!TextUtils.isEmpty(page.optString(key, ""))) {
                    body = page.optString(key);
                    break;
                }
            }
            String title = page.optString("title", "");
            // Only the title is HTML-escaped; the body is inserted as markup exactly as stored.
            webView.loadDataWithBaseURL(null, "<html><body><h2>" + TextUtils.htmlEncode(title) + "</h2>" + body + "</body></html>",
                    "text/html", "utf-8", null);
        }
        return webView;
    }
}
