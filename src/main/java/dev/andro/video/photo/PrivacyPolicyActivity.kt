/*
 * Shows the privacy policy page from RPHelper.privacy_policy_url in a WebView with zoom and
 * overview scaling. The nested WebViewClient keeps every link inside the same WebView and wraps
 * each page load in a loading dialog. onPageStarted builds and shows a new dialog, and
 * onPageFinished dismisses the one last stored in loading_dialog. Pressing back finishes the
 * activity.
 */
package dev.andro.video.photo

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

class PrivacyPolicyActivity : Activity() {
    lateinit var webView: WebView
    private var loading_dialog: Dialog? = null
    private var loading_dialog_message: TextView? = null
    internal var dialog_message = "Fetching Privacy & Policy"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because the platform rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_privacy_policy)

        webView = findViewById(R.id.webView)
        // The client is set before loadUrl so that the first page load also triggers the dialog
        // callbacks.
        webView.webViewClient = MyWebViewClient()
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.setSupportZoom(true)
        /* below line is to enable zoom controls of web view. */
        webView.settings.builtInZoomControls = true
        webView.loadUrl(RPHelper.privacy_policy_url)

    }

    private fun ShowLoadingDialog(message: String) {
        LoadingDialog(message)
    }

    fun LoadingDialog(message: String) {
        // Each call dismisses the earlier dialog before building a fresh one, so only the latest
        // is shown and DismissLoadingDialog reaches it.
        loading_dialog?.dismiss()
        loading_dialog = Dialog(this, R.style.TransparentBackground)
        loading_dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loading_dialog!!.setContentView(R.layout.dialog_loading)
        loading_dialog_message = loading_dialog!!.findViewById(R.id.dialog_loading_txt_message)
        val typeface = Typeface.createFromAsset(assets, RPHelper.roboto_font_path)
        loading_dialog_message!!.setTypeface(typeface)
        loading_dialog_message!!.text = message
        loading_dialog!!.show()
    }

    private fun DismissLoadingDialog() {
        loading_dialog?.dismiss()
    }

    private inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            // The page is loaded here and true is returned, so navigation stays in this WebView
            // and is not handed to another app.
            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            ShowLoadingDialog(dialog_message)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            DismissLoadingDialog()
        }
    }

    /**
     * Back does not step through the WebView history; it closes the screen at once.
     */
    override fun onBackPressed() {
        BackScreen()
    }

    internal fun BackScreen() {
        finish()

    }
}
