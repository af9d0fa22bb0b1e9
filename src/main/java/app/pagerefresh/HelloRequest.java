/*
 * Sends the "hello" call and turns its JSON reply into app-wide settings: server version, app and
 * root URLs, home URL, authority and auth-failure URLs, the messaging module id, and capability
 * flags for continuous location and outbound-link analytics. handleResponse is shared by the
 * asynchronous onResponse callback and by HelloTask. It reads the body and hands it to the shared
 * responseCache parser together with this request, whose parse method reads the fields. On success
 * it calls AppConfig2.onHelloSuccess; on failure it notifies site listeners or sends the splash
 * screen to ask for location. The static isRunning and helloFailed flags are shared with
 * HelloTask: HelloTask sets isRunning before the call, and handleResponse resets it on several of
 * its exit paths.
 */
package app.pagerefresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.welbemex.imodo.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Response;
import okhttp3.ResponseBody;

import app.browser.SplashFragment;
import app.error.ErrorDetails;
import app.location4.AppConfig2;
import app.location4.GeoLocator;
import app.util.UrlUtils;
import app.util.VersionUtils;

import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.api.OKGoInterceptor;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;

public class HelloRequest extends BaseRequest {

	// static Fields
	public static final String TAG2 = "i";
	/**
	 * Set by HelloTask before a hello starts, so a second task started meanwhile cancels itself.
	 * It is cleared in handleResponse and again in onResponse. It is volatile because background
	 * and UI threads both read and write it.
	 */
	public static volatile boolean isRunning;
	/**
	 * Set by HelloTask when no reply was obtained at all, and cleared once a reply is received or
	 * handled.
	 */
	public static volatile boolean helloFailed;
	/**
	 * When false, currentFragment returns null, so the location-required status path goes to
	 * SplashFragment.startSiteLoad, and handleResponse skips all of its parse-error handling.
	 */
	public boolean splashEnabled = true;

	public HelloRequest() {
		super("kurogo", "hello");
		// responseCache comes from BaseRequest; a parser is created only when none is present, so
		// an existing one is kept.
		if (responseCache == null) {
			responseCache = new ResponseParser();
		}
	}

