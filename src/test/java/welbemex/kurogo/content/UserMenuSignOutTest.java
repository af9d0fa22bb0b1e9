package welbemex.kurogo.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.LoginResultDataPersistor;
import app.pagerefresh.CacheUtils;
import host.Browser;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.content.modal.ContentDialogFragment;
import welbemex.kurogo.views.Toolbar;

/**
 * The user menu of the tabbed screen: after signing in, "Sign out" ends the session through the app's login return;
 * "Sign in" opens the Sign in page in the modal.
 */
@RunWith(RobolectricTestRunner.class)
public class UserMenuSignOutTest extends ContentServer {
    @Test
    public void signOutFromTheUserMenuRedeemsTheLogoutToken() throws Exception {
        KurogoContentActivity activity = ContentScreen.open();
        ContentScreen.page(activity);
        // Signed in in the browser: the server sends it back to the app's login return, which the app opens.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Browser.signIn(server.siteUrl("campus"), null))));
        Toolbar toolbar = ContentScreen.find(activity.getWindow().getDecorView(), Toolbar.class);
        MenuItem user = ContentScreen.await("the signed-in user menu", () -> toolbar.getMenu().size() > 0
                && "Alice Adams".equals(String.valueOf(toolbar.getMenu().getItem(0).getTitle())) ? toolbar.getMenu().getItem(0) : null);
        String logoutToken = LoginResultDataPersistor.INSTANCE.logoutTokenKey("demo");
        assertTrue(AppConfig.getGlobalPreferences().contains(logoutToken));

        tapEntry(activity, toolbar, user, "Sign out");

        // The logout page sends the app its login return; the app redeems the logout token and the menu follows.
        ContentScreen.await("the signed-out user menu", () -> "Account".equals(String.valueOf(toolbar.getMenu().getItem(0).getTitle())) ? true : null);
        assertFalse(AppConfig.getGlobalPreferences().contains(logoutToken));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("content_dialog"));
    }

    /**
     * A link tapped in the modal (the Sign in page) while the server can't be reached leaves the
     * modal as it is, and the modal's links work again once the server is back.
     */
    @Test
    public void modalLinkWhileTheServerIsGoneLeavesThePage() throws Exception {
        KurogoContentActivity activity = ContentScreen.open();
        ContentScreen.page(activity);
        String site = server.siteUrl("campus");
        Toolbar toolbar = ContentScreen.find(activity.getWindow().getDecorView(), Toolbar.class);
        tapEntry(activity, toolbar, ContentScreen.await("the user menu button", () -> toolbar.getMenu().size() > 0 ? toolbar.getMenu().getItem(0) : null), "Sign in");
        WebView login = ContentScreen.await("the Sign in page in the modal", () -> modalPage(activity, site + "/login/"));
        server.stop();
        try {
            ContentScreen.tap(login, site + "/news/");
            ContentScreen.await("the failed request", () -> CacheUtils.getClient().dispatcher().runningCallsCount() == 0 ? true : null);
            assertNotNull(modalPage(activity, site + "/login/"));
        } finally {
            server.startServer();
        }
        ContentScreen.tap(login, site + "/news/");
        assertNotNull(ContentScreen.await("the linked page in the modal", () -> modalPage(activity, site + "/news/")));
    }

    /** The modal's web view while it shows a page of that URL, else null. */
    private static WebView modalPage(KurogoContentActivity activity, String url) {
        ContentDialogFragment modal = (ContentDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("content_dialog");
        WebView webView = modal == null || modal.getDialog() == null ? null : ContentScreen.find(modal.getDialog().getWindow().getDecorView(), WebView.class);
        return webView != null && shadowOf(webView).getLastLoadDataWithBaseURL() != null
                && shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl.startsWith(url) ? webView : null;
    }

    /** Opens the user menu from its toolbar button and taps its entry of that title. */
    private static void tapEntry(KurogoContentActivity activity, Toolbar toolbar, MenuItem user, String title) throws InterruptedException {
        toolbar.getMenu().performIdentifierAction(user.getItemId(), 0);
        RecyclerView list = ContentScreen.await("the user menu", () -> {
            android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() ? (RecyclerView) popup.getContentView() : null;
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i)))) {
                list.getChildAt(i).performClick();
            }
        }
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = text(((ViewGroup) view).getChildAt(i));
            if (!found.isEmpty()) {
                return found;
            }
        }
        return "";
    }
}
