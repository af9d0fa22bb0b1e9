package app.handler.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.welbemex.aruba.MainActivity;

import host.ModuleScreen;
import welbemex.kurogo.activity.ModuleActivity;

/** The page's JavaScript bridge (kgo://type/id links of the module screen's page), answered through kurogo.nativeAPICallback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleScreen.ClassicSite.class)
public class WebBridgeHandlerTest {
    @Test
    public void bridgeCallsOfThePageAreAnsweredInThePage() {
        ModuleActivity activity = ModuleScreen.start();
        WebView page = activity.getCurrentFragment().webView;

        // dialog/alert: the button pressed goes back to the page's callback
        assertTrue(ModuleScreen.tap(page, "kgo://dialog/alert?statusCallback=7&title=Hello&message=Leave%3F&otherButtonTitles=Yes"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ModuleScreen.idle();
        // The alert reports the positive button as the string "0", not as a number.
        assertEquals("kurogo.nativeAPICallback(7, null, {\"button\":\"0\"})", shadowOf(page).getLastEvaluatedJavascript());

        // calendar/add: the calendar app's editor opens with the event, an end that is no number left out; its result tells the page
        ModuleScreen.tap(page, "kgo://calendar/add?statusCallback=8&title=Open%20day&start=1789462800&end=tomorrow&location=Hall");
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, editor.intent.getAction());
        assertEquals("Open day", editor.intent.getStringExtra(CalendarContract.Events.TITLE));
        // The start parameter is in seconds and the extra is in milliseconds, so 1789462800 × 1000
        // gives 1789462800000.
        assertEquals(1789462800000L, editor.intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertFalse(editor.intent.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME));
        // An OK result with an empty intent is enough for the page to be told that the event was
        // added.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        ModuleScreen.idle();
        assertEquals("kurogo.nativeAPICallback(8, null, {\"added\":true})", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void shareOpensTheChooserWithThePagesLink() {
        ModuleActivity activity = ModuleScreen.start();
        WebView page = activity.getCurrentFragment().webView;

        // The subject and link to share come from the URL-encoded JSON in _nativeAPI, while the
        // chooser's title comes from the plain title parameter.
        ModuleScreen.tap(page, "kgo://dialog/share?statusCallback=3&title=Pass%20it%20on"
                + "&_nativeAPI=%7B%22shareTitle%22%3A%22Open%20day%22%2C%22shareURL%22%3A%22https%3A%2F%2Fexample.edu%2Fopen%22%7D");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Pass it on", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The send intent rides inside the chooser as EXTRA_INTENT, the standard way a chooser
        // carries its target.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Open day", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://example.edu/open", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void geolocationWatchTellsThePageEachFixUntilUnwatched() {
        ModuleActivity activity = ModuleScreen.start();
        WebView page = activity.getCurrentFragment().webView;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);   // allowed at the start
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // The watch accepts timeout=Infinity; the fix simulated below still reaches the page.
        ModuleScreen.tap(page, "kgo://geolocation/watch?statusCallback=4&enableHighAccuracy=true&timeout=Infinity");   // the Geolocation API's default timeout
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(42.36);
        fix.setLongitude(-71.09);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        ModuleScreen.idle();
        // The callback carries only latitude and longitude, taken from the simulated fix.
        assertEquals("kurogo.nativeAPICallback(4, null, {\"latitude\":42.36,\"longitude\":-71.09})", shadowOf(page).getLastEvaluatedJavascript());

        ModuleScreen.tap(page, "kgo://geolocation/unwatch?statusCallback=5");
        // Unwatch is answered at once, before any idling.
        assertEquals("kurogo.nativeAPICallback(5, null, null)", shadowOf(page).getLastEvaluatedJavascript());
        fix.setLatitude(40.0);
        shadowOf(locations).simulateLocation(fix);
        ModuleScreen.idle();
        // The last script is still the unwatch answer, so the fix at latitude 40.0 was not sent to
        // the page once the watch ended.
        assertEquals("kurogo.nativeAPICallback(5, null, null)", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void peopleAddOpensTheContactEditorAndTellsThePageWhenSaved() {
        ModuleActivity activity = ModuleScreen.start();
        WebView page = activity.getCurrentFragment().webView;

        ModuleScreen.tap(page, "kgo://people/add?statusCallback=6&firstname=Jo&lastname=Lee&email=jo%40example.edu");
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, editor.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, editor.intent.getType());
        // The first and last names are joined with a space into the single NAME extra.
        assertEquals("Jo Lee", editor.intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // The %40 in the link's email parameter arrives decoded in the EMAIL extra.
        assertEquals("jo@example.edu", editor.intent.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        ModuleScreen.idle();
        assertEquals("kurogo.nativeAPICallback(6, null, {\"added\":true})", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void pluginsOfTheManifestAreFoundAndOpenedFromThePage() {
        ModuleActivity activity = ModuleScreen.start();
        WebView page = activity.getCurrentFragment().webView;

        // plugin_exists: a plug-in activity of the manifest answers its capabilities, an unknown name 404
        ModuleScreen.tap(page, "kgo://plugin_exists/aruba?statusCallback=1");
        // A found plug-in answers with an empty JSON object as the result and null as the error.
        assertEquals("kurogo.nativeAPICallback(1, null, {})", shadowOf(page).getLastEvaluatedJavascript());
        ModuleScreen.tap(page, "kgo://plugin_exists/nowhere?statusCallback=2");
        // Only the prefix is checked, so the rest of the 404 error object can vary.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("kurogo.nativeAPICallback(2, {\"code\":404,"));

        // plugin: its activity opens; closing it answers the page
        ModuleScreen.tap(page, "kgo://plugin/aruba?statusCallback=3");
        ShadowActivity.IntentForResult plugin = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), plugin.intent.getComponent().getClassName());
        // The launch intent carries the did_invoke flag set to true.
        assertTrue(plugin.intent.getBooleanExtra("webbridge.plugin.did_invoke", false));
        // A cancelled result with no data intent still answers the page, with null as both the
        // error and the result.
        shadowOf(activity).receiveResult(plugin.intent, Activity.RESULT_CANCELED, null);
        ModuleScreen.idle();
        assertEquals("kurogo.nativeAPICallback(3, null, null)", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void pluginResultWithoutReadableDataIsAnErrorForThePage() {
        ModuleActivity activity = ModuleScreen.start();
        WebView page = activity.getCurrentFragment().webView;

        ModuleScreen.tap(page, "kgo://plugin/aruba?statusCallback=3");
        ShadowActivity.IntentForResult plugin = shadowOf(activity).getNextStartedActivityForResult();
        // An OK result whose extras lack the webbridge.plugin.result_data key is answered with
        // error code -1.
        shadowOf(activity).receiveResult(plugin.intent, Activity.RESULT_OK, new Intent().putExtra("floor", 2));
        ModuleScreen.idle();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("kurogo.nativeAPICallback(3, {\"code\":-1,"));

        ModuleScreen.tap(page, "kgo://plugin/aruba?statusCallback=4");
        plugin = shadowOf(activity).getNextStartedActivityForResult();
        // A result_data extra holding plain text also gets code -1, so the data must be readable,
        // not just present.
        shadowOf(activity).receiveResult(plugin.intent, Activity.RESULT_OK, new Intent().putExtra("webbridge.plugin.result_data", "floor 2"));
        ModuleScreen.idle();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("kurogo.nativeAPICallback(4, {\"code\":-1,"));
    }
}
