package com.valrorio.meridian.maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Batch of marker changes of one Type, with an animation duration and an optional listener.
 * Created only through Builder.
 */
public class Transaction {
	private long animationDuration = 500L;
	public long getAnimationDuration() {
		return animationDuration;
	}

	static AtomicLong idCounter = new AtomicLong(0);
	private final long id;

	public long getId() {
		return id;
	}

	private Transaction() {
		animationDuration = 500L;
		markers = new ArrayList<>();
		type = Type.UPDATE;
		// Ids come from a process-wide atomic counter, so they are unique within the process and
		// start at 1.
		id = idCounter.incrementAndGet();
	}

	private Listener listener;

	public Listener getListener() {
		return listener;
	}

	private final List<Marker> markers;

	/**
	 * Returns null, not an empty array, when no markers were added.
	 */
	public Marker[] getMarkers() {
		if (markers.size() > 0) {
			Marker[] m = new Marker[markers.size()];
			markers.toArray(m);
			return m;
		} else {
			return null;
		}
	}

	/**
	 * Only a positive duration counts as animated; a duration of 0 or less returns false.
	 */
	public boolean isAnimated() {
		return animationDuration > 0;
	}

	public Type getType() {
		return type;
	}

	private Type type;

	public enum Type {
		UPDATE, REMOVE, INVALIDATE
	}

	public interface Listener {
		/**
		 * Called when this transaction's animation has completed since we are not always animating,
		 * this function is not guaranteed to be called.
		 */
		void onTransactionAnimationComplete();

		/**
		 * Called when the transaction has successfully completed.  You can recover all of the
		 * markers in the `getMarkers()` function of the transaction.
		 */
		void onTransactionComplete();

		/**
		 * Called when the transaction has failed to be applied or was canceled.
		 */
		void onTransactionFailed();

		/**
		 * Called when this transaction is canceled.
		 */
		void onTransactionCanceled();
	}

	public static class Builder {
		private final Transaction transaction;

		public Builder() {
			this.transaction = new Transaction();
		}

		/**
		 * Returns the same instance every time, so later builder calls still change it.
		 */
		public Transaction build() {
			return transaction;
		}

		/**
		 * Turns the animation of the transaction on or off.
		 * @param animated whether the transaction should animate or not
		 * @return the current builder
		 */
		public Builder setAnimated(boolean animated) {
			// true keeps a positive duration or restores 500 ms; false sets 0.
			transaction.animationDuration = animated ? transaction.animationDuration > 0 ? transaction.animationDuration : 500L : 0;
			return this;
		}

		/**
		 * Sets the animation duration of the pins; if this is not called, it defaults to 500.
		 * @param animationDuration duration in milliseconds
		 * @return the current builder
		 */
		public Builder setAnimationDuration(long animationDuration) {
			transaction.animationDuration = animationDuration;
			return this;
		}

		/**
		 * Sets the listener for this transaction
		 * @param listener the transaction listener
		 * @return the current builder
		 */
		public Builder setListener(Listener listener) {
			transaction.listener = listener;
			return this;
		}
		public Builder setType(Transaction.Type type) {
			transaction.type = type;
			return this;
		}
		public Builder addMarker(Marker marker) {
			transaction.markers.add(marker);
			return this;
		}
		public Builder addMarkers(Collection<Marker> markers) {
			transaction.markers.addAll(markers);
			return this;
		}

		public long getSize() {
			return transaction.markers.size();
		}
	}
}
