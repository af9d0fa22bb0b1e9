package app.launch;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.welbemex.imodo.R;

import java.io.IOException;
import java.nio.charset.Charset;

import app.browser.BaseWebFragment;
import app.browser.KgoFragment;
import app.location4.AppConfig2;
import app.pagerefresh.CacheUtils;
import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTroCreator;
import app.util.UrlUtils;
import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import welbemex.kurogo.activity.ModuleActivity;

/**
 * Loads pages of the module screen. A loaded page travels as a String array:
 * [0] the final URL, [1] the body (null when it was not read), [2] the MIME type, [3] the charset.
 */
public class ContentUtils {
    public static final String TAG = ContentUtils.class.getSimpleName();
    public static volatile boolean returnHome;
    public static volatile boolean loginFinished;
    public static volatile boolean homeLoaded;

    /** Requests the page; PageCallback puts the answer on screen. */
    public static void show(ModuleActivity activity, MutableRenviTro url) {
        if (activity == null || url == null) {
            return;
        }
        CacheUtils.enqueue(url.getExternalUrl(), new PageCallback(activity, url));
    }

    /** The site's home page from the cache, for a start without network. */
    public static void loadHomeFromCache(ModuleActivity activity) {
        MutableRenviTro home = RenviTroCreator.create(AppConfig2.homeUrl);
        if (activity == null || home == null) {
            return;
        }
        CacheUtils.enqueue(CacheUtils.newRequestBuilder(home.getExternalUrl()).cacheControl(CacheControl.FORCE_CACHE).build(),
                new PageCallback(activity, home));
    }

    /** Puts the fragment on screen (back stack entry and tag = the page URL) and shows the page in it. */
    public static void openPage(ModuleActivity activity, MutableRenviTro url, BaseWebFragment fragment, String[] page) {
        if (activity.isFinishing()) {
            return;
        }
        MutableRenviTro home = RenviTroCreator.create(AppConfig2.homeUrl);
        if (fragment instanceof KgoFragment && home != null && TextUtils.equals(home.getExternalUrl(), url.getExternalUrl())) {
            ((KgoFragment) fragment).setHomeUrl(AppConfig2.homeUrl);   // the site's home page: back there leaves the app (UrlNavigator.urlsMatch)
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment, url.getExternalUrl())
                .addToBackStack(url.getExternalUrl())
                .commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        showContent(fragment, page);
        activity.hideBottomLoader();
        activity.updateActionBar(fragment);
    }

    /** Shows a loaded page in the fragment's web view; without a body the URL itself is loaded. */
    public static void showContent(BaseWebFragment fragment, String[] page) {
        if (fragment == null || fragment.webView == null || page == null || TextUtils.isEmpty(page[0])) {
            return;
        }
        if (page[1] == null) {
            fragment.webView.loadUrl(page[0]);
        } else {
            fragment.webView.loadDataWithBaseURL(page[0], page[1], page[2] != null ? page[2] : "text/html", page[3], page[0]);
        }
        if (fragment instanceof KgoFragment) {
            KgoFragment kgoFragment = (KgoFragment) fragment;
            kgoFragment.setCurrentUrl(page[0]);
            kgoFragment.hasLoaded = true;   // its page is on screen: back pops it (UrlNavigator.handleBackPress) instead of reloading it
            kgoFragment.applyPageOptions(kgoFragment.pageOptions);
        }
    }

    /** URL, MIME type and charset of the response; the body is left unread. */
    public static String[] getContentInfo(Response response) {
        if (response == null) {
            return null;
        }
        ResponseBody body = response.body();
        MediaType type = body != null ? body.contentType() : null;
        Charset charset = type != null ? type.charset() : null;
        return new String[]{
                response.request().url().toString(),
                null,
                type != null ? type.type() + "/" + type.subtype() : null,
                charset != null ? charset.name() : "utf-8"};
    }

    /** As getContentInfo, with the body read; null when the body cannot be read. */
    public static String[] parseResponse(Response response) {
        String[] page = getContentInfo(response);
        if (page == null || response.body() == null) {
            return page;
        }
        try {
            page[1] = response.body().string();
        } catch (IOException e) {
            return null;
        }
        return page;
    }

    /** A MIME type that the web view does not show as a page. */
    public static boolean isDownloadMimeType(String mimeType) {
        return mimeType != null && !mimeType.startsWith("text/") && !mimeType.startsWith("image/")
                && !UrlUtils.TEXT_MIME_TYPES.contains(mimeType);
    }
}
