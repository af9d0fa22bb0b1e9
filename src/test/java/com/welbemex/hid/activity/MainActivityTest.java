/*
 * Launches the keys screen activity under Robolectric and follows its fragments through four
 * paths. These are the invitation path from a plugin URL, a setup that fails offline and is
 * retried from a snackbar, and the Bluetooth and location permission prompts. Each test gets its
 * Application from KeysTestSupport.reset() in setUp and calls idle() after every action that posts
 * work, before reading the current fragment through LorvoTorUtils. invitation() resolves a page
 * URL through the plugin registry, so the launch intent is the one the registry maps to this
 * activity. Permission answers are fed back by calling onRequestPermissionsResult directly.
 */
package com.welbemex.hid.activity;

import static app.keys.KeysTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.welbemex.hid.service.MainService;
import com.welbemex.imodo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.jalredex.LorvoTorUtils;
import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTroCreator;
import j.a.app.PluginRegistry;
import kgo.url.PluginInfo;
import app.keys.KeysTestSupport;
import app.keys.ui.EndpointSetupFragment;
import app.keys.ui.KeysFragment;
import app.keys.ui.StartupFragment;
import app.scan.core.util.common.Utils;
import statistics.AppIdStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = KeysTestSupport.reset();
    }

    /** The keys screen as the plugin URL with an invitation code opens it. */
    private Intent invitation() {
        String plugin = "hid?invitation_code=ABCD-EFGH";
        // Uri.encode turns the ? and = of the plugin path into %3F and %3D, so the whole path
        // travels as one value of the _renvitro_nativeplugin parameter instead of splitting the
        // outer query.
        MutableRenviTro page = RenviTroCreator.create("http://127.0.0.1:8765/campus/home?_renvitro_nativeplugin=" + Uri.encode(plugin));
        // The cast throws ClassCastException if the registry returns another kind of handler; the
        // next line checks that it maps to MainActivity.
        PluginInfo handler = (PluginInfo) PluginRegistry.resolveRequest(page);
        assertEquals(MainActivity.class, handler.activityClass);
        // The invitation code reaches the activity only inside this original-URL extra.
        return new Intent(app, handler.activityClass).putExtra("originalRenviTro", page.getOriginalUrl());
    }

    /** The plugin URL carries the invitation code: the phone is set up and the keys screen shows. */
    @Test
    public void invitationLinkSetsUpTheEndpointAndShowsTheKeys() {
        // setup() takes the activity through create, start and resume before the test looks at it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, invitation()).setup().get();
        idle();

        assertTrue(LorvoTorUtils.getCurrentFragment(activity) instanceof KeysFragment);
        assertTrue(LorvoTorUtils.isEndpointSetupComplete(activity));
        // Only a hash of the code is stored under this key; a missing entry reads as null and
        // fails the comparison.
        assertEquals(Utils.hash("ABCD-EFGH"),
                new AppIdStore().getPreferences(app).getString("APP_INVITATION_CODE_HASH", null));
    }

    /** Without a network the setup fails with a retry action; the retry sets the phone up once it is back. */
    @Test
    public void failedSetupShowsRetryThatSucceedsOnceTheServerIsReachable() {
        // Opened without an invitation intent, the activity shows StartupFragment; the setup
        // fragment is swapped in by hand below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(LorvoTorUtils.getCurrentFragment(activity) instanceof StartupFragment);
        LorvoTorUtils.replaceFragment(activity, new EndpointSetupFragment());
        idle();
        EndpointSetupFragment setup = (EndpointSetupFragment) LorvoTorUtils.getCurrentFragment(activity);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network, so the save below fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        setup.invitationCodeInput.setText("ABCD-EFGH");
        setup.saveButton.performClick();
        idle();

        // The failed save leaves its button disabled, so the retry has to come through the
        // snackbar action.
        assertFalse(setup.saveButton.isEnabled());
        TextView message = setup.messageHelper.currentSnackbar.getView().findViewById(R.id.snackbar_text);
        assertEquals(app.getString(R.string.error_server_communication_failed), message.getText().toString());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The action is found in the snackbar's view by id and clicked only after the network is
        // back.
        setup.messageHelper.currentSnackbar.getView().findViewById(R.id.snackbar_action).performClick();
        idle();

        assertTrue(LorvoTorUtils.getCurrentFragment(activity) instanceof KeysFragment);
    }

    /** Without the Bluetooth permissions the screen asks for them; once they are granted the phone's key is scanned for. */
    @Test
    public void grantedBluetoothPermissionsLetTheKeyBeScannedFor() {
        // Both Bluetooth permissions start denied, so the screen has to request them.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, invitation()).setup().get();
        // Expects one request per permission in this order, scan before connect; each pass answers
        // the latest request, so a different order or a combined request fails the first assertion
        // of the loop.
        for (String permission : new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(permission, request.requestedPermissions[0]);
            shadowOf(app).grantPermissions(permission);
            // the system's answer, which ends the request in progress
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            // Answers with a single grant code for the single requested permission.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        idle();
        // The key is issued only after the permissions are granted, and the refresh makes the keys
        // fragment read it.
        KeysTestSupport.sdk().issueKey(KeysTestSupport.key("card-1", "Acme Corp", null));
        ((KeysFragment) LorvoTorUtils.getCurrentFragment(activity)).onRefresh();
        idle();

        List<Intent> started = shadowOf(app).getAllStartedServices();
        // Only the last started service is checked; earlier entries in the list are not.
        Intent start = started.get(started.size() - 1);
        assertEquals("startScanning", start.getAction());
        // Robolectric records startService without running the service, so the service is built
        // with that intent and its command delivered by hand.
        Robolectric.buildService(MainService.class, start).create().startCommand(0, 0);
        assertTrue(MobileKeysApi.getInstance().getReaderConnectionController().isScanning());
    }

    /** Without the location permission the screen asks for it; a refusal shows the permission error. */
    @Test
    public void refusedLocationPermissionShowsTheError() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read straight after setup, which shows the location permission is asked for when the
        // screen starts.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The refusal is answered with one code for the one requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The refusal is shown in the activity's dialog, and the endpoint setup has not completed.
        assertTrue(activity.lorvoTorDialog.isShowing());
        assertFalse(LorvoTorUtils.isEndpointSetupComplete(activity));
    }
}
