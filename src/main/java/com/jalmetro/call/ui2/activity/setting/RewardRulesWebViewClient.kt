/*
 * Loads every tapped link in the same WebView and always returns true, so no other app handles it.
 * A null request is dropped without loading anything.
 */
package com.jalmetro.call.ui2.activity.setting

import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

// Keeps link navigation inside the WebView
class RewardRulesWebViewClient : WebViewClient(){
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (request == null) {
            return true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view?.loadUrl(request.url.toString())
        }
        return true
    }
}
