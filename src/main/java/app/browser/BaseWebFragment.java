/*
 * Base for fragments that show a WebView: it ties the WebView to the fragment lifecycle, paints
 * the action bar from the site theme and wires an offline bottom bar. Subclasses supply the
 * layout, the view-model key and the intent handling, and must assign webView (and bottomBar, if
 * they have one) before onViewCreated reaches this class, since that method uses webView with no
 * null check. onPause and onResume pause and resume the WebView and fire pagehide and pageshow
 * window events into the page through dispatchWebEvent. The bottom bar is published to
 * KurogoApplication.instance while the view lives and taken back in onDestroyView.
 */
package app.browser;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbemex.imodo.R;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import androidx.lifecycle.ViewModelProvider;

import app.location4.AppConfig2;
import app.location4.SiteTheme;
import app.renvitro.MutableRenviTro;
import app.util.BitmapHolder;
import app.webview.InterceptHeaders;
import app.webview.WebChromeClient2;

import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.network.NetworkMonitor;
import welbemex.kurogo.views.BottomBarLoader;

public abstract class BaseWebFragment extends Fragment {
    public static final String TAG = BaseWebFragment.class.getSimpleName();
    /**
     * Set by subclasses; the lifecycle methods here check it for null, except onViewCreated and
     * the refresh button's click handler.
     */
    public WebView webView;
    public WebChromeClient2 chromeClient;
    public boolean isLoaded = false;
    /**
     * Optional; when set, onViewCreated registers it as the application-wide bottomBarLoader and
     * onDestroyView unregisters it.
     */
    public BottomBarLoader bottomBar;
    public String lastUrl = null;
    public NetworkMonitor networkMonitor;
    /**
     * Length in milliseconds of the refresh button's spin, read in onViewCreated from the
     * platform's short animation time.
     */
    public int animDuration;
    public abstract void onIntentLoaded(@Nullable MutableRenviTro renviTro);
    public abstract String getViewModelKey();
    public abstract int getLayoutResId();
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Sends a plain DOM event with the given name to the page's window object; it does nothing
     * when the fragment isn't visible or has no WebView.
     */
    public void dispatchWebEvent(final String eventName) {
        if (isVisible() && webView != null) {
            // The event is created with bubbles and cancelable both false, so for "pageshow" the
            // script runs evt.initEvent('pageshow', false, false) and then
            // window.dispatchEvent(evt); no result callback is passed.
            final String jsEventDispatcher =
                    "var evt = document.createEvent('Event');\n"
                            + "evt.initEvent('"+eventName+"', false, false);\n"
                            + "window.dispatchEvent(evt);";
            webView.evaluateJavascript(jsEventDispatcher, null);
        }
    }

    /**
     * Sets the host's action bar background from the site theme; it returns with nothing changed
     * when the host isn't a ModuleActivity, has no support action bar, or the theme is null.
     */
    public final void applyHeaderBackground(Bitmap bitmapBackground, SiteTheme currentSiteTheme) {
        FragmentActivity hostActivity = getActivity();
        ModuleActivity activity = hostActivity instanceof ModuleActivity ? (ModuleActivity) hostActivity : null;
        if (activity == null) {
            return;
        }
        ActionBar ab = activity.getSupportActionBar();
        if (ab == null) {
            return;
        }
        if (currentSiteTheme == null) {
            return;
        }
        // With a bitmap, a rectangle in navbarBackgroundColor sits under the bitmap, which is
        // centred at its own size, so any part of the bar the bitmap doesn't cover shows the theme
        // colour; without a bitmap the bar is just that colour.
        if (bitmapBackground != null) {
            BitmapDrawable backgoundBitmap = new BitmapDrawable(getResources(), bitmapBackground);
            backgoundBitmap.setGravity(Gravity.CENTER);
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
            shapeDrawable.getPaint().setColor(currentSiteTheme.navbarBackgroundColor);
            LayerDrawable drawable = new LayerDrawable(new Drawable[]{shapeDrawable, backgoundBitmap});
            ab.setBackgroundDrawable(drawable);
        } else {
            int color = currentSiteTheme.navbarBackgroundColor;
            ab.setBackgroundDrawable(new ColorDrawable(color));
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object, with its fields, is kept while the activity is recreated for a
        // configuration change, so onCreate and onDestroy don't run for that change.
        setRetainInstance(true);
        networkMonitor = KurogoApplication.instance.networkMonitor;
    }

    @SuppressWarnings("argument.type.incompatible")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // No view is created when the fragment is detached or there is no container to inflate
        // into; returning null leaves the fragment without a view.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (inflater == null || container == null) {
            return null;
        }
        String key = getViewModelKey();
        // A TabViewModel is stored under getViewModelKey() in the activity's store, so fragments
        // with the same key share one instance.
        TabViewModel viewModelInstance = new ViewModelProvider(activity).get(key, TabViewModel.class);
        View v = welbemex.kurogo.R.style.inflateBinding(getLayoutResId(), container, viewModelInstance);

