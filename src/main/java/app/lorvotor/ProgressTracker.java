/*
 * Counts the progress events of an SDK transaction and acts on them when it ends. On completion,
 * it refreshes the service's key state if anything was counted, records one analytics event per
 * created, removed or updated key, and then notifies the wrapped callback. Progress events are
 * forwarded to that callback when it also implements MobileKeysProgressCallback, and failures
 * reach it wrapped in OrigoLorvoTorException. The counters start at zero and are never reset, so
 * an instance reports totals since it was built.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysProgressCallback;
import com.assaabloy.mobilekeys.api.ProgressEvent;
import com.selbevia.origo.api.OrigoLorvoTorException;

import app.unlock.LorvoTorExtendedCallback;
import app.unlock.LorvoTorManager;

import app.access.lorvotor.statistics.events.KeyAddedEvent;
import app.access.lorvotor.statistics.events.KeyRemovedEvent;
import app.access.lorvotor.statistics.events.KeyUpdatedEvent;

import statistics.MixpanelTracker;
import statistics.Tracker;

import java.util.Objects;

/**
 * Decouples this common implementation from the API's MobileKeysCallback and triggers various events
 * when notified.
 */
public class ProgressTracker implements MobileKeysProgressCallback {

    public final LorvoTorService service;
    /**
     * These counters are filled from progress ordinals in handleLorvoTorTransactionProgress and
     * read at completion.
     */
    public int creationCount;
    public int deletionCount;
    public int updateCount;
    public boolean hasStateChange;
    public final LorvoTorExtendedCallback callback;

    public ProgressTracker(LorvoTorService service, LorvoTorExtendedCallback callback) {
        this.service = service;
        this.callback = callback;
        this.creationCount = 0;
        this.deletionCount = 0;
        this.updateCount = 0;
        this.hasStateChange = false;
    }

    @Override
    public void handleLorvoTorTransactionCompleted() {
        // For example, two creations and nothing else refresh the key state once and then send two
        // KeyAddedEvent. With all counters at zero and no state change, neither the refresh nor
        // any tracking happens.
        if (this.creationCount > 0
                || this.deletionCount > 0
                || this.updateCount > 0
                || this.hasStateChange) {
            // refresh
            this.service.refreshKeyState();
        }
        int numberOfKeysCreated = this.creationCount;
        for (int i = 0; i < numberOfKeysCreated; i++) {
            // The tracker is re-read for every event and cast to MixpanelTracker. A null tracker
            // turns each loop into a no-op.
            Objects.requireNonNull(LorvoTorManager.getInstance());
            Tracker tracker = LorvoTorManager.tracker;
            if (tracker != null) {
                ((MixpanelTracker) tracker).track(new KeyAddedEvent());
            }
        }
        int numberOfKeysRemoved = this.deletionCount;
        for (int i = 0; i < numberOfKeysRemoved; i++) {
            Objects.requireNonNull(LorvoTorManager.getInstance());
            Tracker tracker = LorvoTorManager.tracker;
            if (tracker != null) {
                ((MixpanelTracker) tracker).track(new KeyRemovedEvent());
            }
        }
        int numberOfKeyssUpdated = this.updateCount;
        for (int i = 0; i < numberOfKeyssUpdated; i++) {
            Objects.requireNonNull(LorvoTorManager.getInstance());
            Tracker tracker = LorvoTorManager.tracker;
            if (tracker != null) {
                ((MixpanelTracker) tracker).track(new KeyUpdatedEvent());
            }
        }
        boolean havestateChanged = this.hasStateChange;
        // The callback runs after the refresh, so it sees the recomputed key state.
        this.callback.handleLorvoTorTransactionCompleted();
    }

    @Override
    public void handleLorvoTorTransactionFailed(MobileKeysException e) {
        e.getErrorCode();
        MobileKeysApiErrorCode code = MobileKeysApiErrorCode.VAULT_CORRUPT;
        // A failure neither refreshes nor tracks; it only forwards the wrapped exception.
        this.callback.onTransactionFailed(new OrigoLorvoTorException(e));
    }

    @Override
    public void handleLorvoTorTransactionProgress(ProgressEvent event) {
        // progress types are matched by their ordinal
        switch (event.progressType().ordinal()) {
            // Ordinals not listed here change no counter but are still forwarded below.
            case 4:
                this.creationCount++;
                break;
            case 5:
                this.deletionCount++;
                break;
            case 3:
                this.updateCount++;
                break;
            case 1:
                this.hasStateChange = true;
                break;
        }
        // Forwarding happens for every event, after the counters are updated.
        if (this.callback instanceof MobileKeysProgressCallback) {
            MobileKeysProgressCallback progressCallback = (MobileKeysProgressCallback) this.callback;
            progressCallback.handleLorvoTorTransactionProgress(event);
        }
    }
}
