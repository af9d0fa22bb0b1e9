/*
 * Fetches a page for a BaseWebFragment in the background, parses it and shows the result. The
 * constructor marks the fragment as loading and takes a snapshot of UrlNavigator.suppressLoader.
 * That flag, whether the origin differs from the target, and whether the origin maps to an
 * external URL together choose the CacheUtils fetch and the Referer. onPostExecute clears the
 * loading flag and shows the content or an error screen, then applies page options and updates the
 * action bar. LoginLoadTask overrides the fetch and reuses the display step.
 */
package app.browser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import okhttp3.Response;

import welbemex.kurogo.activity.ModuleActivity;

import app.error.ErrorDetails;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.launch.ContentUtils;
import app.launch.UrlNavigator;
import app.page.PageOptions;
import app.pagerefresh.CacheUtils;

public class ReloadTask extends AsyncTask<Object, Void, String[]> {

    public static final String TAG = ReloadTask.class.getSimpleName();

    /**
     * Weak, so a pending task does not keep a closed fragment alive; each step re-checks it for
     * null.
     */
    public final WeakReference<BaseWebFragment> fragmentRef;
    public final String url;
    /**
     * Mutable so subclasses can replace it with the resolved URL; onPostExecute uses its final
     * value to look up page options.
     */
    public String currentUrl;

    public boolean resetPending;
    /**
     * False unless the caller sets it before execute(); when true, the duplicate-load check is
     * bypassed.
     */
    public boolean forceLoad;

    public ReloadTask(BaseWebFragment parent, String originUrl, String targetUrl) {
        fragmentRef = new WeakReference<>(parent);
        this.url = originUrl; // url that initiated load
        this.currentUrl = targetUrl; // load or reload url

        // Marked as loading at construction; only onPostExecute sets it back to false.
        parent.isLoaded = true;
        // When set, the next load skips the duplicate check and uses fresh fetches; doInBackground
        // clears the global flag once used.
        resetPending = UrlNavigator.suppressLoader;
    }

    @Override
    public String[] doInBackground(Object... params) {
        BaseWebFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.getActivity() == null) {
            cancel(true);
            return null;
        }

        FragmentActivity activity = fragment.getActivity();
        Context ctx = fragment.getContext();

        Response response;

        if (resetPending) {
            // currentUrl must be non-null here, because equals is called on it. A null or
            // identical origin sends no Referer.
            if (url != null && !currentUrl.equals(url)) {
                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                    throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                }
                RenviTroImpl rureCentral = url == null ? null
                        : new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
                // The origin's external URL is preferred as the Referer; otherwise the raw origin
                // is sent.
                if (rureCentral != null && rureCentral.getExternalUrl() != null) {
                    response = CacheUtils.fetchWithRefererFresh(ctx, CacheUtils.addHeader(currentUrl, "Referer", rureCentral.getExternalUrl()));
                } else {
                    response = CacheUtils.fetchWithRefererFresh(ctx, CacheUtils.addHeader(currentUrl, "Referer", url));
                }
            } else {
                response = CacheUtils.fetchFresh(ctx, currentUrl);
            }
            // Cleared so later tasks go back to the normal path.
            UrlNavigator.suppressLoader = false;
        } else {
            // check for dup request
            if (activity instanceof ModuleActivity && ((ModuleActivity) activity).isLoadingNow() && !forceLoad) {
                // Another load already running in a ModuleActivity cancels this one unless
                // forceLoad is set.
                cancel(true);
                return null;
            }

            if (url != null && !currentUrl.equals(url)) {
                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                    throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                }
                RenviTroImpl centralRenviTro = url == null ? null
                        : new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
                // Without a reset pending, an origin with an external URL uses the cached Referer
                // fetch. An origin without one uses the fresh Referer fetch.
                if (centralRenviTro != null) {
                    String fragment1 = centralRenviTro.getExternalUrl();
                    if (fragment1 != null) {
                        response = CacheUtils.fetchWithReferer(ctx, CacheUtils.addHeader(currentUrl, "Referer", fragment1));
                    } else {
                        response = CacheUtils.fetchWithRefererFresh(ctx, CacheUtils.addHeader(currentUrl, "Referer", url));
                    }
                } else {
                    response = CacheUtils.fetchWithReferer(ctx, CacheUtils.addHeader(currentUrl, "Referer", url));
                }
            } else {
                // regular load
                response = CacheUtils.fetch(ctx, currentUrl);
            }
        }
        // Only 2xx responses are parsed; everything else goes through the redirect handling below.
        if (response != null && response.isSuccessful()) {
            String[] result = ContentUtils.parseResponse(response);
            response.close(); // free this connection
            return result;
        }

        Log.w(TAG, "unsuccessful reload task " + (response == null ? "null response" : response.code()));
        if (response != null) {
            response.close(); // free this connection; code and headers stay readable
        }

        // For a redirect, the Location target is mapped. If it has an external URL and the
        // ModuleActivity handles it, the task is cancelled. AsyncTask then calls onCancelled
        // instead of onPostExecute, so no error screen appears.
        if (response != null && response.isRedirect()) {
            String redirectUrl = response.header("Location");
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
            }
            RenviTroImpl mapped = redirectUrl == null ? null
                    : new RenviTroImpl(redirectUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
            boolean treatAsDeepLink = mapped != null && mapped.getExternalUrl() != null;
            if (treatAsDeepLink) {
                // a handled redirect replaces this task
                if (activity instanceof ModuleActivity) {
                    boolean handledOut = UrlNavigator.handleUrl((ModuleActivity) activity, mapped);
                    if (handledOut) {
                        cancel(true);
                        return null;
                    }
                }
            }
        }

        // Any other failure returns null, which onPostExecute turns into the error screen.
        return null;
    }

    @Override
    public void onPostExecute(String[] result) {
        super.onPostExecute(result);

        boolean isValidParent = false;
        AppCompatActivity parentActivity = null;
        BaseWebFragment f = fragmentRef.get();

        if (f != null && f.getActivity() instanceof AppCompatActivity) {

            f.isLoaded = false;

            parentActivity = (AppCompatActivity) f.getActivity();
            isValidParent = true;
        }
        // A missing or finishing activity means there is nowhere to show content, so nothing is
        // shown.
        final boolean loadActivityHasFinished = parentActivity == null || parentActivity.isFinishing();

        if (!isValidParent || loadActivityHasFinished || isCancelled()) {
            Log.w(TAG, "reload task has no context");
            return;
        }

        // A null result means the fetch failed; the activity's error view is shown.
        if (result == null) {
            ErrorDetails.showError(parentActivity);
        } else {
            ContentUtils.showContent(f, result);

            if (f.swipeRefresh != null) {
                if (f.swipeRefresh.isRefreshing()) {
                    f.swipeRefresh.setRefreshing(false);
                }

                // Page options are looked up inside the swipeRefresh check, so they apply only to
                // fragments that have a refresh view.
                if (f instanceof KgoFragment) {
                    PageOptions options = PageOptions.forUrl(currentUrl);
                    if (options != null) {
                        ((KgoFragment) f).applyPageOptions(options);
                    }
                }
            }
            if (parentActivity instanceof ModuleActivity) {
                ((ModuleActivity) parentActivity).updateActionBar(f);
            }
        }

        // The bottom loader is hidden after content and after errors alike.
        if (parentActivity instanceof ModuleActivity) {
            ((ModuleActivity) parentActivity).hideBottomLoader();
        }
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets a checked exception leave without a throws clause.
        throw (T) thrown;
    }
}
