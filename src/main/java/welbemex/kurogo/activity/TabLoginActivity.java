/*
 * Opens a login URL in a Custom Tabs browser. On resume, if the intent carries a url under
 * LoginActivity.TAG and no tab has been launched yet, the url is made absolute and sent in a VIEW
 * intent coloured from the site theme. The intent goes to the package CustomTabsPackages finds, or
 * through IntentLauncher when there is none. The launched flag, kept across recreation, makes the
 * next resume cancel and finish instead of opening the tab again. The CustomTabsHelper is bound in
 * onStart and its connection unbound and cleared in onStop.
 */
package welbemex.kurogo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.welbemex.imodo.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import app.util.IntentLauncher;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.login.CustomTabsHelper;
import app.login.CustomTabsPackages;
import app.location4.AppConfig2;
import app.location4.SiteTheme;

public class TabLoginActivity extends AppCompatActivity {
    public static final String TAG = TabLoginActivity.class.getSimpleName();

    public CustomTabsHelper customTabsHelper;
    /**
     * This is false until a tab is opened; it is saved and restored with the instance state, so
     * recreating the activity while the tab is open does not open a second tab.
     */
    public boolean launched = false;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("launched", launched);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        customTabsHelper = new CustomTabsHelper();
        if (savedInstanceState != null) {
            launched = savedInstanceState.getBoolean("launched", false);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            // The extras are merged into the current intent, but launched is not reset, so a new
            // url arriving after launch leads to cancel rather than a new tab.
            getIntent().putExtras(intent.getExtras());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (findViewById(R.id.loginLoader) != null) {
            findViewById(R.id.loginLoader).setVisibility(View.VISIBLE);
        }
        Bundle extras = getIntent().getExtras();
        // The resume after returning from the tab has launched set, so it falls to the cancel
        // branch.
        if (extras != null && extras.containsKey(LoginActivity.TAG) && !launched) {
            String url = extras.getString(LoginActivity.TAG);
            RenviTroImpl renviTro = null;
            // This check runs before the url is tested, so it throws even when the extra holds
            // null.
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
            }
            if (url != null) {
                renviTro = new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
            }
            if (renviTro != null) {
                // The tab opens the value from getAbsoluteUrl(), not the raw extra.
                url = renviTro.getAbsoluteUrl();
            }
            SiteTheme theme = AppConfig2.getSiteTheme();
            Intent intent = new Intent("android.intent.action.VIEW");
            Bundle extrases = new Bundle();
            // The session extra must be present for browsers to treat the intent as a Custom Tab,
            // even with a null binder.
            extrases.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(extrases);
            // With no site theme yet, the toolbar takes the default navbar colour resource.
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR",
                    theme != null ? theme.navbarBackgroundColor : getResources().getColor(R.color.defaultNavbarBackgroundColor));
            // A value of 1 asks the tab to show the page title in its toolbar.
            intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
            Uri uri = Uri.parse(url);
            String pack = CustomTabsPackages.findPackage(this);
            // With no Custom Tabs package found, the URL is opened through IntentLauncher.
            if (pack == null) {
                IntentLauncher.openUrl(this, url);
            } else {
                intent.setPackage(pack);
                intent.setData(uri);
                startActivity(intent, null);
            }
            // This is set in both branches, so the fallback launch also ends the flow on the next
            // resume.
            launched = true;
        } else {
            // This is reached when extras are missing, the TAG key is absent, or a tab was already
            // launched; the caller gets RESULT_CANCELED with the current intent.
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding happens on every start; onStop undoes it only when a connection was set.
        customTabsHelper.bind(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CustomTabsHelper helper = customTabsHelper;
        CustomTabsServiceConnection connection = helper.connection;
        if (connection != null) {
            unbindService(connection);
            // Clearing both fields means a later onStop without a new connection skips
            // unbindService.
            helper.session = null;
            helper.connection = null;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
