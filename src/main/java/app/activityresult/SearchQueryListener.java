/*
 * Turns a submitted search query into a URL built from a SearchTemplate and passes it to the
 * activity's runSearch, closing the drawer first.
 */
package app.activityresult;

import android.net.Uri;

import androidx.appcompat.widget.SearchView;

import app.renvitro.RenviTroCreator;
import app.renvitro.MutableRenviTro;
import app.navigation.model.SearchTemplate;

public class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final ActivityBase activity;
    public final SearchTemplate searchTemplate;

    public SearchQueryListener(ActivityBase activity, SearchTemplate searchTemplate) {
        this.activity = activity;
        this.searchTemplate = searchTemplate;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // A null or empty query does nothing, but true is still returned so the SearchView takes
        // no default action.
        if ((s != null) && (s.length() > 0)) {
            activity.drawerLayout.closeDrawer(activity.leftDrawer, true);

            // Example: template url "/search" with parameter "q" and query "cats" gives
            // "/search?q=cats"; the query is percent-encoded.
            String searchUrl = Uri.parse(searchTemplate.url)
                    .buildUpon()
                    .appendQueryParameter(searchTemplate.queryParameter, s)
                    .toString();

            // Throws unless RenviTroCreator has been initialized.
            MutableRenviTro renviTro = RenviTroCreator.create(searchUrl);

            activity.runSearch(renviTro);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing is not handled; only a submit starts a search.
        return false;
    }
}
