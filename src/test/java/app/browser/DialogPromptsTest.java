package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.welbemex.imodo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import host.ModuleScreen;
import welbemex.kurogo.activity.ModuleActivity;

/** The module screen's prompts: basic-auth credentials, the page's choice dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleScreen.ClassicSite.class)
public class DialogPromptsTest {
    @Test
    public void basicAuthPromptAnswersTheChallenge() {
        ModuleActivity activity = ModuleScreen.start();
        ModuleScreen.tap(activity.getCurrentFragment().webView, ModuleScreen.server.siteUrl("classic") + "/about/?_renvitro_type=external");
        ModuleScreen.waitFor(() -> activity.getCurrentFragment() instanceof BrowserFragment && ModuleScreen.shown(activity.getCurrentFragment()));
        WebView web = activity.getCurrentFragment().webView;
        // The anonymous handlers write into this array because Java inner classes can only capture
        // effectively final locals. Index 0 holds the username and index 1 the password.
        String[] answer = new String[2];
        HttpAuthHandler challenge = new HttpAuthHandler() {
            @Override public boolean useHttpAuthUsernamePassword() { return true; }
            @Override public void proceed(String username, String password) { answer[0] = username; answer[1] = password; }
        };

        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, challenge, "intranet.example.org", "Staff");
        ModuleScreen.idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.basic_auth_username_text)).setText("alice ");
        ((EditText) prompt.findViewById(R.id.basic_auth_password_text)).setText("wonderland");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ModuleScreen.idle();
        // The username was typed with a trailing space, so this passes only if the prompt trims
        // it.
        assertEquals("alice", answer[0]);
        assertEquals("wonderland", answer[1]);

        // The server refuses the pair: the web view's next challenge may not reuse it, so the user is asked again.
        answer[0] = null;
        HttpAuthHandler refused = new HttpAuthHandler() {
            @Override public boolean useHttpAuthUsernamePassword() { return false; }
            @Override public void proceed(String username, String password) { answer[0] = username; }
        };
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, refused, "intranet.example.org", "Staff");
        ModuleScreen.idle();
        // Null shows that the second handler's proceed was not called during the idle, so the
        // earlier pair was not sent back on its own.
        assertNull(answer[0]);
        assertNotSame(prompt, ShadowDialog.getLatestDialog());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.basic_auth_username_text));
    }

    @Test
    public void choiceDialogAnswersThePage() {
        ModuleActivity activity = ModuleScreen.start();
        WebView page = activity.getCurrentFragment().webView;
        ModuleScreen.tap(page, "kgo://dialog/action?statusCallback=5&title=Colour&message=Pick%20one&otherButtonTitles=Red,Green");
        SimpleChoiceDialog choice = (SimpleChoiceDialog) activity.getSupportFragmentManager().findFragmentByTag(SimpleChoiceDialog.TAG);
        ListView choices = choice.requireDialog().findViewById(R.id.dlg_choices);
        assertEquals(3, choices.getAdapter().getCount());   // Red, Green, Cancel
        // Position 1 is Green. The callback reports the button as the number 1, whereas
        // dialog/alert in the bridge test reports a string.
        choices.performItemClick(null, 1, 1);
        ModuleScreen.idle();
        // The 5 is the statusCallback from the link, passed back as the callback's first argument.
        assertEquals("kurogo.nativeAPICallback(5, null, {\"button\":1})", shadowOf(page).getLastEvaluatedJavascript());
    }
}
