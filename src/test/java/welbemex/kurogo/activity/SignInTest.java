package welbemex.kurogo.activity;

import static org.junit.Assert.assertTrue;
import static host.ModuleScreen.server;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;

import com.welbemex.imodo.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.browser.LoginFragment;
import app.navigation.model.NavigationGroup;
import host.Browser;
import host.ModuleScreen;

/**
 * Issue 17: sign-in on the module screen from its home page (the site's form in the screen's login page) ends
 * signed in: the home page, whose cached copy shows first, turns to the signed-in one, and the user menu, fetched
 * anew for its new state hash, offers the sign-out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleScreen.ClassicSite.class)
public class SignInTest {
    @Test
    public void signInShowsTheSignedInPagesAndUserMenu() throws Exception {
        String site = server.siteUrl("classic");
        ModuleActivity activity = ModuleScreen.start();
        ModuleActivityStartTest.shownPage(activity, "Signed in as Guest");
        ModuleScreen.tap(activity.getCurrentFragment().webView, site + "/login/?_kgologin_action=login&_kgologin_authority=demo");
        ModuleScreen.waitFor(() -> activity.getCurrentFragment() instanceof LoginFragment && ModuleScreen.shown(activity.getCurrentFragment()));

        // The user sends the form; the server's answer sends the login page back to the app.
        ModuleScreen.tap(activity.getCurrentFragment().webView, Browser.signIn(site, null));

        assertTrue(ModuleActivityStartTest.shownPage(activity, "Signed in as Alice Adams").baseUrl.startsWith(site + "/home/"));
        ModuleScreen.waitFor(() -> userMenuHas(activity, "Sign out"));
    }

    /** Taps the toolbar's user icon; whether the user menu that pops up lists the entry. */
    private static boolean userMenuHas(ModuleActivity activity, String title) {
        shadowOf(activity).clickMenuItem(R.id.menu_profile);
        ListAdapter menu = activity.userMenuPopup == null || activity.userMenuPopup.getListView() == null ? null
                : activity.userMenuPopup.getListView().getAdapter();
        for (int p = 0; menu != null && p < menu.getCount(); p++) {
            if (menu.getItem(p) instanceof NavigationGroup && title.equals(((NavigationGroup) menu.getItem(p)).title)) {
                return true;
            }
        }
        return false;
    }
}
