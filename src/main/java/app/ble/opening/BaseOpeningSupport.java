/*
 * Supplies an SDK opening trigger whose scan callback wraps each scanned reader in a
 * ReaderWrapper, asks createOpeningAction for a decision and returns that wrapper's field a to the
 * SDK. The base createOpeningAction always answers no opening, so subclasses override it to decide
 * when a door opens. The other lifecycle callbacks do nothing. onSessionFinished passes the status
 * and type to OrigoOpeningStatus.a and OrigoOpeningType.a and ignores what they return.
 */
package app.ble.opening;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.selbevia.origo.api.ble.OrigoOpeningStatus;
import com.selbevia.origo.api.ble.OrigoOpeningTriggerAction;
import com.selbevia.origo.api.ble.OrigoOpeningType;

/**
 * Base BLE opening support; by default no opening is triggered.
 */
public abstract class BaseOpeningSupport {

    /**
     * One trigger is made per instance when the object is built. Being an inner class, it calls
     * back into this instance's createOpeningAction, so subclass overrides take effect.
     */
    public OpeningTriggerImpl trigger = new OpeningTriggerImpl();

    public OpeningTrigger getTrigger() {
        return this.trigger;
    }

    public OrigoOpeningTriggerAction createOpeningAction(ReaderWrapper readerWrapper) {
        return new OrigoOpeningTriggerAction(OpeningTriggerAction.noOpening());
    }

    public class OpeningTriggerImpl extends OpeningTrigger {

        @Override
        public OpeningTriggerAction onScanReceived(Reader reader) {
            return createOpeningAction(new ReaderWrapper(reader)).a;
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
