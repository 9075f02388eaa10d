/*
 * Enforces TakeoverGuard inside the takeover WebView in two places. A navigation is cancelled when
 * allowed rejects its url. Any request whose url fails hostOk gets an empty 403 response instead
 * of loading.
 */
package `fun`.harshit.keelflow.ui

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import `fun`.harshit.keelflow.engine.TakeoverGuard
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection

class TakeoverWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean = !TakeoverGuard.allowed(request.url.toString())

    @Suppress("DEPRECATION")
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        // Returning null lets the WebView fetch the resource normally.
        if (TakeoverGuard.hostOk(request.url.toString())) return null
        return WebResourceResponse(
            "text/plain",
            "utf-8",
            HttpURLConnection.HTTP_FORBIDDEN,
            "Blocked",
            emptyMap(),
            ByteArrayInputStream(ByteArray(0)),
        )
    }
}
