/*
 * OkHttp callback for page loads that turns a response into the next UI step. When the final
 * response URL differs from the requested one, as after followed redirects, onResponse first
 * rebases the request on that URL and carries over the original parameters. handleResponse then
 * decides: creation and redirect statuses only hide the loader, and external MIME types go to
 * UrlNavigator. Showable content opens through OpenLinkTask, and anything else either goes back or
 * shows an error toast. The activity is held weakly and checked before any UI work.
 */
package app.launch;

import android.text.TextUtils;
import android.util.Log;

import app.error.ErrorDetails;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;
import app.page.PageOptions;

import com.welbemex.imodo.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.api.OKGoInterceptor;
import welbemex.kurogo.application.KurogoApplication;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

public class PageCallback implements Callback {
    public static final String TAG = "q";
    /**
     * Held weakly, so a pending call does not keep the activity reachable; getActivity turns a
     * cleared, finishing or destroyed activity into null.
     */
    public final WeakReference<ModuleActivity> activityRef;
    /**
     * Replaced in onResponse when the final URL differs from the requested one.
     */
    public MutableRenviTro request;

    public PageCallback(ModuleActivity moduleActivity, MutableRenviTro mutableRenviTro) {
        this.activityRef = new WeakReference<>(moduleActivity);
        this.request = mutableRenviTro;
    }

    public static void logCallbackFailure(IOException iOException, ModuleActivity moduleActivity) {
        // A missing or finishing activity gets no error UI; only the log records it.
        if (moduleActivity == null || moduleActivity.isFinishing()) {
            Log.e(TAG, "Fragment Manager activity is null");
            return;
        }
        String str = TAG;
        Log.e(str, new StringBuilder("callback failure ").append((iOException == null || TextUtils.isEmpty(iOException.getMessage())) ? "Callback Error, fragment manager" : iOException.getMessage()).toString());
        // Authentication failures are only logged; every other failure shows the error screen
        // through ErrorDetails.
        if (!(iOException instanceof OKGoInterceptor.HttpAuthException)) {
            ErrorDetails.showError(moduleActivity);
        } else {
            Log.w(str, "auth exception error message: " + iOException.getMessage());
        }
    }

    public static void showError(ModuleActivity moduleActivity, String str) {
        // The message is the generic description, plus a new line and the detail when one is
        // given; an empty detail gives the generic text alone.
        String string = new StringBuilder().append(moduleActivity.getString(R.string.generic_error_description))
                .append(TextUtils.isEmpty(str) ? "" : "\n" + str).toString();
        moduleActivity.runOnUiThread(new ShowErrorTask(moduleActivity, string));
    }

    public static void handleResponse(ModuleActivity moduleActivity, Response response, MutableRenviTro mutableRenviTro) {
        // Closing the response here releases its body even though the result is dropped.
        if (moduleActivity == null || moduleActivity.isFinishing()) {
            if (response != null) {
                response.close();
            }
            return;
        }
        // A gateway timeout shows the generic error without any further status or MIME checks.
        boolean isGatewayTimeout = OKGoInterceptor.isGatewayTimeout(response);
        String str2 = "";
        if (isGatewayTimeout) {
            showError(moduleActivity, "");
            return;
        }
        int i = response.code();
        String str = response.request().url().toString();
        String header = response.header("Location", null);
        // In the parsed parts, index 2 is read as the MIME type, and index 1 must be non-empty for
        // a download type to open. A null result leaves the MIME type empty.
        String[] parseHeaderParts = ContentUtils.parseResponse(response);
        if (parseHeaderParts != null) {
            str2 = parseHeaderParts[2];
        }
        int i4 = response.code();
        // A 201, or any 3xx with a non-empty Location, only hides the loader. Example: a 302 with
        // Location set stops here, while a 302 without Location falls through to the MIME checks.
        if (i4 == 201 || (i4 >= 300 && i4 < 400 && header != null && !header.isEmpty())) {
            mutableRenviTro.getExternalUrl();
            moduleActivity.setLoaderVisible(false);
        } else if (UrlNavigator.isExternalMime(str2)) {
            UrlNavigator.handleMimeType(moduleActivity, mutableRenviTro, str2);
        } else {
            boolean canOpen;
            if (parseHeaderParts != null) {
                boolean downloadType = ContentUtils.isDownloadMimeType(parseHeaderParts[2]);
                boolean hasName = parseHeaderParts[1] != null && !parseHeaderParts[1].isEmpty();
                // Content opens unless it is a download type with nothing at index 1; null parts
                // never open.
                canOpen = !(downloadType && !hasName);
            } else {
                canOpen = false;
            }
            if (canOpen) {
                // keyguardChecked is cleared whenever a page opens, so a later response that
                // cannot be shown gives an error instead of going back.
                UrlNavigator.keyguardChecked = false;
                Headers headers = response.headers();
                if (parseHeaderParts != null) {
                    PageOptions pageOptions = PageOptions.fromHeaders(headers.toMultimap());
                    moduleActivity.runOnUiThread(new OpenLinkTask(moduleActivity, pageOptions, headers, mutableRenviTro, parseHeaderParts));
                }
            } else if (UrlNavigator.keyguardChecked) {
                UrlNavigator.keyguardChecked = false;
                moduleActivity.runOnUiThread(() -> UrlNavigator.handleBackPress(moduleActivity));
            } else {
                showError(moduleActivity, response.message());
            }
        }
        // Every path past the timeout check ends here, so the response is closed on each of them.
        response.close();
    }

    @Override // okhttp3.Callback
    public void onFailure(Call call, IOException iOException) {
        Log.w(TAG, "onFailure in Fragment Manager");
        String str = KurogoApplication.TAG;
        logCallbackFailure(iOException, getActivity(this.activityRef));
    }

    @Override // okhttp3.Callback
    public void onResponse(Call call, Response response) {
        ModuleActivity activity = getActivity(this.activityRef);
        // This is skipped when the final URL equals the request's external URL, or when the
        // response, its request or its URL is null.
        if (!(response == null || response.request() == null || response.request().url() == null || response.request().url().toString().equals(this.request.getExternalUrl()))) {
            Map<String, List<String>> allParams = this.request.getAllParams();
            String str = response.request().url().toString();
            // Building a URL needs RenviTroCreator to be initialised first; fail loudly otherwise.
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
            }
            RenviTroImpl create = str == null ? null : new RenviTroImpl(str, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
            this.request = create;
            if (create != null) {
                Map<String, List<String>> params = create.getParams();
                // Original parameters overwrite those parsed from the new URL when keys collide.
                // Example: the new URL has page=2 and the old request had page=1 and q=x, so the
                // map ends with page=1 and q=x.
                params.putAll(allParams);
                this.request.putParams(params);
            }
        }
        // activity may be null here; handleResponse then closes the response and returns.
        handleResponse(activity, response, this.request);
    }

    public static ModuleActivity getActivity(WeakReference<ModuleActivity> weakReference) {
        ModuleActivity moduleActivity = weakReference.get();
        // Callers treat null as a signal to skip all UI work.
        if (moduleActivity == null || moduleActivity.isFinishing() || moduleActivity.isDestroyed()) {
            Log.w(TAG, "dropping fragment transaction, callback returned to null activity");
            return null;
        }
        return moduleActivity;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast rethrows the checked exception as it is. The caller's throw only ends
        // the branch.
        throw (T) thrown;
    }
}
