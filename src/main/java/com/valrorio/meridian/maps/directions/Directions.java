/*
 * Runs one directions request between a source and a destination and reports its start,
 * completion, error or cancellation to a listener. calculate builds and sends a DirectionsRequest
 * with response and error callbacks. The request field doubles as the in-progress flag: calculate
 * sets it, and the response callback, the error callback and cancel clear it. A second calculate
 * while one is pending therefore reports an error instead of sending. The Builder checks the
 * required fields, defaults to walking, and can copy an existing Directions.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.DirectionsRequest;
import com.valrorio.meridian.requests.MeridianRequest;

public class Directions {
	private static final MeridianLogger LOG = MeridianLogger.forTag("Directions").andFeature(MeridianLogger.Feature.DIRECTIONS);

	private EditorKey appKey;
	private DirectionsSource source;
	private DirectionsDestination destination;
	private TransportType transportType;
	private DirectionsRequestListener listener;
	private DirectionsRequest request;

	public interface DirectionsRequestListener {
		void onDirectionsRequestStart();
		void onDirectionsRequestComplete(DirectionsResponse response);
		void onDirectionsRequestError(Throwable exception);
		void onDirectionsRequestCanceled();
	}

	public Directions(EditorKey appKey, DirectionsSource source, DirectionsDestination destination, TransportType transportType, boolean reroute, DirectionsRequestListener listener) {
		this.appKey = appKey;
		this.source = source;
		this.destination = destination;
		this.transportType = transportType;
		this.listener = listener;
	}

	public void calculate() {
		LOG.d("Calculating directions");
		// A duplicate call is reported through onDirectionsRequestError, not thrown, and
		// onDirectionsRequestStart is not called for it.
		if (isCalculating()) {
			listener.onDirectionsRequestError(new Exception("Directions calculation already in progress."));
			return;
		}

		listener.onDirectionsRequestStart();
		request = new DirectionsRequest.Builder()
				.setAppKey(appKey)
				.setSource(source)
				.setDestination(destination)
				.setTransportType(transportType)
				.setListener(new MeridianRequest.Listener<DirectionsResponse>() {
					@Override
					public void onResponse(DirectionsResponse response) {
						// Clearing the request before notifying makes isCalculating false inside
						// the callback, so the listener can start a new calculation from there.
						request = null;
						listener.onDirectionsRequestComplete(response);
					}
				})
				.setErrorListener(new MeridianRequest.ErrorListener() {
					@Override
					public void onError(Throwable e) {
						LOG.e("Local Search request error", e);
						request = null;
						listener.onDirectionsRequestError(e);
					}
				})
				.build();
		request.sendRequest();
	}

	/**
	 * When nothing is pending this does nothing, and onDirectionsRequestCanceled is not called.
	 */
	public void cancel() {
		if (request != null) {
			request.cancel();
			request = null;
			listener.onDirectionsRequestCanceled();
		}
	}

	/**
	 * True from calculate until the request completes, is canceled or fails.
	 */
	public boolean isCalculating() {
		return request != null;
	}

	public DirectionsDestination getDestination() {
		return destination;
	}

	/**
	 * Builder for the Directions class.
	 */
	public static class Builder {
		private EditorKey appKey;
		private DirectionsSource source;
		private DirectionsDestination destination;
		private TransportType transportType = TransportType.WALKING;
		private boolean reroute = false;
		private DirectionsRequestListener listener;

		public Builder() {
		}

		/**
		 * Copies the key, source, destination, transport type and listener through the setters, so
		 * a null key, source or destination throws IllegalArgumentException here.
		 */
		public Builder(Directions directions) {
			setAppKey(directions.appKey);
			setSource(directions.source);
			setDestination(directions.destination);
			setTransportType(directions.transportType);
			setListener(directions.listener);
		}

		/**
		 * The setters reject null at once; build rejects fields that were never set.
		 */
		public Builder setAppKey(EditorKey appKey) {
			if (appKey == null) {
				throw new IllegalArgumentException("appKey parameter must not be null.");
			}
			this.appKey = appKey;
			return this;
		}

		public Builder setSource(DirectionsSource source) {
			if (source == null) {
				throw new IllegalArgumentException("source parameter must not be null.");
			}
			this.source = source;
			return this;
		}

		public Builder setDestination(DirectionsDestination destination) {
			if (destination == null) {
				throw new IllegalArgumentException("destination parameter must not be null.");
			}
			this.destination = destination;
			return this;
		}

		/**
		 * The transport type is not null-checked and stays WALKING unless set.
		 */
		public Builder setTransportType(TransportType transportType) {
			this.transportType = transportType;
			return this;
		}

		public Builder setReroute(boolean reroute) {
			// TODO: Implement
			this.reroute = reroute;
			return this;
		}

		public Builder setListener(DirectionsRequestListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Throws UnsupportedOperationException if the key, source or destination was never set.
		 */
		public Directions build() {
			if (appKey == null) {
				throw new UnsupportedOperationException("Must call Builder.setApp().");
			}
			if (source == null) {
				throw new UnsupportedOperationException("Must call Builder.setSource().");
			}
			if (destination == null) {
				throw new UnsupportedOperationException("Must call Builder.setDestination().");
			}
			return new Directions(appKey, source, destination, transportType, reroute, listener);
		}
	}

}
