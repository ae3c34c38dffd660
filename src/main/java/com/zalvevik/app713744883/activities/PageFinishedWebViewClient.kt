package com.zalvevik.app713744883.activities

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A WebViewClient whose page-finished hook is empty, so every other callback keeps its default
 * behaviour.
 */
class PageFinishedWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
    }
}
