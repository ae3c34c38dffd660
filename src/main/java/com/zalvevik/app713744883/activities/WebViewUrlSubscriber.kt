/*
 * An RxJava observer that loads integration.value as a URL into a WebView once a non-empty string
 * is emitted. The emitted string only gates the load; its content is never used. An error hides
 * both the progress bar and the WebView. Completion and empty emissions change nothing.
 */
package com.zalvevik.app713744883.activities

import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import privaza.android.baselib.model.IntegrationsModel

class WebViewUrlSubscriber(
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
        loadUrl(response)
    }
    private fun loadUrl(response: String?) {
        if (!TextUtils.isEmpty(response)) {
            pb.visibility = View.GONE
            webView.visibility = View.VISIBLE
            // The page comes from integration.value, not from the response that triggered the
            // load.
            webView.loadUrl(integration.value)
        }
    }
}
