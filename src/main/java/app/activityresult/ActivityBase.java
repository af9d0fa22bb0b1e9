/*
 * Abstract activity base that builds the drawer layout and toolbar, fills the left navigation menu
 * and the profile popup from the menus held by AppConfig2, and shows a bottom loading snackbar.
 * Menu data arrives through navigationMenuUpdate and userMenuUpdate, which pass it to
 * setupNavigationMenu and setupUserMenu. Both do nothing until KurogoApplication.helloReceived is
 * set, and the navigation menu also waits for a site theme. setupUserMenu stores the user menu as
 * the tag of the anchor view, and profileIconTarget stores the loaded profile icon as a keyed tag
 * on the drawer layout; onPrepareOptionsMenu reads both back to set up the profile item. When a
 * menu is missing on demand, the static load tasks request it in the background.
 */
package app.activityresult;

import android.app.ActivityManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.renvitro.MutableRenviTro;
import app.launch.MenuItemAdapter;
import app.launch.NavMenuAdapter;
import app.location4.AppConfig2;
import app.location4.SiteTheme;
import app.navigation.model.NavigationMenu;
import app.navigation.model.MenuSegment;
import app.navigation.model.SearchTemplate;
import app.pagerefresh.MenuRequest;
import app.pagerefresh.NavigationRequest;
import j.a.snackbar.BusySnackbar;
import kgo.snackbar.DownloadHost;
import app.util.BitmapHolder;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.welbemex.imodo.R;
import com.squareup.picasso.Picasso;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.views.Toolbar;

/**
 * Base class for activities with the left navigation menu and the user menu.  This handles
 * displaying the left navigation menu with up-to-date information, and forwarding user clicks
 * on that menu item to the activity.  Inheriting classes will need to implement
 * {@link #menuClick(View)} and {@link #runSearch(MutableRenviTro)} to support this.
 */
