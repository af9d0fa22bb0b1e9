package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import app.pagerefresh.CacheUtils;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * Hands downloads to other apps: a calendar file (.ics, webcal:) to the calendar, a document
 * (PDF, Office) to a viewer. As a task it downloads the URL first and then hands it on.
 */
public class CalendarIntentLauncher extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "CalendarIntentLauncher";
    public final String url;
    public final WeakReference<Activity> activityRef;
    /** Run on the main thread once the download is handed on (e.g. to dismiss its message). */
    public Runnable downloadTask;

    public CalendarIntentLauncher(String url, Activity activity) {
        this.url = url;
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Activity activity = activityRef.get();
        Response response = activity != null ? CacheUtils.fetchDownload(activity, url) : null;
        if (response == null) {
            return null;
        }
        MediaType type = response.isSuccessful() && response.body() != null ? response.body().contentType() : null;
        String mime = type != null ? type.type() + "/" + type.subtype() : null;
        if ("text/calendar".equals(mime)) {
            launchCalendar(activity, url);
        } else if (mime != null) {
            launchDocument(activity, response, mime);
        }
        response.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (downloadTask != null) {
            downloadTask.run();
        }
    }

    public static void addToCalendar(Activity activity, String url) {
        launchCalendar(activity, url);
    }

    /** The calendar app imports the events of the .ics at the URL (webcal: is read as https:). */
    public static void launchCalendar(Context context, String url) {
        String httpUrl = url != null && url.startsWith("webcal:") ? "https:" + url.substring("webcal:".length()) : url;
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(httpUrl), "text/calendar")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no calendar app for " + url);
        }
    }

    /** Saves the body under the cache's downloads/ and opens it in the app that views the type. */
    public static void launchDocument(Context context, Response response, String mimeType) {
        String name = Uri.parse(response.request().url().toString()).getLastPathSegment();
        File file = new File(new File(context.getCacheDir(), "downloads"), name != null ? new File(name).getName() : "download");
        file.getParentFile().mkdirs();
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.w(TAG, "download not saved", e);
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no viewer for " + mimeType);
        }
    }
}
