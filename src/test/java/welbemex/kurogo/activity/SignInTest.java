package welbemex.kurogo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static host.ModuleScreen.server;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welbemex.imodo.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.browser.BaseWebFragment;
import app.browser.KgoFragment;
import app.browser.LoginFragment;
import app.navigation.model.NavigationGroup;
import app.pagerefresh.CacheUtils;
import host.Browser;
import host.ModuleScreen;

/**
 * Sign-in on the module screen from its home page (the site's form in the screen's login page) ends
 * signed in: the home page, whose cached copy shows first, turns to the signed-in one, and the user menu, fetched
 * anew for its new state hash, offers the sign-out. A sign-out and a sign-in from the user menu
 * show the page of the new state from the server, not its cached copy, and the user menu follows.
 * A Cancel or a sign-in on the login page ends on the page that follows, with no other screen started (the return
 * is no new sign-in) and its token asked once (asked again, the used token is refused and the app shows an error).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleScreen.ClassicSite.class)
public class SignInTest {
    @Test
    public void signInShowsTheSignedInPagesAndUserMenu() throws Exception {
        String site = server.siteUrl("classic");
        ModuleActivity activity = ModuleScreen.start();
        ModuleActivityStartTest.shownPage(activity, "Signed in as Guest");
        // The user opens the login page and taps its Cancel.
        BaseWebFragment cancelled = openLogin(activity, site);
        String page = shadowOf(cancelled.webView).getLastLoadDataWithBaseURL().data;
        ModuleScreen.tap(cancelled.webView, page.replaceAll("(?s).*<a href=\"([^\"]*)\">Cancel</a>.*", "$1").replace("&amp;", "&"));
        assertTrue(nextPage(activity, cancelled).contains("Signed in as Guest"));
        endsHere(activity);
        openLogin(activity, site);

        // The user sends the form; the server's answer sends the login page back to the app.
        ModuleScreen.tap(activity.getCurrentFragment().webView, Browser.signIn(site, null));

        assertTrue(ModuleActivityStartTest.shownPage(activity, "Signed in as Alice Adams").baseUrl.startsWith(site + "/home/"));
        endsHere(activity);
        ModuleScreen.waitFor(() -> userMenuEntry(activity, "Sign out") != null);

        // Signed out and in again from the user menu, the page that follows comes from the server
        // (not the home page's copy, cached for 10 minutes, of the other state) and the user menu follows it.
        server.setPageLatency(1000);   // pages come over a network, after a cached copy could be on screen
        try {
            BaseWebFragment signedIn = activity.getCurrentFragment();
            userMenuEntry(activity, "Sign out").performClick();
            assertTrue(nextPage(activity, signedIn).contains("Signed in as Guest"));
            ModuleScreen.waitFor(() -> userMenuEntry(activity, "Sign in") != null);
            userMenuEntry(activity, "Sign in").performClick();
            ModuleScreen.waitFor(() -> activity.getCurrentFragment() instanceof LoginFragment && ModuleScreen.shown(activity.getCurrentFragment()));
            BaseWebFragment login = activity.getCurrentFragment();
            ModuleScreen.tap(login.webView, Browser.signIn(site, null));
            assertTrue(nextPage(activity, login).contains("Signed in as Alice Adams"));
            ModuleScreen.waitFor(() -> userMenuEntry(activity, "Sign out") != null);
        } finally {
            server.setPageLatency(0);
        }
    }

    /** A user menu's answer that breaks off (the connection goes while it is read) doesn't keep the next one from being asked. */
    @Test
    public void userMenuIsAskedAgainAfterAnAnswerBrokeOff() throws Exception {
        String site = server.siteUrl("classic");
        ModuleActivity activity = ModuleScreen.start();
        server.setCut("navigation.json", true);
        try {
            openLogin(activity, site);
            ModuleScreen.tap(activity.getCurrentFragment().webView, Browser.signIn(site, null));
            String page = ModuleActivityStartTest.shownPage(activity, "Signed in as Alice Adams").data;
            ModuleScreen.waitFor(() -> server.cut("navigation.json") > 0);   // the signed-in user menu, broken off
            int asked = server.cut("navigation.json");
            ModuleScreen.tap(activity.getCurrentFragment().webView, page.replaceAll("(?s).*<a href=\"([^\"]*)\">Sign out</a>.*", "$1").replace("&amp;", "&"));
            ModuleActivityStartTest.shownPage(activity, "Signed in as Guest");
            ModuleScreen.waitFor(() -> server.cut("navigation.json") > asked);
        } finally {
            server.setCut("navigation.json", false);
        }
    }

    /** Taps the home page's Sign in link; the login page that the screen shows. */
    private static BaseWebFragment openLogin(ModuleActivity activity, String site) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the screen started before (the start's permission request) is no part of the sign-in
        }
        // as a user taps: once the page before has loaded (after Cancel, both of its loads)
        ModuleScreen.waitFor(() -> !activity.isLoadingNow() && CacheUtils.getClient().dispatcher().runningCallsCount() == 0);
        ModuleScreen.tap(activity.getCurrentFragment().webView, site + "/login/?_kgologin_action=login&_kgologin_authority=demo");
        ModuleScreen.waitFor(() -> activity.getCurrentFragment() instanceof LoginFragment && ModuleScreen.shown(activity.getCurrentFragment()));
        return activity.getCurrentFragment();
    }

    /** The login's return ended on the screen: no other screen was started, no error shown. */
    private static void endsHere(ModuleActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNull(String.valueOf(started), started);
        assertEquals(ShadowToast.getTextOfLatestToast(), 0, ShadowToast.shownToastCount());
    }

    /** The page that the screen shows next after the one given: what its web view was given first. */
    private static String nextPage(ModuleActivity activity, BaseWebFragment before) {
        ModuleScreen.waitFor(() -> activity.getCurrentFragment() != before && activity.getCurrentFragment() instanceof KgoFragment
                && ModuleScreen.shown(activity.getCurrentFragment()));
        return shadowOf(activity.getCurrentFragment().webView).getLastLoadDataWithBaseURL().data;
    }

    /** Taps the toolbar's user icon; the entry of the user menu that pops up, null when it doesn't list it. */
    private static View userMenuEntry(ModuleActivity activity, String title) {
        shadowOf(activity).clickMenuItem(R.id.menu_profile);
        ListView list = activity.userMenuPopup == null ? null : activity.userMenuPopup.getListView();
        ListAdapter menu = list == null ? null : list.getAdapter();
        for (int p = 0; menu != null && p < menu.getCount(); p++) {
            if (menu.getItem(p) instanceof NavigationGroup && title.equals(((NavigationGroup) menu.getItem(p)).title)) {
                return menu.getView(p, null, list);
            }
        }
        return null;
    }
}
