/*
 * Runnable that applies a navigation menu model, an optional search template, a footer and the
 * site theme to an ActivityBase's drawer. It toggles the toolbar navigation icon, creates or
 * restyles a search header, creates a text or HTML footer once and afterwards only shows or hides
 * it, and loads the menu icon when the theme has none. It then installs a fresh NavMenuAdapter,
 * enables the drawer indicator and unlocks the drawer. Header and footer views are kept on the
 * activity and added to the list once, so repeated runs restyle them instead of stacking them. Any
 * throwable is rethrown unchecked.
 */
package app.activityresult;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.welbemex.imodo.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.renvitro.RenviTroCreator;
import app.renvitro.MutableRenviTro;
import app.launch.NavMenuAdapter;
import app.location4.SiteTheme;
import app.navigation.model.MenuSegment;
import app.navigation.model.NavigationMenu;
import app.navigation.model.SearchTemplate;
import app.util.UrlWebViewClient;
import welbemex.kurogo.application.AppConfig;

public final class NavMenuUpdater implements Runnable {
    public final ActivityBase navActivity;
    public final NavigationMenu navState;
    public final SearchTemplate searchState;
    public final SiteTheme colorScheme;
    public final SpannableStringBuilder queryHint;
    public final MenuSegment footerState;

    public NavMenuUpdater(ActivityBase navActivity, NavigationMenu navState, SearchTemplate searchState, SiteTheme colorScheme, SpannableStringBuilder queryHint, MenuSegment footerState) {
        this.navActivity = navActivity;
        this.navState = navState;
        this.searchState = searchState;
        this.colorScheme = colorScheme;
        this.queryHint = queryHint;
        this.footerState = footerState;
    }

