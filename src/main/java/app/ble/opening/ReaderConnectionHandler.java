/*
 * Listens to SDK reader connection events and updates connection state shared through
 * LorvoTorManager and MainService. It reports unlock successes and failures to the tracker, with
 * location and scan timing statistics. An open marks the manager active and starts timing the
 * 'Unlock' and 'Unlock failed' events; a close or a failure clears active and
 * MainService.readerConnectionOpen. Before reporting, scanMetrics and standardDeviation turn the
 * reader's scan history into a mean interval, a largest interval and a spread, stored in fields
 * that the asynchronous location callback reads later. Each callback casts connectionListener to
 * MainService, so it must hold one before any event arrives.
 */
package app.ble.opening;

import android.content.Context;
import android.content.Intent;

import app.lorvotor.LorvoTorService;
import statistics.MixpanelTracker;
import statistics.Tracker;
import statistics.unlock.UnlockEvent;
import app.unlock.LorvoTorManager;
import location.LocationClient;
import app.jalredex.LorvoTorUtils;
import app.mobile.service.logging.ServiceLog;
import app.service.tasks.ReaderConnectionFailedTask;
import app.support.data.keys.list.KeyList;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.selbevia.origo.api.ble.OrigoOpeningStatus;
import com.selbevia.origo.api.ble.OrigoOpeningType;
import com.selbevia.origo.statistics.ble.UnlockEventType;
import com.selbevia.origo.statistics.ble.UnlockFailedTimedEvent;
import com.welbemex.hid.service.MainService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ReaderConnectionHandler implements ReaderConnectionListener {

    public Context context;
    /**
     * Together with the next two fields: the mean, largest absolute and standard-deviation
     * intervals from the last reader's scan history, in the units of its values. Each is zero
     * until a close or failure computes it.
     */
    public long averageInterval;
    public long maxInterval;
    public long intervalJitter;
    /**
     * Number of NFC transactions the controller's NFC parameters call for, sent with every unlock
     * event.
     */
    public int transactionCount;
    public Tracker eventHandler;
    /**
     * Shared by all handlers. A close or failure that starts reporting resets it to false; the
     * first location update that sends an event sets it to true, so later updates of that session
     * send nothing.
     */
    public static boolean unlockReported;

    public ReaderConnectionCallback connectionCallback;
    public ReaderConnectionObserver connectionListener;

    /**
     * Returns the mean signed interval and the largest absolute interval between consecutive
     * entries, in iteration order, and gives (0, 0) for fewer than two entries. Example: 100, 250,
     * 300 gives intervals 150 and 50, so the mean is (150+50)/2 = 100 and the max is 150.
     */
    public final Map.Entry<Long, Long> scanMetrics(Collection<Long> scanHistory) {
        if (scanHistory.size() < 2) {
            return new AbstractMap.SimpleImmutableEntry<>(0L, 0L);
        }

        long previous = 0;
        long max = 0;
        long sum = 0;

        for (Long scan : scanHistory) {
            // A previous value of zero starts a new interval chain
            if (previous == 0) {
                previous = scan;
            } else {
                long interval = scan - previous;
                long absolute = Math.abs(interval);
                if (absolute > max) {
                    max = absolute;
                }
                sum += interval;
                previous = scan;
            }
        }
        // Integer division truncates toward zero. Size is at least two here, so the divisor is
        // never zero.
        long mean = sum / (scanHistory.size() - 1);

        return new AbstractMap.SimpleImmutableEntry<>(mean, max);
    }

    /**
     * Sums the squared deviation of each consecutive interval from the given mean, divides by size
     * minus one and takes the square root, truncating each square and the result to long. Example:
     * 100, 250, 300 with mean 100 gives deviations 50 and -50, so (2500+2500)/2 = 2500, and the
     * result is 50.
     */
    public final long standardDeviation(Collection<Long> scanHistory, long mean) {
        long sum = 0;

        if (scanHistory.size() < 2) {
            return 0;
        }
        long previous = 0;

        for (Long scan : scanHistory) {
            if (previous == 0) {
                previous = scan;
            } else {
                sum += (long) Math.pow((scan - previous) - mean, 2);
                previous = scan;
            }
        }
        sum = sum / (scanHistory.size() - 1);
        return (long) Math.sqrt(sum);
    }

    /**
     * Requires the API to have a reader connection controller. The NFC transaction count and the
     * static tracker are read once here, so later changes are not seen.
     */
    public ReaderConnectionHandler(Context context) {
        averageInterval = 0;
        maxInterval = 0;
        intervalJitter = 0;

        this.context = context;
        this.transactionCount = LorvoTorManager.getInstance().api.getReaderConnectionController().getNfcParameters().numberOfNfcTransactionsNeeded();
        connectionCallback = new ReaderConnectionCallback((Context) context);
        // The callbacks cast this to MixpanelTracker, so the static tracker must be one when they
        // run.
        eventHandler = LorvoTorManager.tracker;
    }

    @Override
    public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
        // Starting the timers only when not yet active makes them run once per attempt. Close and
        // failure clear the flag, so the next open starts them again.
        if (!LorvoTorManager.getInstance().active) {
            LorvoTorManager.getInstance().active = true;
            ((MixpanelTracker) this.eventHandler).mixpanel.timeEvent("Unlock");
            ((MixpanelTracker) this.eventHandler).mixpanel.timeEvent("Unlock failed");
        }
        OrigoOpeningType.a(openingType);
        MainService mainService = (MainService) this.connectionListener;
        ServiceLog.logger.info("onReaderConnectionOpened");
        // The activity and broadcast happen only on the first open while the flag is clear;
        // repeated opens just set the flag again.
        if (!MainService.readerConnectionOpen) {
            LorvoTorUtils.startConnectionActivity(mainService);
            LorvoTorUtils.sendLocalBroadcast(mainService, "onReaderConnectionOpened");
        }
        MainService.readerConnectionOpen = true;
    }

    @Override
    public void onReaderConnectionFailed(final Reader reader, final OpeningType openingType, final OpeningStatus openingStatus) {
        final List keys = KeyList.get();

        final LorvoTorManager lorvoTorApi = LorvoTorManager.getInstance();

        // Milliseconds since lastEventTime, which a close sets when it sends its event.
        long timeNow = System.currentTimeMillis() - LorvoTorManager.getInstance().lastEventTime;
        boolean timeout = timeNow > 2000;

        // A failure within 2000 ms of the last close event is neither reported nor shown; only
        // active is cleared below. Example: with the last event at t, a failure at t+1500 is
        // ignored and one at t+2500 is handled.
        if (timeout) {
            unlockReported = false;
            if (reader != null) {
                Map.Entry<Long, Long> intervals = this.scanMetrics(reader.scanHistory());
                this.averageInterval = intervals.getKey();
                this.maxInterval = intervals.getValue();
                this.intervalJitter = this.standardDeviation(reader.scanHistory(), this.averageInterval);
            }
            // These four statuses are not sent to the tracker, but the UI steps below still run
            // for them.
            boolean isKnownFailure = OpeningStatus.TIMED_OUT.equals(openingStatus) || OpeningStatus.BUSY.equals(openingStatus) || OpeningStatus.OUT_OF_RANGE.equals(openingStatus) || OpeningStatus.MOTION_NOT_SUPPORTED.equals(openingStatus);
            if (!isKnownFailure) {
                // Each reportable failure makes a new LocationClient and builds its event inside
                // onNext, using that fix's coordinates.
                LocationClient client = new LocationClient(this.context);
                client.updateLocation();
                client.updates.subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable subscription) {
                    }

                    @Override
                    public void onNext(Object value) {
                        LocationClient locationClient = (LocationClient) value;
                        try {
                            if (!ReaderConnectionHandler.unlockReported) {
                                ReaderConnectionHandler.unlockReported = true;
                                // The status is mapped by enum name, so valueOf throws
                                // IllegalArgumentException when Status has no constant of that
                                // name; only OrigoLorvoTorException is caught. The interval fields
                                // are read when the update arrives, not when this observer
                                // subscribed.
                                UnlockFailedTimedEvent event = new UnlockFailedTimedEvent(UnlockEventType.fromOpeningType(openingType), reader, UnlockFailedTimedEvent.Status.valueOf(openingStatus.name()), keys, locationClient.latitude, locationClient.longitude, ((LorvoTorService) lorvoTorApi.getSession()).endpointInfo(), ReaderConnectionHandler.this.averageInterval, ReaderConnectionHandler.this.maxInterval, ReaderConnectionHandler.this.intervalJitter, ReaderConnectionHandler.this.transactionCount);
                                ((MixpanelTracker) ReaderConnectionHandler.this.eventHandler).trackWithNetworkStatus(event);
                            }
                        } catch (OrigoLorvoTorException e) {
                            // When the endpoint info cannot be read, the exception is only
                            // printed. No event is sent, yet unlockReported stays true.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable th) {
                    }
                });
            }
            OrigoOpeningType.a(openingType);
            OrigoOpeningStatus.a(openingStatus);
            MainService mainService = (MainService) this.connectionListener;
            ServiceLog.logger.info("onReaderConnectionFailed");
            LorvoTorUtils.startConnectionActivity(mainService);
            // ReaderConnectionFailedTask runs one second later on the service's main handler.
            MainService.mainHandler.postDelayed(new ReaderConnectionFailedTask(mainService), 1000L);
            MainService.readerConnectionOpen = false;
        }
        // Also runs inside the 2000 ms window, so the next open restarts the timers.
        lorvoTorApi.active = false;
    }

    @Override
    public void onReaderConnectionClosed(final Reader reader, OpeningResult result) {
        // Reports only when an open marked the session active. A close with no open before it, or
        // one after a failure already cleared active, only updates the UI state below.
        if (LorvoTorManager.getInstance().active) {
            unlockReported = false;
            if (reader != null) {
                Map.Entry<Long, Long> intervals = this.scanMetrics(reader.scanHistory());
                this.averageInterval = intervals.getKey();
                this.maxInterval = intervals.getValue();
                this.intervalJitter = this.standardDeviation(reader.scanHistory(), this.averageInterval);
            }
            final List keys = KeyList.get();
            final OpeningResult openingResult = result;
            LocationClient client = new LocationClient(this.context);
            client.updateLocation();
            client.updates.subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable subscription) {
                }

                @Override
                public void onNext(Object value) {
                    LocationClient locationClient = (LocationClient) value;
                    try {
                        // A null result sends nothing and leaves unlockReported false, so a later
                        // update could still report.
                        if (openingResult != null && !ReaderConnectionHandler.unlockReported) {
                            ReaderConnectionHandler.unlockReported = true;
                            // Set before the event is built; onReaderConnectionFailed measures its
                            // 2000 ms window from this time.
                            LorvoTorManager.getInstance().lastEventTime = System.currentTimeMillis();
                            // Success sends an UnlockEvent. Any other status sends an
                            // UnlockFailedTimedEvent, with the status mapped by name as in the
                            // failure path.
                            if (openingResult.getOpeningStatus() == OpeningStatus.SUCCESS) {
                                UnlockEvent event = new UnlockEvent(UnlockEventType.fromOpeningType(openingResult.getOpeningType()), reader, keys, locationClient.latitude, locationClient.longitude, ((LorvoTorService) LorvoTorManager.getInstance().getSession()).endpointInfo(), ReaderConnectionHandler.this.averageInterval, ReaderConnectionHandler.this.maxInterval, ReaderConnectionHandler.this.intervalJitter, ReaderConnectionHandler.this.transactionCount);
                                ((MixpanelTracker) ReaderConnectionHandler.this.eventHandler).trackWithNetworkStatus(event);
                            } else {
                                UnlockFailedTimedEvent event2 = new UnlockFailedTimedEvent(UnlockEventType.fromOpeningType(openingResult.getOpeningType()), reader, UnlockFailedTimedEvent.Status.valueOf(openingResult.getOpeningStatus().name()), keys, locationClient.latitude, locationClient.longitude, ((LorvoTorService) LorvoTorManager.getInstance().getSession()).endpointInfo(), ReaderConnectionHandler.this.averageInterval, ReaderConnectionHandler.this.maxInterval, ReaderConnectionHandler.this.intervalJitter, ReaderConnectionHandler.this.transactionCount);
                                ((MixpanelTracker) ReaderConnectionHandler.this.eventHandler).trackWithNetworkStatus(event2);
                            }
                        }
                    } catch (OrigoLorvoTorException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable th) {
                }
            });
        }
        // Cleared whether or not a report was started.
        LorvoTorManager.getInstance().active = false;
        OpeningResultWrapper resultWrapper = result == null ? null : new OpeningResultWrapper(result);
        MainService mainService = (MainService) this.connectionListener;
        ServiceLog.logger.info("onReaderConnectionClosed");
        // Broadcasts only if an open was seen; a null result broadcasts a null status.
        if (MainService.readerConnectionOpen) {
            OrigoOpeningStatus status = resultWrapper == null ? null : OrigoOpeningStatus.a(resultWrapper.result.getOpeningStatus());
            if (status != null && status.equals(OrigoOpeningStatus.SUCCESS)) {
                LorvoTorUtils.vibrate(mainService);
            }
            Intent intent = LorvoTorUtils.createActionIntent("onReaderConnectionClosed");
            intent.putExtra("openingStatus", status);
            LocalBroadcastManager.getInstance(mainService).sendBroadcast(intent);
        }
        // Cleared after the broadcast, so a following close with no new open broadcasts nothing.
        MainService.readerConnectionOpen = false;
    }
}