        // The three BitmapHolder observers are bound to the view's lifecycle, so they stop
        // receiving updates once the view is destroyed and are added again on the next
        // onCreateView.
        BitmapHolder.INSTANCE.getBitmapResult().observe(getViewLifecycleOwner(), new BitmapUpdateObserver(this));
        BitmapHolder.INSTANCE.getBitmapRequest().observe(getViewLifecycleOwner(), new ThemeChangeObserver(this));
        BitmapHolder.INSTANCE.getLoadingResult().observe(getViewLifecycleOwner(), new ActionBarVisibilityObserver(this));
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading is stopped when the fragment itself is destroyed, separately from the WebView's
        // destroy in onDestroyView.
        if (webView != null) {
            webView.stopLoading();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The global slot is cleared only while it still holds this fragment's bar, so a bar
        // registered later by another fragment stays in place.
        if (bottomBar != null && KurogoApplication.instance.bottomBarLoader == bottomBar) {
            KurogoApplication.instance.bottomBarLoader = null;
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            // WebView's pauseTimers acts on the whole process, pausing JavaScript timers of every
            // WebView; onResume resumes them again.
            webView.pauseTimers();
            dispatchWebEvent("pagehide");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
            if (isVisible()) {
                dispatchWebEvent("pageshow");
                // Only the KgoFragment subclass gets the intercept-header script evaluated again
                // on each visible resume.
                if (this instanceof KgoFragment) {
                    webView.evaluateJavascript(InterceptHeaders.getInterceptHeader(), null);
                }
            }
        }

        // Whatever the WebView state, a ModuleActivity host has its module loading indicator
        // hidden once this fragment resumes.
        FragmentActivity activity = getActivity();
        if (activity instanceof ModuleActivity) {
            ((ModuleActivity) activity).findViewById(R.id.module_loading_indicator).setVisibility(View.GONE);
        }
    }


    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {

        // A null view returns before super.onViewCreated runs, so none of the setup below happens.
        if (view == null) {
            return;
        }
        super.onViewCreated(view, savedInstanceState);

        // The host is cast to ModuleActivity without a check, so the host must be a
        // ModuleActivity.
        chromeClient = new WebChromeClient2((ModuleActivity) getActivity());
        webView.setWebChromeClient(chromeClient);
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // With no site theme the WebView keeps its default background.
        SiteTheme currentSite = AppConfig2.getSiteTheme();
        if (currentSite != null) {
            webView.setBackgroundColor(currentSite.bodyBackgroundColor);
        }

        if (getActivity() != null) {
            ((ModuleActivity) getActivity()).getToolbar().setTag(R.string.refresh, null);
        }

        // The bar starts hidden, in Offline indicator mode.
        if (bottomBar != null) {
            KurogoApplication.instance.bottomBarLoader = bottomBar;
            bottomBar.setVisibility(View.GONE);
            bottomBar.setIndicatorMode(BottomBarLoader.IndicatorMode.Offline);
            bottomBar.setRefreshButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connected: the page reloads. Offline: the refresh button spins once, 0 to
                    // 360 degrees over animDuration, as feedback without any reload.
                    if (networkMonitor.isNetworkConnected()) {
                        webView.reload();
                    } else {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(
                                bottomBar.findViewById(R.id.bottomBarRefreshButton),
                                "rotation", 0f, 360f);
                        anim.setDuration(animDuration);
                        anim.start();
                    }
                }
            });
        }
    }
}
