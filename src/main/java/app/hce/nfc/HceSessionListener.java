/*
 * Reacts to NFC card-emulation session events from the mobile keys library. On open it records the
 * time, starts the connection activity and broadcasts. On close it stops them, asks for a location
 * fix and reports an UnlockEvent once that fix arrives. The static MainService.scanningActive flag
 * keeps start and stop paired across calls. Info events are mapped to the matching
 * OrigoReaderConnectionInfoType and announced by a local broadcast.
 */
package app.hce.nfc;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;
import com.assaabloy.mobilekeys.api.hce.HceConnectionCallback;
import com.assaabloy.mobilekeys.api.hce.HceConnectionListener;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.selbevia.origo.api.OrigoReaderConnectionInfoType;
import com.selbevia.origo.statistics.ble.UnlockEventType;
import com.welbemex.hid.service.MainService;

import app.jalredex.LorvoTorUtils;
import app.kurogo.util.logging.Logs;
import app.lorvotor.LorvoTorService;
import app.unlock.LorvoTorManager;
import location.LocationClient;
import statistics.MixpanelTracker;
import statistics.Tracker;
import statistics.unlock.UnlockEvent;

import app.support.data.keys.list.KeyList;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import welbemex.kurogo.application.KurogoApplication;

public class HceSessionListener implements HceConnectionListener {

    public Context context;
    /**
     * Assigned by the caller after construction; each session callback casts it to MainService, so
     * it must hold one before any event arrives.
     */
    public ServiceHolder service;

    /*Number of NFC transactions needed for an opening*/
    public int transactionCount;
    public HceConnectionCallback callback;

    public Tracker reporter;

    public HceSessionListener(Context context) {
        this.context = context;

        // Read once here, so a later change to the controller's NFC parameters is not seen; this
        // value goes into every UnlockEvent built on close.
        transactionCount = LorvoTorManager.getInstance().api.getReaderConnectionController()
                .getNfcParameters().numberOfNfcTransactionsNeeded();

        callback = new HceConnectionCallback(context);
        // Taken from LorvoTorManager at construction and cast to MixpanelTracker at each use, so
        // it must be that type.
        reporter = LorvoTorManager.tracker;
    }

    @Override
    public void onHceSessionOpened() {
        // Stamps the session start, in milliseconds, on the shared manager instance.
        LorvoTorManager.getInstance().lastEventTime = System.currentTimeMillis();

        MainService service = (MainService)this.service;
        Logs.LOGGER.info("onHceSessionOpened");

        // Only an open that follows a close starts the connection activity and sends the
        // broadcast; a second open while the flag is still true skips both.
        if (!MainService.scanningActive) {
            String tag = KurogoApplication.TAG;
            LorvoTorUtils.startConnectionActivity(service);
            LorvoTorUtils.sendLocalBroadcast(service, "onHceSessionOpened");
        }
        // Set after the check so the flag stays true for the whole session; a timed "Unlock" event
        // is then started on the Mixpanel tracker.
        MainService.scanningActive = true;
        ((MixpanelTracker) reporter).mixpanel.timeEvent("Unlock");
    }

