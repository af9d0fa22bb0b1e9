/*
 * Extends the base opening support and also builds an SDK ManualOpeningTrigger subclass. Like the
 * base trigger, its scan callback asks the enclosing instance's createOpeningAction for a
 * decision. The override here only delegates to the base, so unless a further subclass overrides
 * it, every scan yields no opening. The inherited trigger field still holds the base trigger, not
 * the manual one.
 */
package app.ble.opening;

import com.assaabloy.mobilekeys.api.ble.ManualOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.selbevia.origo.api.ble.OrigoOpeningStatus;
import com.selbevia.origo.api.ble.OrigoOpeningTriggerAction;
import com.selbevia.origo.api.ble.OrigoOpeningType;

/**
 * BLE opening support built on a manual opening trigger.
 */
public abstract class ManualOpeningSupport extends BaseOpeningSupport {

    public ManualOpeningSupport() {
        // The manual trigger is created but not kept.
        new ManualOpeningTrigger2();
    }

    @Override
    public OrigoOpeningTriggerAction createOpeningAction(ReaderWrapper readerWrapper) {
        // Passes the call on unchanged, so the result is the base answer of no opening.
        return super.createOpeningAction(readerWrapper);
    }

    /**
     * An inner class, so each one is tied to the ManualOpeningSupport that creates it and reaches
     * that instance's methods.
     */
    public class ManualOpeningTrigger2 extends ManualOpeningTrigger {

        @Override
        public OpeningTriggerAction onScanReceived(Reader reader) {
            // The qualified this picks the outer instance, so a subclass override of
            // createOpeningAction also decides manual scans.
            return ManualOpeningSupport.this.createOpeningAction(new ReaderWrapper(reader)).a;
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
