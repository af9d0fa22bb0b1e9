/*
 * Holds the site's visual settings: colours, font size, padding and icon choices for the navbar,
 * nav menu, full-screen loader and body. Defaults come from app resources in the constructor, and
 * applyStyles overwrites only the values present in a site theme JSON. Listeners are kept as weak
 * references in a static list; addListener notifies a new listener at once, and notifyListeners
 * later posts an update to every live listener on the main thread.
 */
package app.location4;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.welbemex.imodo.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import welbemex.kurogo.R.style;
import welbemex.kurogo.application.KurogoApplication;

public class SiteTheme {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak references let a registered activity be collected; references that have been cleared
     * stay in the list and are skipped when listeners are notified.
     */
    public static final ArrayList<WeakReference<ThemeListener>> listeners = new ArrayList<>();

    public int navbarBackgroundColor;
    public int navbarTextColor;
    public int navbarTextSize;
    public String navbarIconStyle;

    public int navmenuBackgroundColor;
    public int navmenuBorderColor;
    public int navmenuLinkColor;
    public int navmenuLinkSelectedColor;
    public int navmenuListBackgroundColor;
    public int navmenuTextColor;
    public int navmenuSecondaryTextColor;

    public int fullScreenLoaderBackgroundColor;
    public int fullScreenLoaderForegroundColor;

    public int bodyBackgroundColor;
    public int baseFontSize;
    public int standardPadding;
    /** The icon of the navigation menu that the theme gives; null: the menu's own icon is loaded. */
    public String navmenuIcon;

    public interface ThemeListener {
        void onSiteThemeUpdated();
    }

    /** The activity takes the site's theme: a theme listener is registered and told at once. */
    public static void update(Activity activity) {
        if (activity instanceof ThemeListener) {
            addListener((ThemeListener) activity);
        }
    }

    /**
     * The listener is notified synchronously on the caller's thread, even when it was registered
     * before; the identity check stops duplicate entries.
     */
    public static void addListener(ThemeListener listener) {
        if (!containsListener(listener)) {
            listeners.add(new WeakReference(listener));
        }
        listener.onSiteThemeUpdated();
    }

    private static boolean containsListener(ThemeListener listener) {
        for (WeakReference<ThemeListener> existing : listeners) {
            if (existing.get() == listener) {
                return true;
            }
        }
        return false;
    }

    /**
     * navbarTextColor, navbarTextSize and navbarIconStyle get no default here, so they stay 0 or
     * null until a theme sets them, and the list background starts with the same colour as the nav
     * menu background.
     */
    public SiteTheme() {
        Resources resources = KurogoApplication.instance.getResources();
        navbarBackgroundColor = resources.getColor(R.color.defaultNavbarBackgroundColor);
        navmenuBackgroundColor = resources.getColor(R.color.defaultNavmenuBackgroundColor);
        navmenuBorderColor = resources.getColor(R.color.defaultNavmenuBorderColor);
        navmenuLinkColor = resources.getColor(R.color.defaultNavmenuLinkColor);
        navmenuLinkSelectedColor = resources.getColor(R.color.defaultNavmenuLinkSelectedColor);
        navmenuListBackgroundColor = resources.getColor(R.color.defaultNavmenuBackgroundColor);
        navmenuTextColor = resources.getColor(R.color.defaultNavmenuTextColor);
        navmenuSecondaryTextColor = resources.getColor(R.color.defaultNavmenuSecondaryTextColor);

        fullScreenLoaderBackgroundColor = resources.getColor(R.color.defaultFullScreenLoaderBackgroundColor);
        fullScreenLoaderForegroundColor = resources.getColor(R.color.boldBlack);

        bodyBackgroundColor = resources.getColor(R.color.bodyBackground);
        baseFontSize = 16;
        standardPadding = 12;
    }

