/*
 * Follows the path from the keys screen's about button to the logs screen, and then to the
 * email-logs action. The Logback context is reset and configured again after
 * KeysTestSupport.reset(), before the activity is built from an intent carrying the encoded plugin
 * URL. The about view receives a raw down and up touch pair, and idle() is called after each step
 * before the current fragment is read again. The assertions cover the log text, the authority of
 * the shared attachment URI and a non-empty log file.
 */
package app.keys.ui;

import static app.keys.KeysTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.welbemex.hid.activity.MainActivity;
import com.welbemex.imodo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.slf4j.LoggerFactory;

import java.io.File;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;

import app.jalredex.LorvoTorUtils;
import app.keys.KeysTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LogsFragmentTest {

    /** The about screen leads to the log the plugin wrote, which is shared with the diagnostics through the plugin's FileProvider. */
    @Test
    public void aboutLeadsToTheLogWhichEmailLogsShares() throws Exception {
        Application app = KeysTestSupport.reset();
        // as at the process start, the plugin's logger is configured with this Application's files folder
        LoggerContext logging = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset() drops the appenders and loggers of the earlier configuration, and autoConfig()
        // then loads the configuration found on the classpath again.
        logging.reset();
        new ContextInitializer(logging).autoConfig();
        String plugin = "http://127.0.0.1:8765/campus/hid?invitation_code=ABCD-EFGH";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("originalRenviTro", "http://127.0.0.1:8765/campus/home?_renvitro_nativeplugin=" + Uri.encode(plugin)))
                .setup().get();
        idle();
        View about = ((KeysFragment) LorvoTorUtils.getCurrentFragment(activity)).aboutButtonContainer;
        // The arguments to obtain are down time, event time, action, x, y and meta state, so this
        // is a press and release at point (1, 1) inside the view.
        about.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        about.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        LorvoTorUtils.getCurrentFragment(activity).requireView().findViewById(R.id.logsButton).performClick();
        idle();
        LogsFragment logs = (LogsFragment) LorvoTorUtils.getCurrentFragment(activity);

        assertTrue(logs.logsText.getText().toString().contains("Endpoint is personalized: Yes"));
        // the log section holds what the plugin's logger wrote at the set-up
        assertTrue(logs.logsText.getText().toString().contains("INFO  onEndpointSetUpComplete"));
        logs.rootView.findViewById(R.id.emailLogsButton).performClick();

        // The email action starts a chooser. The real send intent travels in its EXTRA_INTENT, and
        // the log URI is in that intent's EXTRA_STREAM.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri attachment = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.welbemex.imodo.hid.provider", attachment.getAuthority());
        // The log file is read from the app-specific external files folder under the name
        // hid_plugin.log.
        assertTrue(new File(app.getExternalFilesDir(null), "hid_plugin.log").length() > 0);
    }
}
