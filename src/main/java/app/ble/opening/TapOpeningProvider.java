/*
 * Supplies a tap-style opening trigger and turns its scan results into OrigoOpeningTriggerAction
 * objects. The inner TapTrigger subclasses the library's TapOpeningTrigger, and its scan method
 * runs the base class scan logic. createOpeningAction and the TapTrigger override of
 * onScanReceived both call scan. They replace a NONE action with OpeningTriggerAction.noOpening()
 * and wrap any other action as it is.
 */
package app.ble.opening;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger;
import com.selbevia.origo.api.ble.OrigoOpeningStatus;
import com.selbevia.origo.api.ble.OrigoOpeningTriggerAction;
import com.selbevia.origo.api.ble.OrigoOpeningType;

public class TapOpeningProvider extends RangeOpeningSupport {
    /**
     * Created once in the constructor and returned by getTrigger, so the same instance serves the
     * library and createOpeningAction.
     */
    public TapTrigger tapTrigger;

    public TapOpeningProvider(Context ctx) {
        tapTrigger = new TapTrigger(ctx);
    }

    @Override
    public OpeningTrigger getTrigger() {
        return tapTrigger;
    }

    @Override
    public OrigoOpeningTriggerAction createOpeningAction(ReaderWrapper reader) {
        OpeningTriggerAction openingTriggerAction = tapTrigger.scan(reader.reader);
        // reader.reader is the library Reader held by the wrapper; when noOpening() returns null
        // the method returns null instead of a wrapper.
        if (openingTriggerAction.action() == OpeningTriggerAction.OpeningAction.NONE) {
            OpeningTriggerAction noOpening = OpeningTriggerAction.noOpening();
            return noOpening == null ? null : new OrigoOpeningTriggerAction(noOpening);
        } else {
            return new OrigoOpeningTriggerAction(openingTriggerAction);
        }
    }

    public class TapTrigger extends TapOpeningTrigger {
        public TapTrigger(Context ctx) {
            super(ctx);
        }

        public OpeningTriggerAction scan(Reader reader) {
            // Calls the base class version directly, so the onScanReceived override below can call
            // scan without calling itself again.
            return super.onScanReceived(reader);
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onSessionFinished(String sessionId, OpeningStatus status, OpeningType type) {
            OrigoOpeningStatus.a(status);
            OrigoOpeningType.a(type);
        }

        /**
         * These lifecycle and range callbacks have empty bodies and do not call super, so the base
         * class versions never run; only onCreate forwards to super.
         */
        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public OpeningTriggerAction onScanReceived(Reader reader) {
            // Goes through the outer provider's public tapTrigger field rather than this, which is
            // the same object only while that field has not been reassigned.
            OpeningTriggerAction openingTriggerAction = TapOpeningProvider.this.tapTrigger.scan(reader);
            OrigoOpeningTriggerAction openingTriggerAction2;

            if (openingTriggerAction.action() == OpeningTriggerAction.OpeningAction.NONE) {
                OpeningTriggerAction noOpening = OpeningTriggerAction.noOpening();
                openingTriggerAction2 = (noOpening == null) ? null : new OrigoOpeningTriggerAction(noOpening);
            } else {
                openingTriggerAction2 = new OrigoOpeningTriggerAction(openingTriggerAction);
            }
            return openingTriggerAction2.a;
        }

        @Override
        public void onNoReadersInRange() {
        }

        @Override
        public void onReadersInRange() {
        }
    }
}