public abstract class ActivityBase   extends KurogoBaseActivity
        implements AppConfig2.SiteUpdateListener, SiteTheme.ThemeListener {
    /**
     * Largest width of the user menu popup, in dp; setupUserMenu multiplies it by the display
     * density to get pixels.
     */
    public final static float MENU_WIDTH = 280;         // dp

    public final static String TAG = ActivityBase.class.getSimpleName();

    /**
     * Reference to the drawer layout widget.
     */
    public DrawerLayout drawerLayout;

    /**
     * Container for the contents of the left menu.
     */
    public View leftDrawer;

    /**
     * Interactive list of menu items.  May be empty.
     */
    public ListView leftDrawerList;

    public SearchView searchView;
    public View placeholderView;

    /**
     * Footer of the navigation list (a TextView or a WebView), added by NavMenuUpdater.
     */
    public View footerView;

    /**
     * Toggle that opens or closes the drawer.
     */
    public ActionBarDrawerToggle drawerToggle;

    /**
     * Dropdown list for the user menu.
     */
    public ListPopupWindow userMenuPopup;

    /**
     * Display snackbar used while the activity is loading its page information.
     */
    public BusySnackbar snackbar;

    /**
     * Menu item that opens the user menu.
     */
    public MenuItem profileMenuItem;

    /**
     * Whenever a new navigation menu configuration comes in, should we refresh the underlying fragment?
     */
    public boolean menuUpdatePending = false;

    /**
     * Intrinsic height in pixels of the bundled user icon, measured in onCreate; the downloaded
     * profile icon is resized to this square so it matches the placeholder.
     */
    public int userIconSize;

    /**
     * Extras that were passed to this activity
     *
     */
    public Bundle intentExtras;

    /**
     * Toolbar instance used by this activity
     */
    public Toolbar toolbar;

    /**
     * Cancels any pending icon loads for both targets and stops this activity from receiving site
     * updates.
     */
    @Override
    public void finish() {
        super.finish();
        Picasso.get().cancelRequest(profileIconTarget);
        Picasso.get().cancelRequest(navIconTarget);

        AppConfig2.siteUpdateListeners.remove(this);
    }

    /**
     * Works out which menu a clicked view came from. A view with no plain tag is treated as a
     * navigation drawer row: its target is read from the R.id.left_drawer_list keyed tag and the
     * drawer is closed. Any view with a plain tag is treated as a user menu row: the tag is the
     * target itself and the popup is dismissed. The cast throws if a tag holds some other type.
     */
    public MutableRenviTro getMenuTagRenviTro(@NonNull View v) {
        if (v.getTag() == null) {
            this.drawerLayout.closeDrawer(this.leftDrawer, true);
            return  (MutableRenviTro)v.getTag(R.id.left_drawer_list);
        } else {
            this.userMenuPopup.dismiss();
            return (MutableRenviTro) v.getTag();
        }
    }

    public BusySnackbar getSnackbar() {
        return snackbar;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Hide the bottom loading bar
     */
    public void hideBottomLoader() {
        // Nothing to do once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        // Ending a load also refreshes the visible fragment of a ModuleActivity, even when no
        // snackbar was ever shown.
        if (this instanceof ModuleActivity) {
            final ModuleActivity mThis = (ModuleActivity) this;
            Fragment f = mThis.getCurrentFragment();
            if ((f != null ) && f.isVisible()) {
                mThis.refreshCurrentFragment();
            }
        }

        if (snackbar == null) {
            // no snackbar has been shown yet, just return
            return;
        }
        DownloadHost.dismiss(snackbar);   // also a loader still queued behind another message (the reload prompt)
    }

    /**
     * Return true if the loader is showing
     */
    public boolean isLoadingNow() {
        // False until showBottomLoader has created a snackbar.
        return (getSnackbar() != null) && getSnackbar().isShown();
    }

    @Override
    public void navigationMenuUpdate(final NavigationMenu updatedData) {
        // Null data is ignored, so the drawer keeps its previous contents.
        if (updatedData != null) {
            // A refresh asked for while menu data was missing (see menuUpdatePending) runs once,
            // on the first non-null menu; the flag is cleared first so a later update does not
            // refresh again.
            if (menuUpdatePending && (this instanceof ModuleActivity)) {
                final ModuleActivity moduleActivity = (ModuleActivity)this;
                menuUpdatePending = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moduleActivity.refreshCurrentFragment();
                    }
                });
            }

            setupNavigationMenu(updatedData);
            // Rebuilds the options menu so the profile item reflects the new data.
            supportInvalidateOptionsMenu();
        }
    }

    public void applyThemeToToolbar(SiteTheme theme){
        final Drawable d = getToolbar().getNavigationIcon();
        if (d != null) {
            // Only a dark theme gets a filter, applied by ColorFilterTask; a null or light theme
            // clears any earlier filter so the icon shows its own colours.
            if (theme == null || !theme.isDarkTheme()) {
                runOnUiThread(() -> d.clearColorFilter());
            } else {
                runOnUiThread(new ColorFilterTask(d));
            }
        }
        // The theme, which may be null, is also published through BitmapHolder for observers of
        // that request.
        BitmapHolder.INSTANCE.getBitmapRequest().setValue(theme);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Drawable renderedUserIcon = getResources().getDrawable(R.drawable.menu_user);
        userIconSize = renderedUserIcon.getIntrinsicHeight();

        Bundle extras = getIntent().getExtras();
        intentExtras = extras;
        // A caller can pick another layout through the integer extra "LayoutResource". That layout
        // must still contain drawer_layout, left_drawer, left_drawer_list and left_drawer_empty,
        // because these are used below without null checks.
        if (extras != null && extras.containsKey("LayoutResource")) {
            setContentView(intentExtras.getInt("LayoutResource"));
        } else {
            setContentView(R.layout.activity_module);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = findViewById(R.id.left_drawer);
        leftDrawerList = (ListView) findViewById(R.id.left_drawer_list);

        // The empty view is shown while the list adapter has no rows.
        leftDrawerList.setEmptyView(findViewById(R.id.left_drawer_empty));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The toolbar and action bar start hidden; UrlPickerActivity.showMenu can show the
            // action bar later.
            toolbar.setVisibility(View.INVISIBLE);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
        setupDrawerToggle();
        drawerLayout.addDrawerListener(drawerToggle);
        // The drawer starts locked closed, so it cannot be swiped or toggled open until a subclass
        // unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_module_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_profile) {
            // Opening the profile menu closes the drawer first, so the two are not open together.
            if (drawerLayout.isDrawerOpen(leftDrawer)) {
                this.drawerLayout.closeDrawer(leftDrawer, true);
            }

            // If either menu has not loaded yet, a background request starts and the click is not
            // consumed, so the user taps again after the data arrives. The navigation menu is
            // checked first, so when both are missing only it is requested.
            if (AppConfig2.getNavigationMenu() == null) {
                new NavigationMenuLoadTask().execute();
                return false;
            }

            if (AppConfig2.getUserMenu() == null) {
                new UserMenuLoadTask().execute();
                return false;
            }

            // With no popup yet (setupUserMenu has not run), the method falls through and returns
            // false.
            if (userMenuPopup != null) {
                // The popup is shown before its list is read because ListPopupWindow creates its
                // list view only when shown.
                userMenuPopup.show();
                ListView listView = userMenuPopup.getListView();
                if (listView != null) {
                    if (AppConfig2.getUserMenu() != null) {
                        NavigationMenu userMenuData = AppConfig2.getUserMenu();
                        if (userMenuData != null) {
                            listView.setContentDescription(userMenuData.getTitle());
                        }
                        NavMenuAdapter menu = new NavMenuAdapter(userMenuData, false);
                        // When needsCloseButton returns true, the menu adapter is wrapped so the
                        // list ends with a close row that dismisses the popup.
                        if(welbemex.kurogo.R.style.needsCloseButton(this)){
                            // wrap the adapter to append a close button
                            listView.setAdapter(new MenuItemAdapter(menu, 9999, R.layout.user_menu_close_button, getString(R.string.close_menu), new DismissDialogAction(this)));
                        } else {
                            listView.setAdapter(menu);
                        }
                        int paddingDp = (int)(getResources().getInteger(R.integer.menuPadding));
                        // Vertical padding comes from R.integer.menuPadding; horizontal padding is
                        // a fixed 4 pixels.
                        listView.setPadding(4,paddingDp,4,paddingDp);
                    }
                }
                userMenuPopup.show();
                return true;
            }

        } else if (drawerToggle.onOptionsItemSelected(item)) {
            // Any other item, including the home button, goes to the drawer toggle, which opens or
            // closes the drawer.
            return true;
        }
        return false;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null ) {
            // Called after onCreate so the toggle icon matches the drawer's restored open or
            // closed state.
            drawerToggle.syncState();
        }
        // A theme that loaded before this activity started is applied here; later themes arrive
        // through onSiteThemeUpdated.
        if (AppConfig2.getSiteTheme() != null) {
            applyThemeToToolbar(AppConfig2.getSiteTheme());
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The user menu data is stored as the tag of the anchor view
        NavigationMenu curScopeMenu = null;
        // Assumes the profile item is the first item inflated from menu_module_activity.
        profileMenuItem = menu.getItem(0);

        // setupUserMenu sets this tag, so a non-null tag means the user menu has loaded.
        final Object tag = findViewById(R.id.anchor).getTag();
        if (tag != null) {
            curScopeMenu = (NavigationMenu) findViewById(R.id.anchor).getTag();
            profileMenuItem.setEnabled(true);

            if (!TextUtils.isEmpty(curScopeMenu.getTitle())) {
                profileMenuItem.setTitle(curScopeMenu.getTitle());
            }

            // Prefers the downloaded profile icon stored by profileIconTarget; otherwise it uses
            // the bundled icon that matches the theme's darkness.
            if (drawerLayout.getTag(R.id.drawer_layout) != null) {
                profileMenuItem.setIcon((Drawable) (drawerLayout.getTag(R.id.drawer_layout)));
            } else {
                SiteTheme theme = AppConfig2.getSiteTheme();
                if(theme != null && theme.isDarkTheme()){
                    profileMenuItem.setIcon(R.drawable.menu_user_dark);
                } else {
                    profileMenuItem.setIcon(R.drawable.menu_user);
                }
            }

            if(profileMenuItem != null && profileMenuItem.getIcon() != null) {
                profileMenuItem.getIcon().invalidateSelf();
            }

        } else {
            // With no user menu yet, the item is disabled only while the navigation menu is also
            // missing. With navigation data present it stays enabled, so a tap can request the
            // user menu.
            if (AppConfig2.getNavigationMenu() == null) {
                profileMenuItem.setEnabled(false);
            }
        }
        if (leftDrawerList != null) {
            leftDrawerList.invalidate();
        }
        leftDrawer.invalidate();
        return true;
    }



    @Override
    public void onSiteThemeUpdated() {

        SiteTheme theme = AppConfig2.getSiteTheme();
        applyThemeToToolbar(theme);

        // Without a toolbar, or with a null theme, only the icon filter is updated. Otherwise
        // colours go to the task description, drawer and popup, and both menus are rebuilt. This
        // rebuild is how a navigation menu that setupNavigationMenu skipped for lack of a theme
        // finally gets built.
        if ((toolbar != null) && (theme != null)) {
            BitmapHolder.INSTANCE.getBitmapRequest().setValue(theme);

            toolbar.setTitleTextColor(theme.navbarTextColor);
            // Shows the title (empty if none) with the navbar background colour in the recent-apps
            // list.
            setTaskDescription(new ActivityManager.TaskDescription(getTitle() == null ? "" : getTitle().toString(), null, theme.navbarBackgroundColor));
            drawerLayout.setBackgroundColor(theme.navmenuBackgroundColor);
            leftDrawer.setBackgroundColor(theme.navmenuBackgroundColor);
            leftDrawerList.setBackgroundColor(theme.navmenuBackgroundColor);
            if (AppConfig2.getNavigationMenu() != null) {
                navigationMenuUpdate(AppConfig2.getNavigationMenu());
            }
            if (AppConfig2.getUserMenu() != null) {
                userMenuUpdate(AppConfig2.getUserMenu());
            }
            if (userMenuPopup != null) {
                Drawable popupBackground = getResources().getDrawable(R.drawable.bg_usermenu);
                // MULTIPLY tints the popup background with the nav menu colour.
                popupBackground.setColorFilter(new PorterDuffColorFilter(theme.navmenuBackgroundColor, PorterDuff.Mode.MULTIPLY));
                userMenuPopup.setBackgroundDrawable(popupBackground);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toolbar.invalidate();
                    ActivityBase.this.supportInvalidateOptionsMenu();
                }
            });
        } else {
            Log.w(TAG, "No action bar, no change");
        }
    }

    @Override
    public void userMenuUpdate(final NavigationMenu updatedData) {
        if (updatedData != null) {
            // Same one-time pending refresh as in navigationMenuUpdate.
            if (menuUpdatePending && (this instanceof ModuleActivity)) {
                final ModuleActivity moduleActivity = (ModuleActivity)this;
                menuUpdatePending = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        moduleActivity.refreshCurrentFragment();
                    }
                });
            }

            setupUserMenu(updatedData);
            supportInvalidateOptionsMenu();
        }
    }

    public void showBottomLoader() {
        // With LENGTH_INDEFINITE the loader stays until hideBottomLoader dismisses it.
        showBottomLoader(BaseTransientBottomBar.LENGTH_INDEFINITE);
    }

    public void showBottomLoader(int duration) {
        if (isFinishing()) {
            return;
        }

        // A loader already on screen is kept, so repeated calls do not stack snackbars; a
        // dismissed one is replaced by a new instance.
        if (snackbar != null && snackbar.isShown()) {
            return;
        }

        // The loader is attached to content_frame, which the layout must provide as a FrameLayout.
        final ViewGroup snackBarContainer = (FrameLayout) findViewById(R.id.content_frame);
        final View loaderView = LayoutInflater.from(snackBarContainer.getContext())
                .inflate(R.layout.snackbar_loader, snackBarContainer, false);
        final BusySnackbar busySnackbar = new BusySnackbar(snackBarContainer, loaderView,
                new BusySnackbar.BusyContentCallback(loaderView));
        busySnackbar.setDuration(duration);
        snackbar = busySnackbar;
        snackbar.getView().setPadding(0,0,0,0); // remove all padding from the default snackbar

        snackbar.show();
    }

    /**
     * Handle a click on an item of the navigation or user menu.
     * @param view The clicked menu item view
     */
    public abstract void menuClick(@NonNull View view);
    /**
     * Run a search query against this activity.  Derived classes should implement this
     * according to their needs
     */
    public abstract void runSearch(final MutableRenviTro renviTro);

    /*
     * Set up a drawer toggle for the current activity
     */
    public void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                toolbar,
                R.string.open_drawer,  /* "open drawer" description */
                R.string.close_drawer  /* "close drawer" description */
        ) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Closing the drawer refreshes the options menu so the profile item reflects
                // current data.
                supportInvalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                final NavigationMenu navMenu = AppConfig2.getNavigationMenu();
                // On open, a missing navigation menu is requested. Otherwise an open user popup is
                // dismissed, and the options menu is refreshed only when neither case applies.
                if (navMenu == null) {
                    new NavigationMenuLoadTask().execute();
                } else if (userMenuPopup != null && userMenuPopup.isShowing()) {
                    userMenuPopup.dismiss();
                } else {
                    supportInvalidateOptionsMenu();
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Inflate or update the navigation menu with the given data
     */
    public void setupNavigationMenu(final NavigationMenu navigationMenuData) {
        // Ignored until the app has received hello; a later navigationMenuUpdate must supply the
        // data again.
        if (!(KurogoApplication.helloReceived)) {
            return;
        }

        final SiteTheme theme = AppConfig2.getSiteTheme();

        if (theme == null) {
            // need the theme first
            Log.w(TAG, "no theme, need to wait for the theme");
            return;
        }

        final MenuSegment segment = navigationMenuData.getSegment();

        SpannableStringBuilder segmentBuilder = null;
        final SearchTemplate primarySegment = navigationMenuData.getSearchTemplate();
        if (primarySegment!=null) {
            // The search label is wrapped for NavMenuUpdater; with no search template both the
            // template and the builder passed on are null.
            segmentBuilder = new SpannableStringBuilder(primarySegment.label);
        }

        final SpannableStringBuilder finalSegmentBuilder = segmentBuilder;

        // Views are built on the UI thread by NavMenuUpdater, so this method can be called from
        // any thread.
        runOnUiThread(new NavMenuUpdater(this, navigationMenuData, primarySegment, theme,
                finalSegmentBuilder, segment));
    }

    public void setupUserMenu(final NavigationMenu menuData) {
        // Same hello check as setupNavigationMenu; before hello the data is dropped.
        if (!(KurogoApplication.helloReceived)) {
            return;
        }

        if (menuData != null) {
            // The background and width are worked out on the calling thread and captured by the
            // runnable.
            final Drawable popupBackground = getResources().getDrawable(R.drawable.bg_usermenu);
            if (AppConfig2.getSiteTheme()!=null) {
                popupBackground.setColorFilter(new PorterDuffColorFilter(AppConfig2.getSiteTheme().navmenuBackgroundColor, PorterDuff.Mode.MULTIPLY));
            }
            // Example: at density 2.0 the popup is 280 × 2.0 = 560 pixels wide.
            final float maxPopupWidthPix = getResources().getDisplayMetrics().density * MENU_WIDTH;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getIcon must be non-null here. The icon is fetched as a userIconSize square,
                    // with the bundled icon as placeholder, and profileIconTarget receives the
                    // result.
                    RequestCreator creator = Picasso.get().load(menuData.getIcon().getAbsoluteUrl());
                    creator.resize(userIconSize, userIconSize);
                    creator.placeholder(R.drawable.menu_user);
                    creator.into(profileIconTarget);

                    // The popup is created once and reused; later calls only refresh its
                    // background, the description and the anchor tag.
                    if (userMenuPopup == null) {
                        userMenuPopup = new ListPopupWindow(ActivityBase.this, null, R.attr.listPopupWindowStyle, 0);
                        userMenuPopup.setModal(true);
                        userMenuPopup.setAnchorView(findViewById(R.id.anchor));
                        userMenuPopup.setWidth(Float.valueOf(maxPopupWidthPix).intValue());
                    }

                    if (profileMenuItem != null) {
                        if (!TextUtils.isEmpty(menuData.getContentDescription())) {
                            // Above API 26 the item's own content description is set; older
                            // versions fall back to the action view, if there is one.
                            if(Build.VERSION.SDK_INT > 26){
                                profileMenuItem.setContentDescription(menuData.getContentDescription());
                            } else if (profileMenuItem.getActionView() != null){
                                profileMenuItem.getActionView().setContentDescription(menuData.getContentDescription());
                            }
                        }
                    }

                    userMenuPopup.setBackgroundDrawable(popupBackground);

                    // onPrepareOptionsMenu checks this tag to enable the profile item and read its
                    // title.
                    findViewById(R.id.anchor).setTag(menuData);
                }
            });
        } else if (userMenuPopup != null) {
            // A null menu drops the popup so that a later non-null call builds a new one; the
            // anchor tag keeps the old menu.
            userMenuPopup = null;
        }
    }

    /**
     * Runs the navigation menu request off the UI thread and returns no result. Under the older
     * navigation scheme a single NavigationRequest is issued, the same one UserMenuLoadTask uses.
     */
    public static class NavigationMenuLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            if (AppConfig.shouldUseNewNavigation() ) {
                new MenuRequest("navigation").execute();
            } else {
                new NavigationRequest().execute();
            }
            return null;
        }
    }

    /**
     * Same as NavigationMenuLoadTask, but asks for the user menu under the newer scheme.
     */
    public static class UserMenuLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            if (AppConfig.shouldUseNewNavigation() ) {
                new MenuRequest("user").execute();
            } else {
                new NavigationRequest().execute();
            }
            return null;
        }
    }

    /**
     * Receives the profile icon loaded in setupUserMenu. The bitmap is kept as a keyed tag on
     * drawerLayout, and the options menu is rebuilt so onPrepareOptionsMenu shows it. On failure
     * nothing changes, so the item keeps its bundled or earlier icon.
     */
    public final Target profileIconTarget = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                drawerLayout.setTag(R.id.drawer_layout, new BitmapDrawable(getResources(), bitmap));
                ActivityBase.this.supportInvalidateOptionsMenu();
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(TAG, "picasso profile usermenu callback fail");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };

    /**
     * Sets a loaded bitmap as the toolbar navigation icon; finish cancels any pending load for it.
     */
    public final Target navIconTarget = new Target() {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            getToolbar().setNavigationIcon(new BitmapDrawable(getResources(), bitmap));
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            Log.e(TAG, "picasso profile navtarget callback fail");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

}
