/*
 * Drawer-enabled picker that sends a URL back to the activity that started it. A search submitted
 * from the drawer finishes with result code 111 and the URL in the "url" extra. Back finishes with
 * RESULT_CANCELED. Drawer or user menu clicks open their target through PluginInfo without setting
 * a result. It registers for site and theme updates in onCreate so that the inherited menu code
 * gets its data.
 */
package app.activityresult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import app.renvitro.MutableRenviTro;
import app.location4.AppConfig2;
import app.location4.SiteTheme;
import kgo.url.PluginInfo;

public class UrlPickerActivity extends ActivityBase {

    public static final String TAG = UrlPickerActivity.class.getName();
    public static final String ORIGINAL_RENVITRO_INTENT_KEY = "originalRenviTro";

    @Override
    public void menuClick(@NonNull View v) {
        MutableRenviTro currentUrl =  super.getMenuTagRenviTro(v);
        PluginInfo.open(this, currentUrl);
    }

    @Override
    public void onBackPressed() {
        // cancel and return to the caller
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ActivityBase.finish removes the site listener again.
        AppConfig2.addSiteUpdateListener(this);
        SiteTheme.addListener(this);
    }

    @Override
    public void runSearch(MutableRenviTro renviTro) {
        // renviTro must be non-null, because extractUrl reads its URL unconditionally.
        Intent intent = new Intent();
        // The result is set before finish, because a result set after finishing is not delivered
        // to the caller.
        extractUrl(renviTro, intent);

        // Fades in and out instead of the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }


    private void extractUrl(MutableRenviTro renviTro, Intent intent) {
        final String url = renviTro.getAbsoluteUrl();
        intent.putExtra("url", url);
        setResult(111, intent);
    }

    /**
     * Menus missing at this point set menuUpdatePending; navigationMenuUpdate and userMenuUpdate
     * then clear it and, for a ModuleActivity, refresh the current fragment.
     */
    public void showMenu(boolean show) {
// hide/show menu
        if (AppConfig2.getNavigationMenu() == null || AppConfig2.getUserMenu() == null) {
            Log.e(TAG, "menu data is not ready");
            menuUpdatePending = true;
        }

        // Showing unlocks the drawer so it can be swiped and toggled; hiding locks it closed
        // again, the state onCreate starts in.
        if (show) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            // reset the menu lock mode to its default
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);

        } else {
            supportInvalidateOptionsMenu();
            // lock menu closed
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

        }
    }
}
