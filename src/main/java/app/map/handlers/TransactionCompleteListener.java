/*
 * Reports the end of one placemark transaction back to its PlacemarkLoader. Completion,
 * cancellation and failure all call finishTransaction with this listener, which drops matching
 * deferred transactions and may end loading; the end of an animation is ignored.
 */
package app.map.handlers;

import com.valrorio.meridian.maps.Transaction;

public class TransactionCompleteListener implements Transaction.Listener {
    public final PlacemarkLoader owner;

    public TransactionCompleteListener(PlacemarkLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onTransactionAnimationComplete() {

    }

    @Override
    public void onTransactionCanceled() {
        PlacemarkLoader.finishTransaction(owner, this);
    }

    @Override
    public void onTransactionComplete() {
        PlacemarkLoader.finishTransaction(owner, this);
    }

    @Override
    public void onTransactionFailed() {
        PlacemarkLoader.finishTransaction(owner, this);
    }
}
