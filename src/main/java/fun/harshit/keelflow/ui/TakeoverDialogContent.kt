/*
 * Shows a full-screen takeover view: a release button above a WebView that loads the given url
 * only if TakeoverGuard.allowed accepts it. The dialog window resizes for the soft keyboard so
 * page inputs stay visible. The AndroidView factory builds the WebView once. Scripts and DOM
 * storage are on, while file, content, form, password and window features are off.
 * TakeoverWebViewClient filters later navigations and requests. When the view leaves composition,
 * it is stopped, blanked, cache-cleared and destroyed.
 */
package `fun`.harshit.keelflow.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.DialogWindowProvider
import app.ui.ActionButton
import app.ui.ButtonStyle
import app.ui.Spacing
import `fun`.harshit.keelflow.engine.TakeoverGuard

@Composable
internal fun TakeoverDialogContent(
    url: String,
    releasing: Boolean,
    onRelease: () -> Unit,
) {
    // This runs on every recomposition, and the safe cast yields null outside a dialog window, so
    // nothing is set there.
    val view = LocalView.current
    (view.parent as? DialogWindowProvider)?.window?.setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
    )
    Column(modifier = Modifier.fillMaxSize()) {
        ActionButton(
            "Release control",
            onRelease,
            modifier = Modifier.fillMaxWidth().padding(Spacing.small),
            style = ButtonStyle.Danger,
            enabled = !releasing,
        )
        // The factory runs only once, so a later change to url does not reload the page.
        AndroidView(
            factory = { context -> createWebView(context, url) },
            modifier = Modifier.weight(1f).fillMaxWidth(),
            onRelease = { disposeWebView(it) },
        )
    }
}

@SuppressLint("SetJavaScriptEnabled")
private fun createWebView(
    context: Context,
    url: String,
): WebView =
    WebView(context).apply {
        layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
        configureSettings()

        CookieManager.getInstance().setAcceptThirdPartyCookies(this, false)
        isFocusable = true
        isFocusableInTouchMode = true

        webViewClient = TakeoverWebViewClient()
        // A rejected url leaves the view blank, but the view still takes focus.
        if (TakeoverGuard.allowed(url)) loadUrl(url)
        requestFocus()
    }

private fun WebView.configureSettings() {
    settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        allowFileAccess = false
        allowContentAccess = false
        allowFileAccessFromFileURLs = false
        allowUniversalAccessFromFileURLs = false
        savePassword = false
        saveFormData = false
        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        setSupportMultipleWindows(false)
        javaScriptCanOpenWindowsAutomatically = false
        setGeolocationEnabled(false)
        cacheMode = WebSettings.LOAD_NO_CACHE
        builtInZoomControls = false
    }
}

private fun disposeWebView(view: WebView) {
    view.stopLoading()
    // Loading about:blank before destroy drops the current page, and clearCache(true) also deletes
    // the on-disk cache files.
    view.loadUrl("about:blank")
    view.clearCache(true)
    view.destroy()
}
