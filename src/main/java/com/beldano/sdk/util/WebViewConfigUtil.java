/*
 * Applies one fixed set of WebSettings to a WebView and installs a plain WebViewClient.
 */
package com.beldano.sdk.util;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Settings the SDK's web pages need: JavaScript, DOM storage, page-width layout, and links opening
 * in the same view.
 */
public class WebViewConfigUtil {

    @SuppressLint("SetJavaScriptEnabled")
    public static void setWebViewConfig(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A WebViewClient with no overrides makes the WebView load clicked links itself instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
    }
}
