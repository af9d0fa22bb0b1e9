package app.handler.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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
        assertEquals("kurogo.nativeAPICallback(7, null, {\"button\":\"0\"})", shadowOf(page).getLastEvaluatedJavascript());

        // calendar/add: the calendar app's editor opens with the event; its result tells the page
        ModuleScreen.tap(page, "kgo://calendar/add?statusCallback=8&title=Open%20day&start=1789462800&location=Hall");
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, editor.intent.getAction());
        assertEquals("Open day", editor.intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1789462800000L, editor.intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        ModuleScreen.idle();
        assertEquals("kurogo.nativeAPICallback(8, null, {\"added\":true})", shadowOf(page).getLastEvaluatedJavascript());
    }
}
