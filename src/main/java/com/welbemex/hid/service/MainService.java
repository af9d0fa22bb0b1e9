/*
 * Runs an Android service that keeps reader scanning and HCE/NFC openings active through
 * LorvoTorManager, and stops itself when it cannot. Scanning is started from onCreate, adapter-on
 * broadcasts, activity starts, endpoint setup completion and the "startScanning" command; every
 * path goes through the ordered gates in startScanning. stopScanning clears controller state, the
 * three receivers and the daily task, then calls stopSelf. Shared state is the static mainHandler
 * holding the pending daily task, the receiver fields (null meaning unregistered) and
 * LorvoTorUtils.lastKnownValue, which getReaderCount and stopScanning both write. Both
 * notification channels are created in onCreate before the first startScanning call.
 */
package com.welbemex.hid.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.selbevia.origo.api.OrigoLorvoTorException;
import com.welbemex.hid.activity.MainActivity;
import com.welbemex.hid.util.CoroutineResultKt;
import com.welbemex.imodo.R;

import app.lorvotor.KeySessionListener;
import app.unlock.LorvoTorCallback2;
import app.unlock.LorvoTorExtendedCallback;
import app.unlock.LorvoTorManager;
import app.unlock.ReaderConnection;
import app.unlock.SessionSetup;
import app.ble.opening.ReaderConnectionHandler;
import app.ble.opening.ReaderConnectionObserver;
import app.ble.opening.ReaderVisibilityHandler;
import app.ble.opening.ReaderVisibilityObserver;
import app.hce.nfc.HceSessionListener;
import app.hce.nfc.ServiceHolder;
import app.jalredex.LorvoTorUtils;
import app.support.DiagnosticsReport;
import app.service.tasks.DailyServiceTask;

import kgo.core.binding.LocalBinder;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;

/**
 * Implements the listener interfaces so that one instance can be handed as the callback to the
 * application callback list, the three receivers and the LorvoTorUtils helpers.
 */
