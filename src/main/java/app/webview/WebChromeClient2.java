/*
 * Sends a page's file-input request to a system chooser started for result from the module
 * activity. The page's callback waits in WebViewHelper until that result comes back.
 */
package app.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import welbemex.kurogo.activity.ModuleActivity;

/**
 * Chrome client of the module screen's pages: a page's file input opens the system chooser
 * (request 512, answered in ModuleActivity.onActivityResult through WebViewHelper).
 */
public class WebChromeClient2 extends WebChromeClient {
    public final WeakReference<ModuleActivity> activityRef;

    public WebChromeClient2(ModuleActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        ModuleActivity activity = activityRef.get();
        // Returning false tells the WebView that no chooser was shown.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // Only one chooser can be pending. An earlier callback that is still waiting is answered
        // with null, so its page is released before the new callback replaces it.
        if (WebViewHelper.filePathCallback != null) {
            WebViewHelper.filePathCallback.onReceiveValue(null);
        }
        WebViewHelper.filePathCallback = filePathCallback;
        Intent intent = params.createIntent();
        activity.startActivityForResult(Intent.createChooser(intent, params.getTitle()), 512);
        return true;
    }
}
