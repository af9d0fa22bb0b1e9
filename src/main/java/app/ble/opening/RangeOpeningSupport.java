package app.ble.opening;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RangeBasedOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.selbevia.origo.api.ble.OrigoOpeningStatus;
import com.selbevia.origo.api.ble.OrigoOpeningTriggerAction;
import com.selbevia.origo.api.ble.OrigoOpeningType;

/**
 * BLE opening support built on a range based proximity trigger.
 */
public abstract class RangeOpeningSupport extends BaseOpeningSupport {

    public RangeOpeningSupport() {
        // The range trigger is created but not kept.
        new RangeOpeningTrigger();
    }

    /**
     * Proximity opening trigger; every reader counts as in range.
     * The opening decision is taken by the subclass's tap trigger.
     */
    public class RangeOpeningTrigger extends RangeBasedOpeningTrigger {

        public RangeOpeningTrigger() {
            super(10000L, OpeningType.PROXIMITY);
        }

        @Override
        public OpeningTriggerAction onScanReceived(Reader reader) {
            // The enclosing instance must be a TapOpeningProvider; any other subclass makes
            // this cast throw.
            OpeningTriggerAction action = ((TapOpeningProvider) RangeOpeningSupport.this).tapTrigger.scan(reader);
            OrigoOpeningTriggerAction origoAction;
            // A NONE action is swapped for a fresh noOpening action; any other action is wrapped
            // as is.
            if (action.action() == OpeningTriggerAction.OpeningAction.NONE) {
                OpeningTriggerAction noOpening = OpeningTriggerAction.noOpening();
                origoAction = noOpening == null ? null : new OrigoOpeningTriggerAction(noOpening);
            } else {
                origoAction = new OrigoOpeningTriggerAction(action);
            }
            // origoAction is null only if noOpening returns null, and then this line throws.
            return origoAction.a;
        }

        @Override
        public boolean isInRange(Reader reader) {
            // Range never filters a reader out.
            return true;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onReadersInRange() {
        }

        @Override
        public void onNoReadersInRange() {
        }

        @Override
        public void onSessionFinished(String readerId, OpeningStatus status,
                                      OpeningType openingType) {

            OrigoOpeningStatus.a(status);
            OrigoOpeningType.a(openingType);
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDestroy() {
        }
    }
}
