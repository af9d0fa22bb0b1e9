/*
 * WebView that works with an enclosing SwipeRefreshLayout so that pull-to-refresh engages only
 * after the page has been over-scrolled vertically. The layout's tag, a Boolean, says whether
 * pull-to-refresh is allowed at all. An over-scroll clamped on Y enables the layout, and lifting
 * the finger disables it again. The layout is held weakly, and each hook falls back to plain
 * WebView behaviour when it is unset or collected.
 */
package welbemex.kurogo.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.webview.CustomQueryInterface;

import java.lang.ref.WeakReference;

public class KgouiWebView extends WebView {
    public static final String TAG = KgouiWebView.class.getSimpleName();
    /**
     * Holds the client passed to setWebViewClient so getWebViewClient can return it.
     */
    public WebViewClient webViewClient;
    /**
     * A weak reference, so this view does not keep the refresh layout alive.
     */
    public WeakReference<SwipeRefreshLayout> parentLayoutRef;
    public CustomQueryInterface gestureHelper;

    public KgouiWebView(Context context) {
        super(context);

        setFocusable(true);
        AccessibilityDelegate delegate = new AccessibilityDelegate();
        setAccessibilityDelegate(delegate);
    }

    public KgouiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(true);
        AccessibilityDelegate delegate = new AccessibilityDelegate();
        setAccessibilityDelegate(delegate);
    }

    @Override
    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (parentLayoutRef == null) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            return;
        }

        SwipeRefreshLayout pullLayout = parentLayoutRef.get();
        if (pullLayout == null) {
            Log.w(TAG, "pull layout reference is null");
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            return;
        }

        // A missing tag counts as disabled; a tag that is not a Boolean throws ClassCastException.
        Object enabledPullToRefreshBoxed = pullLayout.getTag();
        boolean enabledPullToRefresh = enabledPullToRefreshBoxed != null
                                       ? (boolean) enabledPullToRefreshBoxed
                                       : false;

        if (parentLayoutRef != null) {
            // clampedY means the scroll hit a vertical bound, so the swipe layout may now take
            // over the pull.
            if (enabledPullToRefresh && clampedY) {
                pullLayout.setEnabled(true);
            }
        }

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (parentLayoutRef == null)
            return super.onTouchEvent(ev);

        SwipeRefreshLayout pullLayout = parentLayoutRef.get();
        if (pullLayout == null) {
            Log.w(TAG, "pull layout reference is null");
            return super.onTouchEvent(ev);
        }

        int action = ev.getActionMasked();
        Object enabledPullToRefreshBoxed = pullLayout.getTag();
        boolean enabledPullToRefresh = enabledPullToRefreshBoxed != null
                                       ? (boolean) enabledPullToRefreshBoxed
                                       : false;

        if (parentLayoutRef != null) {
            if (enabledPullToRefresh) {
                // On ACTION_UP the layout is disabled again, so each new gesture has to
                // over-scroll before it can trigger a refresh.
                if (action == MotionEvent.ACTION_UP) {
                    pullLayout.setEnabled(false);
                }
            }
        }

        return super.onTouchEvent(ev);
    }

    public void setParentSwipeRefreshLayout(SwipeRefreshLayout layout) {
        this.parentLayoutRef = new WeakReference<>(layout);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        this.webViewClient = client;
    }
}