    @Override
    public final void run() {
        try {
            ActivityBase activity = this.navActivity;
            NavigationMenu data = this.navState;
            SearchTemplate search = this.searchState;
            SiteTheme colorScheme = this.colorScheme;
            SpannableStringBuilder queryHint = this.queryHint;
            MenuSegment footerState = this.footerState;
            // An empty section list hides the navigation icon; any sections bring it back.
            if (data.getSections().isEmpty()) {
                activity.getToolbar().hideNavigationIcon();
            } else {
                activity.getToolbar().restoreNavigationIcon();
            }
            // The content description is set only when it is non-empty and the toolbar field is
            // set, while getToolbar() above is called without such a check.
            if (!TextUtils.isEmpty(data.getContentDescription()) && activity.toolbar != null) {
                activity.toolbar.setNavigationContentDescription(data.getContentDescription());
            }
            if (search != null) {
                boolean inflateHeader = true;
                int color = colorScheme.navmenuLinkColor;
                // A new search header is inflated only when no searchView exists yet or the list
                // has no header; otherwise the existing one is restyled. For example, on a second
                // run with the header already added, inflateHeader is false.
                if (!(activity.searchView == null || activity.leftDrawerList.getHeaderViewsCount() < 1)) {
                    inflateHeader = false;
                }
                if (inflateHeader) {
                    View inflate = LayoutInflater.from(this.navActivity).inflate(R.layout.navmenu_search_view, (ViewGroup) null);
                    activity.searchView = (SearchView) inflate;
                    activity.leftDrawerList.addHeaderView(inflate);
                }
                ViewGroup searchGroup = activity.searchView;
                View findViewById = searchGroup.findViewById(R.id.search_edit_frame);
                ImageView imageView = null;
                // The magnifier icon is looked up inside the edit frame; if either view is missing
                // or the icon is not an ImageView, tinting is skipped.
                if (!(findViewById == null || (findViewById = findViewById.findViewById(R.id.search_mag_icon)) == null)) {
                    imageView = findViewById instanceof ImageView ? (ImageView) findViewById : null;
                }
                if (imageView != null) {
                    imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
                // Unlike the magnifier, these child lookups and casts are not null-checked, so the
                // search layout must contain them.
                EditText textView = (EditText) activity.searchView.findViewById(R.id.search_src_text);
                textView.setBackgroundColor(colorScheme.navmenuListBackgroundColor);
                textView.setTextColor(colorScheme.navmenuLinkColor);
                ((ImageView) activity.searchView.findViewById(R.id.search_close_btn)).getDrawable().setColorFilter(new PorterDuffColorFilter(colorScheme.navmenuLinkColor, PorterDuff.Mode.MULTIPLY));
                textView.setHintTextColor(colorScheme.navmenuLinkColor);
                // The one-argument setTextSize takes scaled pixels, so baseFontSize is read as sp.
                textView.setTextSize(colorScheme.baseFontSize);
                activity.searchView.setBackground(new ColorDrawable(colorScheme.navmenuListBackgroundColor));
                // Colour 0 is fully transparent ARGB and flag 33 is
                // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; the span covers the first search.text.length()
                // characters, so queryHint must be at least that long or setSpan throws.
                queryHint.setSpan(new ForegroundColorSpan(0), 0, search.text.length(), 33);
                activity.searchView.setQueryHint(queryHint);
                activity.searchView.setOnQueryTextListener(new SearchQueryListener(activity, search));
                activity.searchView.setVisibility(0);
            } else if (activity.leftDrawerList.getHeaderViewsCount() > 0) {
                activity.searchView.setVisibility(8);
            }
            // A footer is shown only when it has html or text; text takes priority, so html is
            // used only when text is empty.
            if (footerState != null && (!TextUtils.isEmpty(footerState.html) || !TextUtils.isEmpty(footerState.text))) {
                // The footer is created once; after that the existing view is only made visible
                // again and keeps its old content and styling.
                if (activity.footerView == null || activity.leftDrawerList.getFooterViewsCount() < 1) {
                    if (!TextUtils.isEmpty(footerState.text)) {
                        activity.footerView = LayoutInflater.from(activity).inflate(R.layout.navmenu_new_footer, (ViewGroup) null);
                        // A footer with a URL is tinted as a link, made clickable and carries the
                        // parsed URL as its view tag next to a MenuClickListener; without a URL it
                        // uses the plain text colour and is not clickable.
                        if (!TextUtils.isEmpty(footerState.url)) {
                            ((TextView) activity.footerView).setTextColor(colorScheme.navmenuLinkColor);
                            activity.footerView.setClickable(true);
                            String str = footerState.url;
                            // Fails if RenviTroCreator is not initialised.
                            MutableRenviTro footerUrl = RenviTroCreator.create(str);
                            activity.footerView.setTag(footerUrl);
                            activity.footerView.setOnClickListener(new MenuClickListener(activity));
                        } else {
                            ((TextView) activity.footerView).setTextColor(colorScheme.navmenuTextColor);
                            activity.footerView.setClickable(false);
                        }
                        // API 24 and later use the flag overload, where 63 is
                        // Html.FROM_HTML_MODE_COMPACT; older versions use the single-argument
                        // form.
                        if (Build.VERSION.SDK_INT >= 24) {
                            ((TextView) activity.footerView).setText(Html.fromHtml(footerState.text, 63));
                        } else {
                            ((TextView) activity.footerView).setText(Html.fromHtml(footerState.text));
                        }
                    } else {
                        activity.footerView = LayoutInflater.from(activity).inflate(R.layout.navmenu_footer, (ViewGroup) null);
                        activity.footerView.setClickable(false);
                        WebView webView = (WebView) activity.footerView;
                        // Layer type 1 is View.LAYER_TYPE_SOFTWARE and cache mode 2 is
                        // WebSettings.LOAD_NO_CACHE, so the footer page is loaded without the
                        // cache.
                        webView.setLayerType(1, null);
                        webView.getSettings().setCacheMode(2);
                        webView.getSettings().setUserAgentString(AppConfig.getUserAgent());
                        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                        webView.setWebViewClient(new UrlWebViewClient());
                        ((WebView) activity.footerView).loadDataWithBaseURL(app.location4.AppConfig2.baseUrl, footerState.html, "text/html", "utf-8", (String) null);
                        activity.footerView.setBackgroundColor(colorScheme.navmenuListBackgroundColor);
                        // The height converts heightDp to pixels using the display density and
                        // truncates the result; for example, density 1.5 and heightDp 45 give
                        // 67.5, stored as 67 px. The width of -1 is MATCH_PARENT.
                        int integer = Float.valueOf(activity.getResources().getDisplayMetrics().density * footerState.heightDp).intValue();
                        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, integer);
                        View view = activity.footerView;
                        view.setLayoutParams(layoutParams);
                    }
                    activity.leftDrawerList.addFooterView(activity.footerView);
                } else {
                    activity.footerView.setVisibility(0);
                }
            } else if (activity.footerView != null) {
                activity.footerView.setVisibility(8);
            }
            // The remote menu icon is fetched only when the theme has no icon of its own, resized
            // to a 44 dp square (unit 1 is COMPLEX_UNIT_DIP); for example, density 3.0 gives 132
            // px.
            if (colorScheme.navmenuIcon == null) {
                int dimension = (int) TypedValue.applyDimension(1, 44.0f, activity.getResources().getDisplayMetrics());
                RequestCreator request = Picasso.get().load(data.getIcon().getExternalUrl());
                request.resize(dimension, dimension);
                request.into(activity.navIconTarget);
            }
            // A new adapter replaces the list contents on every run, while the header and footer
            // views added earlier stay attached to the list.
            activity.leftDrawerList.setAdapter(new NavMenuAdapter(data, true));
            if (!activity.drawerToggle.isDrawerIndicatorEnabled()) {
                activity.drawerToggle.setDrawerIndicatorEnabled(true);
            }
            activity.supportInvalidateOptionsMenu();
            // Lock mode 0 unlocks the drawer, undoing the locked-closed mode set by
            // ActionBarClearer and ActionBarResetter.
            activity.drawerLayout.setDrawerLockMode(0);
            if (activity.searchView != null) {
                // The search header gets at least the theme's action bar height, and the
                // TypedArray is recycled after reading.
                TypedArray obtainStyledAttributes = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
                activity.searchView.setMinimumHeight((int) obtainStyledAttributes.getDimension(0, 0.0f));
                obtainStyledAttributes.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception from run() without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
