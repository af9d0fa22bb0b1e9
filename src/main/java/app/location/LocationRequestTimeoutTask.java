/*
 * On timeout, stops the location request first and then reports a TIME_OUT error to the request's
 * listener.
 */
package app.location;

import com.valrorio.meridian.location.LocationRequest;

public class LocationRequestTimeoutTask implements Runnable {
	public final LocationRequest request;

	public LocationRequestTimeoutTask(LocationRequest request) {
		this.request = request;
	}

	@Override
	public void run() {
		this.request.stop();
		this.request.listener.onError(LocationRequest.ErrorType.TIME_OUT);
	}
}