	/**
	 * Each key is optional; a missing or JSON-null key leaves the stored value untouched. This
	 * method itself never reports failure.
	 */
	@Override
	public boolean parse(JsonNode result) {

		JsonNode versionNode = result.get("version");
		if (versionNode != null && !versionNode.isNull()) {
			String version = versionNode.asText();
			AppConfig.setServerVersion(version);
		}

		JsonNode ccmNode = result.get("appURL");
		if (ccmNode != null && !ccmNode.isNull()) {
			String ccmURL = ccmNode.asText();
			AppConfig.setLastAppUrl(ccmURL);
		}

		JsonNode rootNode = result.get("rootURL");
		if (rootNode != null && !rootNode.isNull()) {
			String rootURL = rootNode.asText();
			rootURL = VersionUtils.stripTrailingChars(rootURL, "/");
			// appURL is read before this point, so a reply carrying both keys keeps its appURL. A
			// value derived from the root is used only when no app URL is stored yet, including
			// one kept from an earlier hello.
			if (AppConfig.getLastAppUrl() == null) {
				// Derive the app URL from the root URL when none was sent.
				try {
					Uri rootUri = Uri.parse(rootURL);
					// Only the scheme and the host-with-port from getHostWithPort are kept, so the
					// path of the root URL is dropped.
					AppConfig.setLastAppUrl(rootUri.getScheme() + "://" + UrlUtils.getHostWithPort(rootUri));
				} catch (Exception e) {
					e.toString();
				}
			}
			// A root URL that AppConfig2 rejects is ignored, so the remaining keys are still
			// parsed.
			try {
				AppConfig2.setRootUrl(rootURL);
			} catch (Exception ignored) {
				ignored.toString();
			}
		}

		JsonNode homeNode = result.get("homeURL");
		if (homeNode != null && !homeNode.isNull()) {
			AppConfig2.setHomeUrl(homeNode.asText());
		}

		JsonNode authorityNode = result.get("authority");
		if (authorityNode != null && !authorityNode.isNull()) {
			AppConfig2.authority = authorityNode.asText();
			String authorityURL = AppConfig2.authority;
		}

		JsonNode authfailedNode = result.get("authfailedURL");
		if (authfailedNode != null && !authfailedNode.isNull()) {
			AppConfig2.authFailedUrl = authfailedNode.asText();
		}

		JsonNode modulesNode = result.get("modules");
		if (modulesNode != null && !modulesNode.isNull()) {
			if (!modulesNode.isNull()) {
				Iterator<JsonNode> it = modulesNode.elements();

				String moduleId = null;
				String parentId = null;

				while (it.hasNext()) {
					JsonNode module = it.next();
					parentId = null;
					if (module != null && !module.isNull()) {

						JsonNode idNode = module.get("id");
						if (idNode != null && !idNode.isNull()) {
							moduleId = idNode.asText();
						}

						JsonNode parentIdNode = module.get("parentId");
						if (parentIdNode != null && !parentIdNode.isNull()) {
							parentId = parentIdNode.asText();
						}

						// moduleId keeps its value across entries while parentId is reset for each
						// one, so the id tested here is the most recent one read. Only the two
						// messaging parent ids are acted on.
						if (parentId != null && !TextUtils.isEmpty(moduleId)) {

							// Remember the id of the messaging module.
							if (parentId.equals("kurogo_messaging") ||
									parentId.equals("modo_notifications")) {
								String _tag = AppConfig2.TAG;
								if (moduleId != null) {
									// The id is written to preferences only when it differs from
									// the one held in memory, so repeating a hello with the same
									// id does no write. With several matching modules, the last
									// one wins.
									if (AppConfig2.messagingModuleId == null || (AppConfig2.messagingModuleId != null &&
											!moduleId.equals(AppConfig2.messagingModuleId))) {
										AppConfig2.messagingModuleId = moduleId;
										String _moduleId = AppConfig2.messagingModuleId;
										AppConfig2.putString(
												"MessagingModuleId", _moduleId);
									}
								}
							}

						}
					}
				}
			}
		}

		JsonNode capNode = result.get("capabilities");
		if (capNode != null && !capNode.isNull()) {

			// Store the geolocation capability and start or stop location updates.
			JsonNode locNode = capNode.get("continuous-geolocation");
			if (locNode != null && !locNode.isNull()) {
				boolean canContinuousLocation = locNode.asBoolean();
				String _tag = GeoLocator.TAG;
				// The flag is stored as AppRequiresGeolocation, which HelloTask.onPostExecute
				// reads. Nothing is stored or changed while app preferences are unavailable.
				if (AppConfig.getAppPreferences() != null) {
					SharedPreferences.Editor editor = AppConfig.getAppPreferences().edit();
					editor.putBoolean("AppRequiresGeolocation", canContinuousLocation);
					editor.apply();

					// Turning the capability off disconnects and drops the shared location client
					// if it is connected. Turning it on starts updates only when the locator does
					// not report location as missing.
					if(!canContinuousLocation){
						if(GeoLocator.apiClient != null && GeoLocator.apiClient.isConnected()){
							GeoLocator.apiClient.disconnect();
							GeoLocator.apiClient = null;
						}
					} else {
						if(!GeoLocator.getInstance().isLocationMissing()){
							GeoLocator.getInstance().startContinuousUpdates();
							Log.w(_tag, "start continuous listener");
						}
					}
				}
			}

			JsonNode outboundLinksNode = capNode.get("outbound-links");
			if (outboundLinksNode != null && !outboundLinksNode.isNull()) {
				String outboundLinks = outboundLinksNode.asText();
				String tag = AppConfig.TAG;
				// The value is kept in AppConfig.cachedAppVersion. The preference is written only
				// when the value changes and Boolean.valueOf reads it as true, so "TRUE" also
				// counts, while a change to "false" updates only the in-memory value.
				if (outboundLinks != null && !outboundLinks.equals(AppConfig.cachedAppVersion)) {
					AppConfig.cachedAppVersion = outboundLinks;
					if (Boolean.valueOf(AppConfig.cachedAppVersion)) {
						AppConfig.setAppPref(
								"SupportsExternalLinkAnalytics",
								AppConfig.cachedAppVersion);
					}
				}
			}

		}
		return true;
	}

	/**
	 * Removes this request's key from pendingUrls first, so the key no longer blocks a later
	 * request. A gateway timeout reported by the interceptor returns before any handling and
	 * leaves both flags as they were.
	 */
	@Override
	public void onResponse(final okhttp3.Call call, final Response response) {
		pendingUrls.remove(getRequestKey());
		if (OKGoInterceptor.isGatewayTimeout(response)) {
			return;
		}

		handleResponse(response);

		// Cleared here as well because the general failure branch of handleResponse returns
		// without resetting it.
		isRunning = false;

	}