    @Override
    public void onHceSessionClosed(int reason) {
        // Snapshot of the key list taken when the session closes, held final so the observer below
        // can use it later.
        final List eventList = KeyList.get();
        LocationClient itself = new LocationClient(context);
        // A new LocationClient per close; the fix it produces supplies the event's latitude and
        // longitude.
        itself.updateLocation();

        MainService service = (MainService)this.service;
        Logs.LOGGER.info("onHceSessionClosed");

        // Mirrors the open check: stop and broadcast only when a session was marked active, so a
        // repeated close does nothing extra.
        if (MainService.scanningActive) {
            String tag = KurogoApplication.TAG;
            LorvoTorUtils.stopConnectionActivity(service);
            LorvoTorUtils.sendLocalBroadcast(service, "onHceSessionClosed");
        }
        MainService.scanningActive = false;

        // The unlock event is reported once the location update arrives
        itself.updates.subscribe(new Observer<Object>() {

            @Override
            public void onSubscribe(Disposable subscription) {
            }

            @Override
            public void onNext(Object update) {
                // Each emitted update is cast to LocationClient, so the stream must emit that
                // type, and every emission reports one event.
                LocationClient client = (LocationClient) update;
                try {
                    Tracker r = reporter;

                    // The opening type is looked up from null, the three long arguments are zero,
                    // and transactionCount is the value read at construction.
                    UnlockEvent event = new UnlockEvent(UnlockEventType.fromOpeningType(null), null, eventList,
                            client.latitude, client.longitude,
                            ((LorvoTorService)LorvoTorManager.getInstance().getSession()).endpointInfo(),
                            0L, 0L, 0L, transactionCount);

                    ((MixpanelTracker) r).trackWithNetworkStatus(event);

                } catch (OrigoLorvoTorException e2) {
                    // An OrigoLorvoTorException raised anywhere in the try block is only printed,
                    // so that update produces no report.
                    e2.printStackTrace();
                }
            }

            // Errors from the location stream are ignored, so a stream that fails before emitting
            // reports no unlock event for this session.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }


    @Override
    public void onHceSessionInfo(ReaderConnectionInfoType infoType) {
        MainService service = (MainService)this.service;
        // Stays INFO_NO_INFO when infoType is null or matches no case below; every listed value
        // maps to the constant of the same name.
        OrigoReaderConnectionInfoType converted = OrigoReaderConnectionInfoType.INFO_NO_INFO;
        if (infoType != null) {
            switch (infoType) {
                case INFO_APPLET_SELECT_FAILED:
                    converted = OrigoReaderConnectionInfoType.INFO_APPLET_SELECT_FAILED;
                    break;
                case INFO_NO_ERROR:
                    converted = OrigoReaderConnectionInfoType.INFO_NO_ERROR;
                    break;
                case INFO_NO_INFO:
                    converted = OrigoReaderConnectionInfoType.INFO_NO_INFO;
                    break;
                case INFO_BYTES_REMAINING:
                    converted = OrigoReaderConnectionInfoType.INFO_BYTES_REMAINING;
                    break;
                case INFO_CLA_NOT_SUPPORTED:
                    converted = OrigoReaderConnectionInfoType.INFO_CLA_NOT_SUPPORTED;
                    break;
                case INFO_COMMAND_NOT_ALLOWED:
                    converted = OrigoReaderConnectionInfoType.INFO_COMMAND_NOT_ALLOWED;
                    break;
                case INFO_CONDITIONS_NOT_SATISFIED:
                    converted = OrigoReaderConnectionInfoType.INFO_CONDITIONS_NOT_SATISFIED;
                    break;
                case INFO_CORRECT_LENGTH:
                    converted = OrigoReaderConnectionInfoType.INFO_CORRECT_LENGTH;
                    break;
                case INFO_DATA_INVALID:
                    converted = OrigoReaderConnectionInfoType.INFO_DATA_INVALID;
                    break;
                case INFO_FILE_FULL:
                    converted = OrigoReaderConnectionInfoType.INFO_FILE_FULL;
                    break;
                case INFO_FILE_INVALID:
                    converted = OrigoReaderConnectionInfoType.INFO_FILE_INVALID;
                    break;
                case INFO_FILE_NOT_FOUND:
                    converted = OrigoReaderConnectionInfoType.INFO_FILE_NOT_FOUND;
                    break;
                case INFO_FUNCTION_NOT_SUPPORTED:
                    converted = OrigoReaderConnectionInfoType.INFO_FUNCTION_NOT_SUPPORTED;
                    break;
                case INFO_INCORRECT_PARAMETERS_P1P2:
                    converted = OrigoReaderConnectionInfoType.INFO_INCORRECT_PARAMETERS_P1P2;
                    break;
                case INFO_INS_NOT_SUPPORTED:
                    converted = OrigoReaderConnectionInfoType.INFO_INS_NOT_SUPPORTED;
                    break;
                case INFO_RECORD_NOT_FOUND:
                    converted = OrigoReaderConnectionInfoType.INFO_RECORD_NOT_FOUND;
                    break;
                case INFO_SECURE_MESSAGING_DATA_INCORRECT:
                    converted = OrigoReaderConnectionInfoType.INFO_SECURE_MESSAGING_DATA_INCORRECT;
                    break;
                case INFO_SECURITY_STATUS_NOT_SATISFIED:
                    converted = OrigoReaderConnectionInfoType.INFO_SECURITY_STATUS_NOT_SATISFIED;
                    break;
                case INFO_UNKNOWN:
                    converted = OrigoReaderConnectionInfoType.INFO_UNKNOWN;
                    break;
                case INFO_WRONG_DATA:
                    converted = OrigoReaderConnectionInfoType.INFO_WRONG_DATA;
                    break;
                case INFO_WRONG_LENGTH:
                    converted = OrigoReaderConnectionInfoType.INFO_WRONG_LENGTH;
                    break;
                case INFO_WRONG_PARAMETERS_P1P2:
                    converted = OrigoReaderConnectionInfoType.INFO_WRONG_PARAMETERS_P1P2;
                    break;
                default:
                    break;
            }
        }

        // Only the service and the event name are passed to the broadcast helper.
        LorvoTorUtils.sendLocalBroadcast(service, "onHceSessionInfo");
    }

}
