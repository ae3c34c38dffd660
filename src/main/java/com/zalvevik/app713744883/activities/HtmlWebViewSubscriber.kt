/*
 * An RxJava observer that renders an HTML string into a WebView for an integration. Each non-empty
 * emission hides the progress bar, shows the WebView and loads the HTML. An empty emission changes
 * nothing, so the progress bar stays visible. An error hides both views, and completion does
 * nothing.
 */
package com.zalvevik.app713744883.activities

import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.utils.Logger

class HtmlWebViewSubscriber(
    private val pb: ProgressBar,
    private val webView: WebView,
    private val integration: IntegrationsModel
) : io.reactivex.observers.DisposableObserver<String>() {

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
        pb.visibility = View.GONE
        webView.visibility = View.GONE
    }

    override fun onNext(response: String) {
        loadHtml(response)
    }
    private fun loadHtml(response: String?) {
        // The full response is logged, under the activity's tag, before it is checked for
        // emptiness.
        Logger.log("SinglePageCheckoutActivity", "addWebView response >> $response")
        if (!TextUtils.isEmpty(response)) {
            pb.visibility = View.GONE
            webView.visibility = View.VISIBLE
            // integration.value is the base URL, so relative links in the HTML resolve against it.
            // The charset is given in the MIME type, which is why the encoding and history URL
            // arguments are null.
            webView.loadDataWithBaseURL(
                integration.value,
                response!!,
                "text/html; charset=UTF-8",
                null,
                null
            )
        }
    }
}