	/**
	 * Uses the request's context when it is a ModuleActivity. Otherwise, including when the weak
	 * context has been cleared, it uses the application's current activity. It returns the
	 * fragment in R.id.content_frame, or null when the splash is disabled or neither activity is a
	 * ModuleActivity. Callers compare its tag with SplashFragment.TAG.
	 */
	public Fragment currentFragment() {
		final String _tag = KurogoApplication.TAG;

		Context context;

		if (!splashEnabled) {
			return null;
		}

		context = contextRef.get();
		boolean bModuleActivity = context instanceof ModuleActivity;
		Fragment fragment;

		if (!bModuleActivity) {
			androidx.fragment.app.FragmentActivity host = KurogoApplication.instance.currentActivity;
			bModuleActivity = host instanceof ModuleActivity;
			if (bModuleActivity) {
				fragment =
						host
								.getSupportFragmentManager()
								.findFragmentById(R.id.content_frame);
			} else {
				return null;
			}
		} else {
			fragment = ((ModuleActivity) context)
					.getSupportFragmentManager()
					.findFragmentById(R.id.content_frame);
		}

		return fragment;
	}


	/**
	 * Returns true when a successful reply had no body, or when its body was read and parsed,
	 * whether or not parsing succeeded, unless a location-required parse error reached the splash
	 * screen. Every other exit returns false, which makes HelloTask call cancel(true) so its
	 * onPostExecute does not run.
	 */
	public boolean handleResponse(final Response response) {

		final String _tag = TAG2;
		final String _parentTag = KurogoApplication.TAG;

		if (!response.isSuccessful()) {

			// Status 9 is treated as the server requiring location. The showing splash screen is
			// asked to check permission; without one, the site load is started on the current
			// activity.
			if (response.code() == 9) {

				String msg = "Completing hello requires location";
				Log.w(_tag, msg);
				Fragment fragment, target = null;
				ModuleActivity activity;

				fragment = currentFragment();

				if (fragment != null && SplashFragment.TAG.equals(fragment.getTag())) {
					target = fragment;
					((SplashFragment) target).checkLocationPermission();
				} else {
					msg = "got a splash fragment? " + (fragment != null);
					Log.w(_tag, msg);
					activity = (ModuleActivity) KurogoApplication.instance.currentActivity;
					SplashFragment.startSiteLoad(activity);
				}

				if (response.body() != null) {
					response.close();
				}

				// Both flags are cleared, so a new HelloTask is not refused by the isRunning
				// check.
				helloFailed = false;
				isRunning = false;
				return false;
			}


			Log.w(_tag, "response was not successful: " + response.code());
			if (response.body() != null) {
				response.close();
			}

			// Other failures are reported on the UI thread of the request's context through
			// ResponseFailureRunnable. That context is cast to AppCompatActivity.
			if (contextRef != null) {
				androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) contextRef.get();
				if (activity != null) {
					activity.runOnUiThread(
							new ResponseFailureRunnable(this, activity)
					);
				}
			}

			return false;
		}


		// Successful...


		ResponseBody body = response.body();
		if (body != null) {

			String responseBody;
			try {
				// body.string() reads the whole body at once; the response itself is closed at the
				// end of the method.
				responseBody = body.string();
			} catch (IOException e) {
				isRunning = false;
				e.printStackTrace();
				String msg = "hello response body is bad";
				Log.e(TAG2, msg);
				response.close();
				return false;
			}

			if (!responseCache.parse(responseBody, this)) {

				ErrorDetails details = responseCache.error;
				Log.e(_tag, "Error parsing hello" + details.message);

				if (splashEnabled) {

					// A parse error with code 9 is handled like the HTTP case, but only while the
					// splash fragment is showing. Otherwise the method carries on and returns
					// true.
					if (9 == details.code) {
						// Request location so hello can be completed.
						String msg = "Parse error, hello requires location";
						Log.w(_tag, msg);
						Fragment fragment;

						fragment = currentFragment();
						if (fragment != null && SplashFragment.TAG.equals(fragment.getTag())) {
							isRunning = false;
							((SplashFragment) fragment).checkLocationPermission();
							return false;
						}
					} else {

						// Any other error goes to every registered site event listener, such as a
						// SplashFragment added by HelloTask's fragment constructor.
						ArrayList<AppConfig2.SiteEventListener> listeners = AppConfig2.siteEventListeners;
						if (!listeners.isEmpty()) {

							for (AppConfig2.SiteEventListener listener : listeners) {
								listener.onHelloError(details);
							}
						}
					}
				}
			} else {

				// Store the X-Kurogo-Device header value.
				if (TextUtils.isEmpty(AppConfig2.deviceId)) {
					// The header is read only when no device id is stored, so the first value
					// received is kept for later hellos.
					AppConfig2.deviceId = response.header(
							"X-Kurogo-Device", null);
				}

				AppConfig2.onHelloSuccess();
			}
		}

		if (response.body() != null) {
			response.close();
		}

		isRunning = false;
		helloFailed = false;
		return true;

	}
}