@SuppressWarnings("unused")
public class MainService extends Service implements
        KurogoApplication.ActivityCallback, KeySessionListener,
        ReaderConnectionObserver, ReaderVisibilityObserver,
        ServiceHolder, LorvoTorCallback2, LorvoTorExtendedCallback {

    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that first loads the class. It holds the daily task, and stopScanning clears it with
     * removeCallbacksAndMessages(null).
     */
    public static final Handler mainHandler = new Handler();

    public static final Handler backgroundHandler = new Handler();

    public static boolean adapterPromptShown = false;

    public static boolean scanningActive = false;

    public static boolean readerConnectionOpen = false;

    /**
     * Each of these three receivers is null while unregistered. startScanning creates and
     * registers one only when its field is null, so repeated calls never register twice.
     * stopScanning clears its back-reference, unregisters it and nulls the field.
     */
    public ReaderConnectionHandler bluetoothScanReceiver;
    public HceSessionListener nfcScanReceiver;
    public ReaderVisibilityHandler locationStateReceiver;
    /**
     * Reassigned from LorvoTorManager.getInstance() on every startScanning call, and null before
     * the first one.
     */
    public LorvoTorManager lorvoTorManager;

    /**
     * Gives the anonymous receiver below a reference to the service, because `this` inside the
     * receiver is the receiver itself.
     */
    public final KeySessionListener serviceCallback = this;
    /**
     * Registered in onCreate for the Bluetooth and NFC state-change actions and unregistered in
     * onDestroy.
     */
    public BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // An intent with a null or empty action is ignored.
            if (action == null || action.isEmpty())
                return;

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    // A missing extra yields BluetoothAdapter.ERROR, which matches neither inner
                    // case.
                    int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);
                    switch (extra) {
                        case BluetoothAdapter.STATE_OFF: {
                            // The notification (id 100) and the stop happen only when both checks
                            // pass. The local "onBLETurnedOff" broadcast is sent either way.
                            if (LorvoTorUtils.isLorvoTorReady(serviceCallback)
                                    && CoroutineResultKt.isAdapterUnavailable()) {
                                showAdapterNotification(100);
                                stopScanning();
                            }

                            LorvoTorUtils.sendLocalBroadcast(KurogoApplication.instance,
                                    "onBLETurnedOff");

                            break;
                        }

                        case BluetoothAdapter.STATE_ON: {
                            // Clears any adapter prompt before retrying startScanning, whose gates
                            // decide whether scanning actually resumes.
                            LorvoTorUtils.cancelNotifications(context);
                            startScanning();
                            LorvoTorUtils.sendLocalBroadcast(KurogoApplication.instance,
                                    "onBLETurnedOn");
                        }
                    }
                    // Continues to the next case
                }

                // A Bluetooth intent also arrives here. Without the NFC state extra it reads the
                // -1 default, which matches neither case, so the outer break ends handling.
                case NfcAdapter.ACTION_ADAPTER_STATE_CHANGED: {
                    int extra = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, -1);
                    switch (extra) {
                        case NfcAdapter.STATE_OFF: {
                            if (LorvoTorUtils.isLorvoTorReady(serviceCallback)
                                    && CoroutineResultKt.isAdapterUnavailable()) {
                                showAdapterNotification(101);
                                stopScanning();
                            }

                            LorvoTorUtils.sendLocalBroadcast(KurogoApplication.instance,
                                    "onNFCTurnedOff");

                            break;
                        }

                        case NfcAdapter.STATE_ON: {
                            LorvoTorUtils.cancelNotifications(context);
                            startScanning();
                            LorvoTorUtils.sendLocalBroadcast(KurogoApplication.instance,
                                    "onNFCTurnedOn");
                        }
                    }

                    break;
                }
            }
        }
    };

    @Override
    public SessionSetup getLorvoTor() {
        // Returns null until startScanning has assigned a manager.
        return lorvoTorManager != null ? lorvoTorManager.getSession() : null;
    }

    @Override
    public void onTransactionFailed(OrigoLorvoTorException e) {
        // Only logs a fixed marker; scanning state is left as it is.
        String message = "handleLorvoTorTransactionFailed";
        DiagnosticsReport.logger.info(message);
    }

    @Override
    public void handleLorvoTorTransactionCompleted() {
        String message = "handleLorvoTorTransactionCompleted";
        DiagnosticsReport.logger.info(message);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // While background location is not required, every started activity retries startScanning.
        // A repeat call does not post a second notification or daily task while the controller is
        // already scanning.
        String activityName = activity.getLocalClassName();
        if (!CoroutineResultKt.isBackgroundLocationRequired()) {
            String TAG = KurogoApplication.TAG;
            startScanning();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String activityName = activity.getLocalClassName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String activityName = activity.getLocalClassName();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        String activityName = activity.getLocalClassName();
        if (!CoroutineResultKt.isBackgroundLocationRequired()) {
            String TAG = KurogoApplication.TAG;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onEndpointNotSetUp() {
        // Only logs. The endpoint gate in startScanning keeps failing until
        // onEndpointSetUpComplete retries it.
        String message = "endpointNotPersonalized";
        DiagnosticsReport.logger.info(message);
    }

    @Override
    public void onEndpointSetUpComplete() {
        String message = "onEndpointSetUpComplete";
        DiagnosticsReport.logger.info(message);
        // Retries startScanning, which stopped at the endpoint gate before setup finished.
        startScanning();
    }

    /**
     * Logs the message when it is non-null, then counts readers through the manager's reader
     * connection. It returns 0 when the manager or the connection is missing. The count is also
     * stored as text in LorvoTorUtils.lastKnownValue; for example, 3 readers store "3".
     */
    public final int getReaderCount(String message) {
        if (message != null) {
            DiagnosticsReport.logger.info(message);
        }

        int value = (lorvoTorManager != null && lorvoTorManager.getReaderConnection() != null) ?
                lorvoTorManager.getReaderConnection().controller.countReaders() : 0;

        LorvoTorUtils.lastKnownValue = String.valueOf(value);

        return value;
    }

    /**
     * requestCode serves as both the PendingIntent request code and the notification id. Callers
     * pass 100 (Bluetooth off), 101 (NFC off) and 102 (startScanning gate), so each source keeps
     * its own notification, and a repeat from the same source replaces it.
     */
    public final void showAdapterNotification(int requestCode) {
        if (LorvoTorUtils.shouldPromptToEnableAdapters()) {
            String adapterLabel = CoroutineResultKt.getAdapterLabel(this);

            // When the label equals the combined Bluetooth-or-NFC title, the phrase becomes "
            // either " plus the label; otherwise a label L becomes " L".
            String orString = (adapterLabel).equals(getString(R.string.bluetooth_or_nfc_title)) ?
                    " either " + adapterLabel : " " + adapterLabel;
            String title = adapterLabel + getString(R.string.adapter_disabled_body_0);
            String body = adapterLabel +
                    getString(R.string.adapter_disabled_body_1) +
                    orString +
                    getString(R.string.adapter_disabled_body_2);

            // FLAG_IMMUTABLE is set together with FLAG_UPDATE_CURRENT; a tap opens MainActivity.
            Intent showIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(this, requestCode, showIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Posts to the trigger channel created in onCreate with maximum importance.
            // VISIBILITY_SECRET hides it on the lock screen, and setOnlyAlertOnce stops a re-post
            // under the same id from alerting again.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, "Mobile ID Trigger Notifications")
                            .setContentTitle(title)
                            .setColor(getColor(R.color.colorPrimary))
                            .setSmallIcon(R.drawable.notification_icon)
                            .setTicker(title)
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                            .setOnlyAlertOnce(true)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(title)
                                    .bigText(body))
                            .setAutoCancel(true);

            // The buttons are chosen by comparing the built title with the three full-title
            // strings. If none matches, the notification has no actions. The action names are the
            // same strings that onStartCommand handles.
            if (title.equals(getString(R.string.bluetooth_or_nfc_full_title))) {
                LorvoTorUtils.addNotificationAction(this, builder, "stopAsking",
                        getString(R.string.stop_asking_action));
                LorvoTorUtils.addNotificationAction(this, builder, "enableBluetooth",
                        getString(R.string.enable_ble_action));
                LorvoTorUtils.addNotificationAction(this, builder, "enableNFC",
                        getString(R.string.enable_nfc_action));
            } else if (title.equals(getString(R.string.bluetooth_full_title))) {
                LorvoTorUtils.addNotificationAction(this, builder, "stopAsking",
                        getString(R.string.stop_asking_action));
                LorvoTorUtils.addNotificationAction(this, builder, "enableBluetooth",
                        getString(R.string.enable_ble_action));
            } else if (title.equals(getString(R.string.nfc_full_title))) {
                LorvoTorUtils.addNotificationAction(this, builder, "stopAsking",
                        getString(R.string.stop_asking_action));
                LorvoTorUtils.addNotificationAction(this, builder, "enableNFC",
                        getString(R.string.enable_nfc_action));
            }

            // Any exception while posting is swallowed, so callers still go on to stopScanning.
            try {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if (notificationManager != null) {
                    notificationManager.notify(requestCode, builder.build());
                }
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    /**
     * Each gate runs in order, and a failed one calls stopScanning and returns, which also stops
     * the service. Receivers are registered on a call that passes all gates when not already held.
     */
    public void startScanning() {
        // Fetched again on each call, so the field always reflects the current singleton.
        lorvoTorManager = LorvoTorManager.getInstance();

        if (lorvoTorManager == null) {
            stopScanning();
            return;
        }

        // Initialisation is attempted only when the manager is not already initialised; if it
        // fails, scanning stops.
        if (!lorvoTorManager.isInitialized() &&
                !LorvoTorUtils.initializeLorvoTor(this, lorvoTorManager)) {
            stopScanning();
            return;
        }

        if (!LorvoTorUtils.isEndpointSetupComplete(this)) {
            stopScanning();
            return;
        }

        // Must run before the readiness check below, which is evaluated after the application
        // start.
        LorvoTorUtils.startApplication(lorvoTorManager, this);

        if (!LorvoTorUtils.isLorvoTorReady(this)) {
            stopScanning();
            return;
        }

        // The background-location check runs before the fine-location check, so a missing
        // background permission is reported first. Both paths post a permission notice before
        // stopping.
        if (CoroutineResultKt.isBackgroundLocationRequired() &&
                !LorvoTorUtils.hasBackgroundLocationPermission(this)) {
            showPermissionNotification();

            stopScanning();
            return;
        }

        if (!LorvoTorUtils.hasFineLocationPermission(this)) {
            showPermissionNotification();
            stopScanning();

            return;
        }

        // Missing Bluetooth permission stops scanning without posting any notification.
        if (!CoroutineResultKt.hasBluetoothPermission(this)) {
            stopScanning();
            return;
        }

        // Reaching this gate means the permissions passed, so the user gets the adapter prompt
        // with id 102.
        if (CoroutineResultKt.isAdapterUnavailable()) {
            showAdapterNotification(102);
            stopScanning();
            return;
        }

        // Each receiver gets a reference to this service before registration so its callbacks can
        // reach the service as soon as it is registered.
        if (bluetoothScanReceiver == null) {
            bluetoothScanReceiver = new ReaderConnectionHandler(this);
            bluetoothScanReceiver.connectionListener = this;
            bluetoothScanReceiver.connectionCallback.registerReceiver(bluetoothScanReceiver);
        }

        if (nfcScanReceiver == null) {
            nfcScanReceiver = new HceSessionListener(this);
            nfcScanReceiver.service = this;
            nfcScanReceiver.callback.registerReceiver(nfcScanReceiver);
        }

        if (locationStateReceiver == null) {
            locationStateReceiver = new ReaderVisibilityHandler(this);
            locationStateReceiver.mainServiceRef = this;
            locationStateReceiver.visibilityCallback.registerReceiver(locationStateReceiver);
        }

        // The manager is initialised at this point because the earlier gate passed.
        ReaderConnection readerConnection = lorvoTorManager.getReaderConnection();

        // The foreground notification, the daily task and the start broadcast are only set up when
        // the controller is not already scanning. This makes repeated startScanning calls cheap.
        boolean connected = readerConnection.controller.isScanning();

        if (!connected) {
            readerConnection.controller.enableHce();
            readerConnection.controller.enableNetworkOpeningsViaNfc();

            Intent showIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Posts to the minimum-importance channel. The scanning notification is built fresh
            // and handed to the controller's foreground scanning.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, "Mobile ID Background Scanning Notification")
                            .setColor(getColor(R.color.colorPrimary))
                            .setSmallIcon(R.drawable.notification_icon)
                            .setContentTitle(getString(R.string.unlock_notification_title))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(getString(R.string.unlock_notification_title)))
                            .setOnlyAlertOnce(true)
                            .setVisibility(NotificationCompat.VISIBILITY_SECRET) // Don't show this notification in lock screen
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_MIN);

            // Channel settings exist from API 26. The extra action opens this channel's settings
            // page so the user can hide the notification there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent hideNotificationActionIntent =
                        new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                                .putExtra(Settings.EXTRA_CHANNEL_ID,
                                        "Mobile ID Background Scanning Notification");

                PendingIntent pendingIntentAction = PendingIntent
                        .getActivity(this, 0, hideNotificationActionIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                builder.addAction(0,
                        getString(R.string.notification_action_hide_notification),
                        pendingIntentAction);
            }

            Notification notification = builder.build();

            readerConnection.controller.startForegroundScanning(notification);

            // Schedule the daily task to run one day from now
            int milliseconds_in_a_day = 1000 * 60 * 60 * 24;

            // 1000 × 60 × 60 × 24 = 86,400,000 ms, which fits in an int. Posting on mainHandler
            // lets stopScanning cancel the pending task.
            DailyServiceTask cronJob = new DailyServiceTask(this, this);
            mainHandler.postDelayed(cronJob, milliseconds_in_a_day);

            LorvoTorUtils
                    .sendLocalBroadcast(this, "onServiceStartedScanning");
        }
    }

    /**
     * The first branch asks for fine location when it is missing and background location is not
     * needed or the API is below 29. The second asks for background location on API 29 and above
     * when it is required and missing. For example, on API 29 with background required and nothing
     * granted, only the background notice is shown; on API 28 in the same state, the fine-location
     * notice is shown.
     */
    public final void showPermissionNotification() {
        if (LorvoTorUtils.shouldPromptToEnableAdapters() &&
                (!CoroutineResultKt.isBackgroundLocationRequired() || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) &&
                !LorvoTorUtils.hasFineLocationPermission(this)) {
            String title = getString(R.string.location_permission_required_notification_title);
            String message = getString(R.string.error_location_permission_refused_message);
            LorvoTorUtils.showTriggerNotification(this, title, message);

        } else if (LorvoTorUtils.shouldPromptToEnableAdapters() &&
                CoroutineResultKt.isBackgroundLocationRequired() &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !LorvoTorUtils
                .hasBackgroundLocationPermission(this)) {
            String title = getString(R.string.background_location_permission_required_notification_title);
            String message = getString(R.string.error_background_location_permission_refused_message);
            LorvoTorUtils.showTriggerNotification(this, title, message);

        }
    }

    public final void stopScanning() {
        try {
            // Drops every pending mainHandler callback, including the scheduled daily task, even
            // when the manager is not initialised.
            mainHandler.removeCallbacksAndMessages(null);

            LorvoTorManager manager = LorvoTorManager.getInstance();

            // Controller and receiver teardown happens only for an initialised manager. stopSelf
            // below runs in either case.
            if (manager != null && manager.isInitialized()) {

                ReaderConnection readerConnection = manager.getReaderConnection();
                // Scanning is stopped before HCE and NFC openings are disabled.
                readerConnection.controller.stopScanning();

                readerConnection.controller.disableHce();
                readerConnection.controller.disableNetworkOpeningsViaNfc();

                // Each back-reference is cleared before unregistering, and the field is nulled so
                // the next startScanning call registers a fresh receiver.
                if (locationStateReceiver != null) {
                    locationStateReceiver.mainServiceRef = null;
                    locationStateReceiver.visibilityCallback.unregisterReceiver();
                    locationStateReceiver = null;
                }

                if (bluetoothScanReceiver != null) {
                    bluetoothScanReceiver.connectionListener = null;
                    bluetoothScanReceiver.connectionCallback.unregisterReceiver();
                    bluetoothScanReceiver = null;
                }

                if (nfcScanReceiver != null) {
                    nfcScanReceiver.service = null;
                    nfcScanReceiver.callback.unregisterReceiver();
                    nfcScanReceiver = null;
                }

                // Overwrites the reader count that getReaderCount stored.
                LorvoTorUtils.lastKnownValue = "Scanning service not running";

                LorvoTorUtils.sendLocalBroadcast(this,
                        "onServiceStoppedScanning");
            }

            // Every failed gate in startScanning reaches this call, so a failure during onCreate
            // ends the service. An exception earlier in the block skips this call.
            stopSelf();
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder wrapping this service is returned for every bind.
        return new LocalBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The contains check keeps the service from being added twice, so each activity event
        // reaches it once.
        if (!KurogoApplication.callbacks.contains(this)) {
            KurogoApplication.callbacks.add(this);
        }

        // One receiver handles both adapter actions; see its fall-through handling above.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        registerReceiver(adapterStateReceiver, intentFilter);

        // Both channels are created before startScanning, which may post on either of them.
        LorvoTorUtils.createChannel(this,
                "Mobile ID Background Scanning Notification",
                "Mobile ID Background Scanning Notification",
                NotificationManagerCompat.IMPORTANCE_MIN,
                false);

        LorvoTorUtils.createChannel(this,
                "Mobile ID Trigger Notifications",
                "Mobile ID Trigger Notifications",
                NotificationManagerCompat.IMPORTANCE_MAX,
                true);

        // Runs the gates straight away, so the service may stop itself during creation.
        startScanning();
    }

    @Override
    public void onDestroy() {
        // Stops scanning first, then removes the service from the callback list so activity starts
        // no longer trigger startScanning, then unregisters the adapter receiver.
        stopScanning();
        KurogoApplication.callbacks.remove(this);
        unregisterReceiver(adapterStateReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means a sticky restart; onCreate has already tried startScanning.
        // START_STICKY asks the system to recreate the service after it is killed.
        if (intent == null)
            return START_STICKY;

        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "stopScanning":
                    stopScanning();
                    break;
                case "startScanning":
                    startScanning();
                    break;
                case "stopAsking":
                    // Stores the string "false" under the shouldPromptToEnableAdapters key in
                    // MainActivity's plugin preferences, then cancels the posted notifications.
                    AppConfig.setPluginPrefString(
                            AppConfig.getPluginName(MainActivity.class),
                            "shouldPromptToEnableAdapters",
                            String.valueOf(false));
                    LorvoTorUtils.cancelNotifications(this);
                    break;
                case "enableNFC": {
                    Intent i = new Intent(Settings.ACTION_NFC_SETTINGS);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                    // context.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    break;
                }
                case "enableBluetooth": {
                    // getDefaultAdapter returns null on devices without Bluetooth, in which case
                    // nothing happens. Unknown actions also fall through with no effect.
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter != null) {
                        mBluetoothAdapter.enable();
                    }

                    break;
                }
            }
        }

        return START_STICKY;
    }
}