    /**
     * Every key is applied only when present and not JSON null, and the current value is passed to
     * parseColor or parseSize as the fallback, so a partial theme keeps earlier or default values.
     */
    public void applyStyles(JsonNode jsonTheme) {
        // the body background colour is read from the nested "styles" element
        JsonNode json = jsonTheme.get("styles");
        if (json != null && !json.isNull()) {
            // findValue searches the whole "styles" subtree and returns the first match; all other
            // keys are read only from the top level of jsonTheme.
            JsonNode val = json.findValue("body_background_color");
            if (val != null && !val.isNull()) {
                bodyBackgroundColor = style.parseColor(val, bodyBackgroundColor);
            }
        }
        json = jsonTheme;

        //navbar styles
        JsonNode val = json.get("navbar_background_color");
        if (val != null && !val.isNull()) {
            navbarBackgroundColor = style.parseColor(val, navbarBackgroundColor);
        }

        val = json.get("navbar_text_color");
        if (val != null && !val.isNull()) {
            navbarTextColor = style.parseColor(val, navbarTextColor);
        }

        val = json.get("navbar_icon_style");
        if (val != null && !val.isNull()) {
            navbarIconStyle = val.asText("light");
        }

        //nav stuff
        val = json.get("navmenu_icon");
        if (val != null && !val.isNull()) {
            navmenuIcon = val.asText();
        }

        val = json.get("navmenu_background_color");
        if (val != null && !val.isNull()) {
            navmenuBackgroundColor = style.parseColor(val, navmenuBackgroundColor);
        }

        val = json.get("navmenu_border_color");
        if (val != null && !val.isNull()) {
            navmenuBorderColor = style.parseColor(val, navmenuBorderColor);
        }

        val = json.get("navmenu_footer_text_color");
        if (val != null && val.isNull()) {
            style.parseColor(val, 0);
        }

        val = json.get("navmenu_link_color");
        if (val != null && !val.isNull()) {
            navmenuLinkColor = style.parseColor(val, navmenuLinkColor);
        }

        val = json.get("navmenu_link_selected_color");
        if (val != null && !val.isNull()) {
            navmenuLinkSelectedColor = style.parseColor(val, navmenuLinkSelectedColor);
        }

        val = json.get("navmenu_list_background_color");
        if (val != null && !val.isNull()) {
            navmenuListBackgroundColor = style.parseColor(val, navmenuListBackgroundColor);
        }

        val = json.get("navmenu_text_color");
        if (val != null && !val.isNull()) {
            navmenuTextColor = style.parseColor(val, navmenuTextColor);
        }

        val = json.get("navmenu_secondary_text_color");
        if (val != null && !val.isNull()) {
            navmenuSecondaryTextColor = style.parseColor(val, navmenuSecondaryTextColor);
        }

        val = json.get("fullscreen_loader_background_color");
        if (val != null && !val.isNull()) {
            fullScreenLoaderBackgroundColor = style.parseColor(val, fullScreenLoaderBackgroundColor);
        }

        val = json.get("fullscreen_loader_foreground_color");
        if (val != null && !val.isNull()) {
            fullScreenLoaderForegroundColor = style.parseColor(val, fullScreenLoaderForegroundColor);
        }

        // base font size for scaling...
        val = json.get("base_font_size");
        if (val != null && !val.isNull()) {
            baseFontSize = style.parseSize(val, baseFontSize, baseFontSize);
        }

        // padding...
        val = json.get("standard_padding");
        if (val != null && !val.isNull()) {
            standardPadding = style.parseSize(val, standardPadding, baseFontSize);
        }

        val = json.get("navbar_text_size");
        if (val != null && !val.isNull()) {
            navbarTextSize = style.parseSize(val, navbarTextSize, baseFontSize);
        }
    }

    public boolean isDarkTheme() {
        // True only for "dark" in any letter case; lowercasing with Locale.ENGLISH keeps the
        // comparison unaffected by the device's language, and a null or other style gives false.
        return (null != navbarIconStyle && navbarIconStyle.toLowerCase(Locale.ENGLISH).equals("dark"));
    }

    public void notifyListeners() {
        if (listeners.size() > 0) {
            // Posting to the main-looper handler runs listeners on the UI thread whichever thread
            // calls this; the list is read when the post runs, not when it is made.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (WeakReference<ThemeListener> ref : listeners) {
                        ThemeListener listener = ref.get();
                        if (listener != null) {
                            listener.onSiteThemeUpdated();
                        }
                    }
                }
            });
        }
    }
}
