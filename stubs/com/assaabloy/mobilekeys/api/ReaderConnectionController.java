/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls
 * of this project, not from the vendor's code: the reader connection controller. BLE readers and NFC readers are
 * devices and not here: scanReceived stands for the BLE radio and HceService for the NFC link. The
 * controller does the SDK's bookkeeping: while scanning it keeps the readers in range, asks the opening triggers
 * about each scan, runs the session with the reader a trigger opens, and hands every event to the listeners
 * registered through ReaderVisibilityCallback, ReaderConnectionCallback and HceConnectionCallback.
 */
package com.assaabloy.mobilekeys.api;

import android.app.Notification;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.HceConnectionListener;
import com.assaabloy.mobilekeys.api.hce.NfcConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReaderConnectionController {
    public final List<ReaderConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    public final List<ReaderVisibilityListener> visibilityListeners = new CopyOnWriteArrayList<>();
    public final List<HceConnectionListener> hceListeners = new CopyOnWriteArrayList<>();

    private final NfcParameters nfcParameters;
    private final ScanConfiguration scanConfiguration;
    private final List<Reader> readers = new ArrayList<>();
    private boolean scanning;
    private boolean hceEnabled;
    private boolean networkOpeningsViaNfc;

    ReaderConnectionController(ApiConfiguration apiConfiguration, ScanConfiguration scanConfiguration) {
        this.nfcParameters = apiConfiguration.nfcParameters() != null ? apiConfiguration.nfcParameters()
                : new NfcConfiguration.Builder().build();
        this.scanConfiguration = scanConfiguration;
        for (OpeningTrigger trigger : scanConfiguration.openingTriggers()) {
            trigger.onCreate();
        }
    }

    public NfcParameters getNfcParameters() {
        return nfcParameters;
    }

    /** Scans in the foreground service that shows the notification. */
    public synchronized void startForegroundScanning(Notification notification) {
        if (!scanning) {
            scanning = true;
            for (OpeningTrigger trigger : scanConfiguration.openingTriggers()) {
                trigger.onStart();
            }
        }
    }

    public synchronized void stopScanning() {
        if (scanning) {
            scanning = false;
            readers.clear();
            for (OpeningTrigger trigger : scanConfiguration.openingTriggers()) {
                trigger.onStop();
            }
        }
    }

    public synchronized boolean isScanning() {
        return scanning;
    }

    public synchronized int countReaders() {
        return readers.size();
    }

    public synchronized void enableHce() {
        hceEnabled = true;
    }

    public synchronized void disableHce() {
        hceEnabled = false;
    }

    public synchronized boolean isHceEnabled() {
        return hceEnabled;
    }

    public synchronized void enableNetworkOpeningsViaNfc() {
        networkOpeningsViaNfc = true;
    }

    public synchronized void disableNetworkOpeningsViaNfc() {
        networkOpeningsViaNfc = false;
    }

    /** The BLE radio received an advertisement of the reader. Ignored while not scanning. */
    public void scanReceived(Reader reader, int rssi) {
        boolean appeared;
        synchronized (this) {
            if (!scanning) {
                return;
            }
            reader.scanned(System.currentTimeMillis(), rssi);
            appeared = !readers.contains(reader);
            if (appeared) {
                readers.add(reader);
            }
        }
        for (ReaderVisibilityListener listener : visibilityListeners) {
            if (appeared) {
                listener.onReaderAppeared(reader);
            } else {
                listener.onReaderUpdated(reader);
            }
        }
        if (appeared && countReaders() == 1) {
            for (OpeningTrigger trigger : scanConfiguration.openingTriggers()) {
                trigger.onReadersInRange();
            }
        }
        for (OpeningTrigger trigger : scanConfiguration.openingTriggers()) {
            OpeningTriggerAction action = trigger.onScanReceived(reader);
            if (action != null && action.action() == OpeningTriggerAction.OpeningAction.OPEN) {
                open(trigger, reader, action);
                break;
            }
        }
    }

    /** The session with the reader: a reader that answers SUCCESS opens and closes, any other answer fails. */
    private void open(OpeningTrigger trigger, Reader reader, OpeningTriggerAction action) {
        OpeningStatus status = reader.sessionStatus;
        if (status == OpeningStatus.SUCCESS) {
            for (ReaderConnectionListener listener : connectionListeners) {
                listener.onReaderConnectionOpened(reader, action.openingType());
            }
            OpeningResult result = new OpeningResult(status, action.openingType());
            for (ReaderConnectionListener listener : connectionListeners) {
                listener.onReaderConnectionClosed(reader, result);
            }
        } else {
            for (ReaderConnectionListener listener : connectionListeners) {
                listener.onReaderConnectionFailed(reader, action.openingType(), status);
            }
        }
        trigger.onSessionFinished(reader.address(), status, action.openingType());
    }

    /** An NFC reader selected the card (HceService). */
    public void hceSessionOpened() {
        for (HceConnectionListener listener : hceListeners) {
            listener.onHceSessionOpened();
        }
    }

    /** The NFC link was lost (HceService). */
    public void hceSessionClosed(int reason) {
        for (HceConnectionListener listener : hceListeners) {
            listener.onHceSessionClosed(reason);
        }
    }
}
