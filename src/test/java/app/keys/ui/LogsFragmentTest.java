package app.keys.ui;

import static app.keys.KeysTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.welbemex.hid.activity.MainActivity;
import com.welbemex.imodo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

import app.jalredex.LorvoTorUtils;
import app.keys.KeysTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LogsFragmentTest {

    /** The logs screen shows the diagnostics and shares them as a file through the plugin's FileProvider. */
    @Test
    public void emailLogsSharesTheReportThroughTheFileProvider() throws Exception {
        Application app = KeysTestSupport.reset();
        try (FileWriter log = new FileWriter(new File(app.getFilesDir(), "hid_plugin.log"))) {
            log.write("onEndpointSetUpComplete\n");
        }
        String plugin = "http://127.0.0.1:8765/campus/hid?invitation_code=ABCD-EFGH";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("originalRenviTro", "http://127.0.0.1:8765/campus/home?_renvitro_nativeplugin=" + Uri.encode(plugin)))
                .setup().get();
        idle();
        LorvoTorUtils.replaceFragment(activity, new LogsFragment());
        idle();
        LogsFragment logs = (LogsFragment) LorvoTorUtils.getCurrentFragment(activity);

        assertTrue(logs.logsText.getText().toString().contains("Endpoint is personalized: Yes"));
        logs.rootView.findViewById(R.id.emailLogsButton).performClick();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri attachment = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.welbemex.imodo.hid.provider", attachment.getAuthority());
        assertTrue(new File(app.getExternalFilesDir(null), "hid_plugin.log").length() > 0);
    }
}
