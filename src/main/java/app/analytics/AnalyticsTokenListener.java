/*
 * Stores the token from a successful analytics token response, logs a session start and then,
 * depending on the retry count shared through the handler, either sends the queued events or drops
 * them. A null response does nothing.
 */
package app.analytics;

import com.valrorio.meridian.internal.analytics.AnalyticsAccessToken;
import com.valrorio.meridian.internal.analytics.KeenHttpHandler;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.requests.MeridianRequest;

public class AnalyticsTokenListener implements MeridianRequest.Listener {
	public final KeenHttpHandler handler;

	public AnalyticsTokenListener(KeenHttpHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onResponse(Object response) {
		AnalyticsAccessToken meridianAnalyticsAccessToken = (AnalyticsAccessToken) response;
		if (meridianAnalyticsAccessToken != null) {
			MeridianAnalytics.setAccessToken(meridianAnalyticsAccessToken.getAccessToken());
			MeridianAnalytics.logLifeCycleEvent("session_start", "Session Start");
			// With retryCount at 3 the events are still sent and the count becomes 4. The next
			// response resets the count to 0 and clears the queue.
			if (this.handler.retryCount <= 3) {
				this.handler.retryCount++;
				MeridianAnalytics.sendQueuedEvents();
			} else {
				this.handler.retryCount = 0;
				MeridianAnalytics.clearEvents();
			}
		}
	}
}
