/*
 * Hosts a web view inside a pull-to-refresh layout and loads pages through ReloadTask. Each
 * incoming address is first normalized by RenviTroImpl against RenviTroCreator's app and base
 * URLs, and any normalizing path throws if either of those is missing. onCreateView binds the
 * views and the refresh listener, and onViewCreated seeds currentUrl and installs the web client
 * and script interfaces, so both must run before any load or refresh touches webView or
 * swipeRefresh. Loads go through startPageLoad, which onIntentLoaded and onRefresh call;
 * startPageLoad and setCurrentUrl republish isInternalUrlValid() to BitmapHolder.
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
import app.renvitro.Link;
import app.renvitro.MutableRenviTro;
import app.launch.UrlNavigator;
import app.location4.AppConfig2;
import app.location4.SiteTheme;
import app.page.PageOptions;
import app.pagerefresh.CacheUtils;
import app.util.BitmapHolder;
import app.util.VersionUtils;
import app.webview.CustomQueryInterface;
import app.webview.InterceptHeaders;
import app.webview.InterceptingWebViewClient;
import app.webview.WebViewHelper;
import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.webview.KgouiWebView;

/**
 * Shows Kurogo pages with pull-to-refresh. The URL fields hold the getExternalUrl() value of a
 * RenviTroImpl built from the app and base URLs, not the raw string passed in. They are volatile so
 * other threads see the latest write.
 */
public class KgoFragment extends BaseWebFragment implements SwipeRefreshLayout.OnRefreshListener {

  public static final String TAG = KgoFragment.class.getSimpleName();

  /**
   * When set, onRefresh reloads this address in preference to currentUrl; null or empty input to
   * setOverrideUrl clears it.
   */
  public volatile String overrideUrl = null;
  /**
   * Holds the normalized form written by setHomeUrl; null or empty input clears it.
   */
  public volatile String homeUrl = null;
  /**
   * May hold a normalized URL, a target-kind keyword, or the action of the current link, depending
   * on the branch taken in setCustomUrl.
   */
  public volatile String customUrl = null;
  /**
   * This holds the currently viewed link
   */
  public volatile String currentUrl = null;
  /**
   * Built in onViewCreated only when an activity is attached, then shared by setWebViewClient and
   * the "interception" script interface.
   */
  public InterceptingWebViewClient webClient;

  public volatile boolean hasLoaded = false;
  public volatile PageOptions pageOptions;

  /**
   * Keys on the "url" argument, so fragments for the same address share a key; a bundle without
   * "url" yields null, and no arguments gives the fixed fallback string.
   */
  @Override
  public String getViewModelKey() {
    Bundle arguments = getArguments();
    if (arguments != null) {
      return arguments.getString("url");
    }
    return "OKGoFragment";
  }

  /**
   * Forwards with skipLoader false, so a task built for a null link gets forceLoad false.
   */
  @Override
  public void onIntentLoaded(MutableRenviTro newLink) {

    startPageLoad(newLink, false);
  }


  /**
   * True only when currentUrl is set, a default URL is configured, and AppConfig2 allows the
   * link's fragment. Throws if RenviTroCreator has no app or base URL.
   */
  public boolean isInternalUrlValid() {
    // The volatile field is read once here so the link is built from a single value.
    String target = currentUrl;
    if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
      throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
    }
    RenviTroImpl renviTro = null;
    if (target != null) {
      renviTro = new RenviTroImpl(target, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
    }

    boolean valid = true;

    if (currentUrl == null || renviTro == null
        || AppConfig2.defaultUrl == null
        || !AppConfig2.isUrlAllowed(renviTro.getExternalUrl())) {
      valid = false;
    }
    return valid;
  }

