/*
 * Runs the scanning service against the keys SDK set up by KeysTestSupport and checks what it
 * broadcasts, starts and reports to analytics. setUp first resets the app, initialises the manager
 * and sets up the endpoint with an invitation code. It then issues one key, creates the service,
 * updates the endpoint from it and starts scanning, in that order, and keeps the SDK's reader
 * connection controller. Tests push reader scans into that controller or drive the NFC service,
 * screen broadcasts and the daily task, then call idle(). After that they read the broadcasts that
 * listen() recorded by action and the events that tracked() returns by name.
 */
package com.welbemex.hid.service;

import static app.keys.KeysTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.selbevia.origo.api.ble.OrigoOpeningStatus;
import com.welbemex.hid.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.jalredex.LorvoTorUtils;
import app.keys.KeysTestSupport;
import app.lorvotor.LorvoTorService;
import app.service.tasks.DailyServiceTask;
import app.unlock.LorvoTorManager;
import app.unlock.LorvoTorCallback2;
import com.selbevia.origo.api.OrigoLorvoTorException;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private Application app;
    private MainService service;
    private ReaderConnectionController controller;

    /** A phone set up with one key, the scanning service started. */
    @Before
    public void setUp() throws Exception {
        app = KeysTestSupport.reset();
        LorvoTorManager manager = LorvoTorManager.getInstance();
        LorvoTorUtils.initializeLorvoTor(app, manager);
        // Both outcomes are ignored; the setup's result shows only through what the later steps
        // can do.
        LorvoTorCallback2 ignore = new LorvoTorCallback2() {
            @Override
            public void handleLorvoTorTransactionCompleted() {
            }

            @Override
            public void onTransactionFailed(OrigoLorvoTorException e) {
            }
        };
        ((LorvoTorService) manager.getSession()).endpointSetup(ignore, "ABCD-EFGH");
        // One key is issued, so every test starts with a key present.
        KeysTestSupport.sdk().issueKey(KeysTestSupport.key("card-1", "Acme Corp", null));
        idle();
        service = Robolectric.buildService(MainService.class).create().get();
        LorvoTorUtils.updateEndpoint(service, service);
        idle();
        // Scanning is started directly on the instance, not through an intent; tests that need the
        // intent path call onStartCommand.
        service.startScanning();
        // The controller the tests feed scans into and ask whether scanning runs.
        controller = MobileKeysApi.getInstance().getReaderConnectionController();
    }

    /** A reader tapped with the phone opens: the connection screen starts and the unlock is reported. */
    @Test
    public void tappedReaderOpensAndTheUnlockIsReported() throws Exception {
        assertTrue(controller.isScanning());
        // listen() records broadcasts of these actions; the test reads them by position, so they
        // must arrive in this order.
        List<Intent> broadcasts = KeysTestSupport.listen(app, "onReaderAppeared", "onReaderConnectionOpened",
                "onReaderConnectionClosed");
        Reader reader = new Reader("Front door", "00:11:22:33:44:55", new byte[]{1, 2});

        // Delivers the reader as a scan result with a signal value of -40.
        controller.scanReceived(reader, -40);
        idle();

        assertEquals("onReaderAppeared", broadcasts.get(0).getAction());
        // The count is 1 because one reader has been seen.
        assertEquals(1, broadcasts.get(0).getIntExtra("readerCount", 0));
        assertEquals("onReaderConnectionOpened", broadcasts.get(1).getAction());
        // The third broadcast, the close, carries the opening status.
        assertEquals(OrigoOpeningStatus.SUCCESS, broadcasts.get(2).getSerializableExtra("openingStatus"));
        // The connection screen is started with this action.
        assertEquals("connectionTriggered", shadowOf(app).getNextStartedActivity().getAction());
        // the event as the app handed it to the analytics library, with the app's super properties
        JSONObject unlock = KeysTestSupport.tracked(app, "Unlock").getJSONObject("properties");
        assertEquals("BLE_TAP", unlock.getString("Opening type"));
        assertEquals(app.getPackageName(), unlock.getString("App ID"));
    }

    /**
     * A reader that fails the session is reported as a failed unlock, once however often scanning was started; the
     * failure broadcast follows a second later.
     */
    @Test
    public void failedSessionIsReportedAsAFailedUnlock() throws Exception {
        // Scanning is started twice more on top of setUp's start; the single failure broadcast
        // below shows that repeated starts do not duplicate the report.
        service.onStartCommand(new Intent("startScanning"), 0, 0);
        service.onStartCommand(new Intent("startScanning"), 0, 0);
        List<Intent> broadcasts = KeysTestSupport.listen(app, "onReaderConnectionFailed");
        Reader reader = new Reader("Front door", "00:11:22:33:44:55", new byte[]{1, 2});
        // Set before the scan, so the session this reader opens ends with this status.
        reader.sessionStatus = OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED;

        controller.scanReceived(reader, -40);
        idle();
        // Nothing is broadcast yet after idle(), because the failure broadcast is posted with a
        // delay.
        assertTrue(broadcasts.isEmpty());
        // Advances the main looper's clock by one second, which runs the delayed broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(1, broadcasts.size());
        // The error property holds the status's name.
        assertEquals("BLUETOOTH_COMMUNICATION_FAILED",
                KeysTestSupport.tracked(app, "Unlock failed").getJSONObject("properties").getString("Error"));
    }

    /** An NFC reader's session opens the connection screen and is reported as an NFC unlock when it ends. */
    @Test
    public void nfcSessionIsReportedAsAnNfcUnlock() throws Exception {
        List<Intent> broadcasts = KeysTestSupport.listen(app, "onHceSessionOpened", "onHceSessionClosed");
        // The HCE service is created and driven directly by the test.
        HceService hce = Robolectric.buildService(HceService.class).create().get();

        // The answer is compared byte for byte below; null is passed for the extras.
        byte[] answer = hce.processCommandApdu(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00}, null);
        // Link loss deactivates the service, which closes the session and leads to the close
        // broadcast and the analytics event.
        hce.onDeactivated(HceService.DEACTIVATION_LINK_LOSS);
        idle();

        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, answer);
        assertEquals("onHceSessionOpened", broadcasts.get(0).getAction());
        assertEquals("onHceSessionClosed", broadcasts.get(1).getAction());
        // The activity started for the session is checked by component rather than by action.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("NFC", KeysTestSupport.tracked(app, "Unlock").getJSONObject("properties").getString("Opening type"));
    }

    /** With an active key, turning the screen off stops the scanning; unlocking the phone starts it again. */
    @Test
    public void screenOffStopsScanningWhileAKeyIsActiveAndUnlockRestartsIt() {
        // A sent broadcast reaches receivers only when idle() runs the main looper.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();

        // With the key issued in setUp, screen off stops the scan.
        assertFalse(controller.isScanning());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        // Unlocking starts the service with a startScanning intent rather than scanning at once;
        // the command is delivered by hand below.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent start = started.get(started.size() - 1);
        assertEquals("startScanning", start.getAction());
        service.onStartCommand(start, 0, 0);
        assertTrue(controller.isScanning());
    }

    /** The daily task updates the endpoint and then asks the keys screen to list the keys again. */
    @Test
    public void dailyTaskUpdatesTheEndpointAndRequeriesTheKeys() throws Exception {
        // Issued on the SDK side before the task runs, so the listing below counts two keys.
        KeysTestSupport.sdk().issueKey(KeysTestSupport.key("card-2", "Acme Corp", null));
        List<Intent> broadcasts = KeysTestSupport.listen(app, "onKeyCardDataQueried");

        // Runs synchronously on the test thread, with the service passed as both arguments.
        new DailyServiceTask(service, service).run();
        idle();
        // Also runs main-looper tasks due within the next second before the broadcasts are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(2, KeysTestSupport.sdk().listLorvoTor().size());
        // Exactly one requery broadcast for the whole update.
        assertEquals(1, broadcasts.size());
    }
}
