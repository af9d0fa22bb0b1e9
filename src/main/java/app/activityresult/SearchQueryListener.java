package app.activityresult;

import android.net.Uri;

import androidx.appcompat.widget.SearchView;

import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.menu.SearchTemplate;
import lombok.SneakyThrows;

/**
 * Turns search text into a URL built from searchTemplate and passes it to the activity's
 * runSearch.
 */
public class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final ActivityBase activity;
    public final SearchTemplate searchTemplate;

    public SearchQueryListener(ActivityBase activity, SearchTemplate searchTemplate) {
        this.activity = activity;
        this.searchTemplate = searchTemplate;
    }

    @Override
    @SneakyThrows
    public boolean b(String s) {
        // Null or empty text is ignored but still returns true. Uri.Builder encodes the query, so
        // "/search" with parameter q and text "a b" gives "/search?q=a%20b".
        if ((s != null) && (s.length() > 0)) {
            activity.drawerLayout.c(activity.leftDrawer, true);

            String searchUrl = Uri.parse(searchTemplate.url)
                    .buildUpon()
                    .appendQueryParameter(searchTemplate.queryParameter, s)
                    .toString();

            // Throws through SneakyThrows unless RenviTroCreator has been initialized.
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw new Exception("RenviTroCreator.init() must be called before calling create()");
            }
            RenviTroImpl renviTro = null;
            if (searchUrl != null) {
                renviTro = new RenviTroImpl(searchUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
            }

            activity.runSearch(renviTro);
        }
        return true;
    }

    @Override
    public boolean a(String s) {
        return false;
    }
}
