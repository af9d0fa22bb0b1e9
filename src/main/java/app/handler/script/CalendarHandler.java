/*
 * Turns a calendar /add link into an ACTION_INSERT intent on the calendar events URI and starts it
 * through the JavaScript callback handler with request code 88, with this handler receiving the
 * result. The start and end times, location, title, all-day flag and a description built from the
 * description and url parameters become intent extras. Each parameter that is absent is left out.
 * When the result arrives, a ModuleActivity host has its toolbar tagged for refresh, and {"added":
 * true} goes back to the callback whenever intent data came back.
 */
package app.handler.script;

import android.content.Intent;
import android.provider.CalendarContract;
import android.util.Log;

import com.welbemex.imodo.R;

import app.renvitro.Link;

import androidx.appcompat.app.AppCompatActivity;

import welbemex.kurogo.activity.ModuleActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This WebBridge handler executes the calendar URL and creates a calendar event based on the
 * parameters.
 */
public class CalendarHandler extends WebBridgeHandler {
    public static final String TAG = "d";

    public CalendarHandler(Link request, AppCompatActivity activity, JavaScriptCallbackHandler callback) {
        super(request, activity, callback);
    }

    @Override
    public void handle() {
        final AppCompatActivity hostActivity = activityRef.get();
        final JavaScriptCallbackHandler handler = callbackRef.get();
        // Both weak references must still be live. Otherwise the request is dropped and JavaScript
        // gets no reply.
        if (hostActivity == null || handler == null) {
            Log.w(TAG, "chrome client activity reference is null");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        if (request.hasParam("start")) {
            // Start arrives in seconds and is sent in milliseconds, e.g. 1500 becomes 1500000.
            // Zero, negative or non-numeric values are left out.
            long startDate = parseSeconds(request.getParam("start"));
            if (startDate > 0) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate * 1000);
            }
        }
        if (request.hasParam("end")) {
            // The end time follows the same seconds-to-milliseconds rule as the start time.
            long endDate = parseSeconds(request.getParam("end"));
            if (endDate > 0) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate * 1000);
            }
        }
        if (request.hasParam("location")) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, request.getParam("location"));
        }
        if (request.hasParam("title")) {
            intent.putExtra(CalendarContract.Events.TITLE, request.getParam("title"));
        }
        // Only the exact strings "true" or "1" mark the event as all day. "TRUE", "yes" or a
        // missing parameter add no all-day extra.
        String allday = request.getParam("allday");
        if (allday != null && ("true".equals(allday) || "1".equals(allday))) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        }
        StringBuilder descriptionBuilder = new StringBuilder(0);
        if (request.hasParam("description")) {
            descriptionBuilder.append(request.getParam("description"));
        }
        // The url comes after the description with a blank line between them. For example,
        // description "Lunch" and url "u" give "Lunch", a blank line, then "u". A url on its own
        // becomes the whole description.
        if (request.hasParam("url")) {
            if (descriptionBuilder.length() > 0) {
                descriptionBuilder.append("\n\n");
            }
            descriptionBuilder.append(request.getParam("url"));
        }
        if (descriptionBuilder.length() > 0) {
            intent.putExtra(CalendarContract.Events.DESCRIPTION, descriptionBuilder.toString());
            descriptionBuilder.setLength(0);
        }

        // start the activity with the current object as the activity result callback.
        handler.startActivityForHandler(intent, this, 88);
    }

    /**
     * Parses a decimal long. Any text that Long.parseLong rejects, null included, yields 0, which
     * the callers treat as no value.
     */
    private static long parseSeconds(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * resultCode is never read here, so a cancelled calendar screen is treated the same way as a
     * saved one.
     */
    @Override public void onActivityResult(int resultCode, Intent data) {
        // Mark the toolbar so that the content gets refreshed after the calendar activity.
        final AppCompatActivity hostActivity = activityRef.get();
        final JavaScriptCallbackHandler handler = callbackRef.get();
        if (hostActivity == null || handler == null) {
            Log.w(TAG, "chrome client activity reference is null");
            return;
        }
        // Only a ModuleActivity host has its toolbar tagged. Other hosts skip the tag but can
        // still get the reply.
        if (hostActivity instanceof ModuleActivity) {
            ModuleActivity moduleActivity = (ModuleActivity) hostActivity;
            moduleActivity.getToolbar().setTag(R.string.refresh, Boolean.TRUE);
        }
        // Nothing is returned to the caller when no intent data comes back.
        if (data != null) {
            JSONObject retobj = new JSONObject();
            try {
                retobj.put("added", true);
                handler.handlePayload(new JavaScriptCallbackPayload(callbackId, retobj));
            } catch (JSONException e) {
            }
        }
    }
}
