/*
 * Runs a locatesite lookup in the background and notifies observers when it ends. doInBackground
 * builds a LocateSiteRequest with the task's forceRefresh and the static cachedParams. It fetches
 * the reply through CacheUtils unless the same request key is already listed in
 * BaseRequest.pendingUrls, and hands the result to processResponse. onPostExecute clears the
 * static current pointer and fires listeners.
 */
package app.pagerefresh;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import app.observable.MutableObservable;
import app.observable.ObserverList;

import kotlin.Unit;

public class LocateSiteTask extends AsyncTask<Void, Void, Void> {

    // static volatile fields
    public final static String TAG = LocateSiteTask.class.getSimpleName();
    public static volatile WeakReference<androidx.appcompat.app.AppCompatActivity> activityRef;
    public static volatile Map<String, List<String>> cachedParams;
    /**
     * Set when doInBackground starts and cleared in onPostExecute; being static, it holds only the
     * most recently started task.
     */
    public static volatile LocateSiteTask current;
    public MutableObservable<Unit> listeners = new ObserverList<>();
    public boolean forceRefresh;

    /**
     * forceRefresh stays false with this constructor, while the prevParams constructor sets it to
     * true.
     */
    public LocateSiteTask(androidx.appcompat.app.AppCompatActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public LocateSiteTask(androidx.appcompat.app.AppCompatActivity activity, Map<String, List<String>> prevParams) {
        cachedParams = prevParams;
        this.activityRef = new WeakReference<>(activity);
        this.forceRefresh = true;
    }

    public LocateSiteTask(androidx.appcompat.app.AppCompatActivity activity, Map<String, List<String>> prevParams,
            boolean forceRefresh) {
        cachedParams = prevParams;
        this.activityRef = new WeakReference<>(activity);
        this.forceRefresh = forceRefresh;
    }


    @Override
    public Void doInBackground(Void[] objects) {
        current = this;
        final androidx.appcompat.app.AppCompatActivity activity = activityRef.get();

        Response response;

        LocateSiteRequest locateSiteRequest = new LocateSiteRequest(forceRefresh);

        if (cachedParams != null) {
            Map<String, List<String>> params = cachedParams;
            locateSiteRequest.params.putParams(params);
        }

        // request response body is only fetched once
        if (!BaseRequest.pendingUrls.contains(locateSiteRequest.getRequestKey())) {
            // The key stays in pendingUrls only while the fetch runs. A task with the same key
            // started meanwhile gets a null response instead of a second fetch.
            BaseRequest.pendingUrls.add(locateSiteRequest.getRequestKey());
            response = CacheUtils.getResponse(
                    activity,
                    locateSiteRequest.getRequestKey());

            BaseRequest.pendingUrls.remove(locateSiteRequest.getRequestKey());
        } else {
            locateSiteRequest.getRequestKey();
            response = null;
        }

        try {
            locateSiteRequest.processResponse(response);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public void onPostExecute(Void s) {
        super.onPostExecute(s);
        current = null;

        // Observers receive Unit once the task completes.
        listeners.setValue(Unit.INSTANCE);
    }
}
