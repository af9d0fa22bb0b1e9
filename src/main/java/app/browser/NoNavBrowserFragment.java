/*
 * Shows a page in a web view with pull-to-refresh. onCreateView binds the web view, bottom loader
 * and swipe layout and keeps the "url" argument as pageAddress. onRefresh rebuilds a link from the
 * web view's address, or from pageAddress when that address is unusable, and passes it to
 * onIntentLoaded; finishLoading stops the spinner once loading ends.
 */
package app.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbemex.imodo.R;

import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import welbemex.kurogo.application.KurogoApplication;

public class NoNavBrowserFragment extends BrowserFragment
    implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = NoNavBrowserFragment.class.getSimpleName();


  /**
   * Keys on the "url" argument and uses a fixed fallback string when there are no arguments.
   */
  @Override
  public String getViewModelKey() {
    Bundle arguments = getArguments();
    if (arguments != null) {
      return arguments.getString("url");
    }
    return "OKBrowserFragmentNoNav";
  }

  /**
   * Runs the base completion first, then stops the spinner only while attached to an activity.
   */
  @Override
    public void finishLoading() {
  super.finishLoading();
        if (getActivity() != null) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }

    }

    @Override
    public void onRefresh() {
        if (this.getContext() != null && !KurogoApplication.isNetworkAvailable(this.getContext())) {
            Log.w(TAG, "no network, cancel onRefresh");
            swipeRefresh.setRefreshing(false);
        } else {
            RenviTroImpl link = null;
            String url = webView.getUrl();
            // An empty, malformed or data: address falls back to the requested address kept in
            // pageAddress.
            if (TextUtils.isEmpty(url) || !URLUtil.isValidUrl(url) || URLUtil.isDataUrl(url)) {
                url = this.pageAddress;
            }

            // RenviTroImpl needs both the app URL and the base URL, so this fails before building a
            // link without them.
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
            }
            // A null pageAddress leaves link null, and onIntentLoaded receives null.
            if (url != null) {
                link = new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
            }

            this.onIntentLoaded(link);
        }

    }

  @Override
  public String getLinkType() {
      return "internal_page";
  }

  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = super.onCreateView(inflater, container, savedInstanceState);
        if (myView == null) {
            return null;
        } else {
            this.webView = myView.findViewById(R.id.boringWebViewWV);
            this.bottomBar = myView.findViewById(R.id.bottomBarLoader);
            if (this.getArguments() != null) {
                // Records the requested address as the fallback that onRefresh uses.
                this.pageAddress = getArguments().getString("url");
            }

            this.swipeRefresh = myView.findViewById(R.id.pullToRefreshContainer);
            this.swipeRefresh.setOnRefreshListener(this);
            return myView;
        }
    }

  @Override
  public int getLayoutResId() {
      return R.layout.fragment_browser_no_nav;
  }

  /** Rethrows a checked exception without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast lets a checked exception leave a method that does not declare it.
      throw (T) thrown;
  }
}