  /**
   * Does nothing while isLoaded is set. A null link resolves currentUrl and runs ReloadTask with
   * forceLoad taken from skipLoader; a non-null link runs ReloadTask for its external URL and then
   * stores that URL as currentUrl.
   */
  public void startPageLoad(MutableRenviTro newLink, boolean skipLoader) {
    if (this.isLoaded) {
      if (newLink != null) {
        newLink.getExternalUrl();
      }

    } else {
      if (newLink == null) {
        // currentUrl is filled only when nothing has set it yet; a missing "url" argument falls
        // back to AppConfig2.defaultUrl, which may itself be null, and then no link is built and
        // nothing loads.
        if (this.currentUrl == null && this.getArguments() != null) {
          this.currentUrl = this.getArguments().getString("url");
          if (this.currentUrl == null) {
            this.currentUrl = AppConfig2.defaultUrl;
          }
        }

        String target = this.currentUrl;
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
          throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        RenviTroImpl link = null;
        if (target != null) {
          link = new RenviTroImpl(target, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
        }
        if (link != null) {



          // The bottom loader is shown only when no pull-to-refresh spinner is running, CacheUtils
          // reports the page needs a refresh, and the host is a ModuleActivity.
          if (!this.swipeRefresh.isRefreshing() && CacheUtils.needsRefresh(link.getExternalUrl())
              && this.getActivity() instanceof ModuleActivity) {
            ((ModuleActivity) this.getActivity()).showBottomLoader();
          }

          // forceLoad is assigned before execute so the task sees skipLoader from the start.
          ReloadTask task = new ReloadTask(this, this.lastUrl, link.getExternalUrl());
          task.forceLoad = skipLoader;
          task.execute(new Boolean[]{true});
        }
      } else {

        // currentUrl is updated after the task starts, so the isInternalUrlValid call below judges
        // the new link.
        new ReloadTask(this, this.lastUrl, newLink.getExternalUrl()).execute();
        this.currentUrl = newLink.getExternalUrl();
      }

      // Reached by both the null and non-null branches, after currentUrl has its final value.
      BitmapHolder.INSTANCE.isLoading().setValue(isInternalUrlValid());
    }
  }

  /**
   * Stores the normalized external URL. If normalization yields null, the previous value is kept,
   * while null or empty input clears the field.
   */
  public void setOverrideUrl(final String newOverrideUrl) {
    if (newOverrideUrl != null && !newOverrideUrl.isEmpty()) {
      if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
        throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
      }
      RenviTroImpl renviTro = new RenviTroImpl(newOverrideUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
      if (renviTro != null && renviTro.getExternalUrl() != null) {
        this.overrideUrl = renviTro.getExternalUrl();
      }
    } else {
      this.overrideUrl = null;
    }
  }

  /**
   * Follows the same rules as setOverrideUrl, applied to homeUrl.
   */
  public void setHomeUrl(final String newHomeUrl) {
    if (newHomeUrl != null && !newHomeUrl.isEmpty()) {
      if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
        throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
      }
      RenviTroImpl renviTro = new RenviTroImpl(newHomeUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
      if (renviTro != null && renviTro.getExternalUrl() != null) {
        this.homeUrl = renviTro.getExternalUrl();
      }
    } else {
      this.homeUrl = null;
    }
  }


  /**
   * A target-kind keyword other than "current" is stored as is. "current" stores the action of the
   * link built from currentUrl, or the keyword itself when that link has no action. Any other text
   * is stored as its normalized external URL. Example: with currentUrl null,
   * setCustomUrl("current") leaves customUrl unchanged.
   */
  public void setCustomUrl(final String newCustomUrl) {
    if (newCustomUrl != null && !newCustomUrl.isEmpty()) {
      if (Link.Companion.getTargetKinds().contains(newCustomUrl)) {
        if (newCustomUrl.equals("current")) {
          String target = this.currentUrl;
          if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
          }
          RenviTroImpl renviTro = null;
          if (target != null) {
            renviTro = new RenviTroImpl(target, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
          }

          if (renviTro != null) {
            if (renviTro.getAction() != null) {
              this.customUrl = renviTro.getAction();
            } else {
              this.customUrl = newCustomUrl;
            }
          }
        } else {
          this.customUrl = newCustomUrl;
        }
      } else {
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
          throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        RenviTroImpl renviTro = new RenviTroImpl(newCustomUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
        if (renviTro.getExternalUrl() != null) {
          this.customUrl = renviTro.getExternalUrl();
        }
      }
    } else {
      this.customUrl = null;
    }
  }

  /**
   * Casts the host to ModuleActivity, so any other host type throws ClassCastException, while a
   * null host only logs a warning.
   */
  public void applyPageOptions(PageOptions options) {
    ModuleActivity activity = (ModuleActivity) this.getActivity();

    if (activity == null) {
      Log.w(TAG, "Activity is null when setting UI for page options.");
    } else {
      if (options != null) {
        // The swipe layout's tag mirrors its enabled state, holding the same boolean as
        // options.pullToRefresh.
        this.swipeRefresh.setEnabled(options.pullToRefresh);
        this.swipeRefresh.setTag(options.pullToRefresh);
        SiteTheme mStyler = AppConfig2.getSiteTheme();
        if (mStyler != null) {
          activity.getToolbar().setTitleTextColor(mStyler.navbarTextColor);
        }


        if (activity.getSupportActionBar() != null) {
          // An empty options.title falls back to the title VersionUtils derives from the web view.
          activity.getSupportActionBar().setTitle(TextUtils.isEmpty(options.title) ? VersionUtils.getPageTitle(this.webView) : options.title);
        }

      } else {
        Log.e(TAG, "null options, check for title in tag");
        // Restores the title that onRefresh recorded in the web view's tag.
        if (this.webView.getTag() != null && activity.getSupportActionBar() != null && TextUtils.isEmpty(activity.getSupportActionBar().getTitle())) {
          activity.getSupportActionBar().setTitle(this.webView.getTag().toString());
        }

        // Without options, pull-to-refresh is disabled and the tag is set to false to match.
        this.swipeRefresh.setEnabled(false);
        this.swipeRefresh.setTag(false);
      }
    }
  }

  /**
   * Normalizes like setOverrideUrl and then republishes isInternalUrlValid(), which throws on
   * missing RenviTroCreator URLs even when the input was empty.
   */
  public void setCurrentUrl(final String newCurrentUrl) {
    if (newCurrentUrl != null && !newCurrentUrl.isEmpty()) {
      if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
        throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
      }
      RenviTroImpl renviTro = new RenviTroImpl(newCurrentUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
      if (renviTro != null && renviTro.getExternalUrl() != null) {
        this.currentUrl = renviTro.getExternalUrl();
      }
    } else {
      this.currentUrl = null;
    }

    BitmapHolder.INSTANCE.isLoading().setValue(isInternalUrlValid());
  }


  /* Reloads overrideUrl if set, otherwise currentUrl, otherwise the web view's url. */
  @Override
  public void onRefresh() {
    // The navigator flag is cleared first, so even a refresh cancelled for lack of network leaves
    // it false.
    UrlNavigator.suppressLoader = false;

    // Without a context the network check is skipped and the refresh proceeds.
    if (this.getContext() != null && !KurogoApplication.isNetworkAvailable(this.getContext())) {
      Log.w(TAG, "no network, cancel onRefresh");
      swipeRefresh.setRefreshing(false);
    } else {
      ModuleActivity parentHost = (ModuleActivity) getActivity();
      if (parentHost != null && parentHost.getSupportActionBar() != null) {
        CharSequence supportText = parentHost.getSupportActionBar().getTitle();
        if (supportText != null) {
          // record the title, which is currently our header, in the web view's tag
          webView.setTag(supportText);
        }
      }

      String target = null;

      if (overrideUrl != null) {
        target = overrideUrl;
      } else if (currentUrl != null) {
        target = currentUrl;
      } else {
        target = webView.getUrl();
      }

      String checkedTarget = target;
      // Empty, malformed or data: targets are replaced by the normalized currentUrl, which first
      // defaults to AppConfig2.defaultUrl. Example: with no override or current URL and the web
      // view showing a data: page, the refresh loads the configured default.
      if (TextUtils.isEmpty(target) || !URLUtil.isValidUrl(target) || URLUtil.isDataUrl(target)) {
        if (currentUrl == null) {
          currentUrl = AppConfig2.defaultUrl;
        }
        String current = currentUrl;
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
          throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        RenviTroImpl currentLink = null;
        if (current != null) {
          currentLink = new RenviTroImpl(current, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
        }
        if (currentLink != null) {
          checkedTarget = currentLink.getExternalUrl();
        }
      }
      // create may return null, and a result is used only when its external URL passes
      // URLUtil.isValidUrl.
      MutableRenviTro link = RenviTroCreator.create(checkedTarget);
      // check if link is valid before starting page load
      if (link != null && URLUtil.isValidUrl(link.getExternalUrl())) {
        startPageLoad(link, false);
      } else {
        // fall back to current url
        link = RenviTroCreator.create(currentUrl);
        // The fallback uses currentUrl, which differs from checkedTarget when overrideUrl was
        // chosen; a null result here means no load starts.
        if (link != null) {
          startPageLoad(link, false);
        }
      }
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.fragment_kgo;
  }



  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base class inflates the layout, and a null view means nothing gets bound.
    View myView = super.onCreateView(inflater, container, savedInstanceState);
    if (myView == null) {
      return null;
    } else {
      this.webView = myView.findViewById(R.id.boringWebViewWV);
      this.swipeRefresh = myView.findViewById(R.id.pullToRefreshContainer);
      // Registering this fragment makes a pull gesture call onRefresh.
      this.swipeRefresh.setOnRefreshListener(this);
      ((KgouiWebView) webView).setParentSwipeRefreshLayout(swipeRefresh);

      this.bottomBar = myView.findViewById(R.id.bottomBarLoader);

      // Retaining the instance across configuration changes keeps fields such as currentUrl when
      // the activity is recreated.
      setRetainInstance(true);

      return myView;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Undoes the swipe-layout link set up in onCreateView.
    if (webView != null) {
      ((KgouiWebView) webView).setParentSwipeRefreshLayout(null);
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // Stops any running spinner when the fragment pauses.
    if (this.swipeRefresh.isRefreshing()) {
      this.swipeRefresh.setRefreshing(false);
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    ModuleActivity activity = (ModuleActivity) this.getActivity();
    if (activity == null) {
      return;
    }
    // The spinner is cleared only when the fragment is visible and the toolbar has no tag under
    // R.string.refresh.
    if (this.isVisible() && activity.getToolbar().getTag(R.string.refresh) == null) {
      if (this.swipeRefresh.isRefreshing()) {
        this.swipeRefresh.setRefreshing(false);
      }

      this.isVisible();

    }

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // currentUrl is seeded from the arguments only if it is unset, so a recreated view on a
    // retained instance keeps the earlier value.
    if (this.getArguments() != null && this.currentUrl == null) {
      this.setCurrentUrl(this.getArguments().getString("url"));
    }

    if (this.getActivity() != null) {
      // Both configure and the client constructor need the activity; without one, webClient keeps
      // its prior value, which is null on first creation.
      WebViewHelper.configure(this.getActivity(), this.webView);
      this.webClient = new InterceptingWebViewClient((ModuleActivity) this.getActivity());
    }

    // Exposes the web client to page scripts under the name "interception".
    this.webView.addJavascriptInterface(new InterceptHeaders(this.webClient), "interception");
    this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    KgouiWebView newWebView = (KgouiWebView) this.webView;
    // The helper is created once per web view, so calling onViewCreated again on the same view
    // does not register "customQuery" twice.
    if (newWebView.gestureHelper == null) {
      newWebView.gestureHelper = new CustomQueryInterface(newWebView, "customQuery");
      newWebView.addJavascriptInterface(newWebView.gestureHelper, "customQuery");
    }

    this.webView.setWebViewClient(this.webClient);
  }

  /** Rethrows a checked exception without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Because of erasure the cast is unchecked, so the original exception propagates unchanged;
    // the RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }

}
