/*
 * Drives the start-up of a key session and the screens that follow it. onCreate registers a local
 * broadcast receiver for scanning and adapter events and shows a blocking progress dialog. It then
 * either routes an incoming action intent or runs checkRequirements, which passes through location
 * permission, device support and Bluetooth permission before it obtains the LorvoTorManager
 * singleton and processes any invitation code nested in the launch intent. Session callbacks
 * (transaction completed or failed, endpoint set up or not) dismiss the dialog and switch the
 * content frame between StartupFragment, KeysFragment and ConnectionFragment. The shared
 * lorvoTorManager field decides whether getLorvoTor, processInvitation and checkEndpointSetup have
 * a session to work with.
 */
package com.welbemex.hid.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.google.android.material.snackbar.Snackbar;
import com.selbevia.origo.api.OrigoApplicationProperty;
import com.selbevia.origo.api.OrigoLorvoTorApiErrorCode;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.welbemex.hid.service.MainService;
import com.welbemex.hid.util.CoroutineResultKt;
import com.welbemex.imodo.R;

import app.activityresult.UrlPickerActivity;
import app.jalredex.LorvoTorUtils;
import app.keys.listener.CloseListener;
import app.keys.listener.RetryListener;
import app.ui.snackbar.ErrorSnackbarHelper;
import app.support.DiagnosticsReport;
import app.support.FinishActivityClickListener;
import app.keys.ui.ConnectionFragment;
import app.keys.ui.KeysFragment;
import app.keys.ui.LogsFragment;
import app.keys.ui.StartupFragment;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;
import app.lorvotor.KeySessionListener;
import app.lorvotor.LorvoTorProvider;
import app.lorvotor.LorvoTorService;
import app.unlock.LorvoTorCallback2;
import app.unlock.LorvoTorManager;
import app.unlock.SessionSetup;
import app.util.DialogUtils;
import app.util.PermissionListener;
import app.util.PermissionUtils;

import java.util.Objects;

/**
 * The activity serves as its own session listener, session provider, transaction callback and
 * permission callback, which is why the helpers below are handed this.
 */
public class MainActivity extends UrlPickerActivity implements KeySessionListener, LorvoTorProvider, LorvoTorCallback2, PermissionListener.PermissionCallback {
    /**
     * The anonymous receiver reaches the activity through activity, and processInvitation and
     * showAdapterDisabledSnackbar go through listener; both fields hold this.
     */
    public final KeySessionListener listener = this;
    public final MainActivity activity = this;
    /**
     * Created in onCreate; several callbacks call dismiss() on it without a null check, so they
     * rely on onCreate having run first.
     */
    public ProgressDialog progressDialog;
    public ErrorSnackbarHelper errorPresenter;
    public AlertDialog permissionDialog;
    public AlertDialog lorvoTorDialog;
    /**
     * Holds the most recent adapter-disabled snackbar so the receiver can dismiss it when the
     * adapters come back; it is null until the first one is shown.
     */
    public Snackbar snackbar;
    public View contentView;

    /**
     * Assigned only in the final branch of checkRequirements and is never reset to null in this
     * class.
     */
    public LorvoTorManager lorvoTorManager;

    public static final int NO_FLAGS = 0;

    /**
     * Registered in onCreate with the same five action strings it switches on, and unregistered in
     * onDestroy; any new action has to be added in both places.
     */
    public BroadcastReceiver actionReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents with a null or empty action are ignored.
            if (action != null && !action.isEmpty()) {
                switch (action) {
                    case "onServiceStoppedScanning":
                        // A stop in scanning only closes the activity while ConnectionFragment is
                        // current; on any other screen it is ignored.
                        Fragment fragment = LorvoTorUtils.getCurrentFragment(activity);
                        if (fragment instanceof ConnectionFragment) {
                            // Scanning stopped while connecting, close the activity
                            finish();
                        }
                        break;
                    case "onNFCTurnedOn":
                    case "onNFCTurnedOff":
                    case "onBLETurnedOn":
                    case "onBLETurnedOff":
                        // The direction of the event is not used: every one of the four adapter
                        // actions shows the warning again if isAdapterUnavailable() is still true,
                        // and otherwise dismisses any warning already showing.
                        if (CoroutineResultKt.isAdapterUnavailable()) {
                            showAdapterDisabledSnackbar();
                        }
                        else if (snackbar != null) {
                            snackbar.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Offered as the snackbar action only by showError, and only for errors that
     * LorvoTorUtils.isRecoverableError accepts.
     */
    public final View.OnClickListener retryListener = new RetryListener(this);

    public final View.OnClickListener closeListener = new CloseListener(this);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.startup_title);

        // The filter must list the same action strings that the receiver's switch handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("onServiceStoppedScanning");
        filter.addAction("onBLETurnedOff");
        filter.addAction("onBLETurnedOn");
        filter.addAction("onNFCTurnedOff");
        filter.addAction("onNFCTurnedOn");
        // With LocalBroadcastManager, only broadcasts sent inside this app through the same
        // manager reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);

        progressDialog = new ProgressDialog(this);
        // Because the dialog is not cancelable, the back key does not close it; it stays up until
        // one of the explicit dismiss() calls in this class runs.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_dialog_message));
        progressDialog.show();

        contentView = findViewById(R.id.content_frame);

        // errorPresenter wraps contentView, so the content frame has to be looked up first.
        errorPresenter = new ErrorSnackbarHelper(contentView);

        showMenu(true);

        // This branch skips checkRequirements, so lorvoTorManager stays null and getLorvoTor
        // returns null.
        if (getIntent() != null && getIntent().getAction() != null) {
            // Started with an action: handle it instead of running the startup checks
            handleConnectionIntent(getIntent());
            // The action path does not wait for start-up, so the dialog is closed right away.
            progressDialog.dismiss();
        } else  {
            checkRequirements();
            // checkRequirements leaves lorvoTorManager null when a location permission is
            // missing or the device is unsupported, and startApplication gets it as is.
            LorvoTorUtils.startApplication(lorvoTorManager, this);
        }
    }

    /**
     * Two levels: the "originalRenviTro" extra is parsed, its "_renvitro_nativeplugin" parameter is
     * parsed as a second URL, and that URL's "invitation_code" is returned. A missing extra, an
     * unparsable URL or an absent parameter gives null.
     */
    public final String getInvitationCode(Intent intent) {
        MutableRenviTro pluginUrl = null;

        // Checking hasExtra first keeps a launch intent without the extra out of the URL parsing.
        if (intent.hasExtra("originalRenviTro")) {
            String originalRenviTro = intent.getStringExtra("originalRenviTro");
            MutableRenviTro mutableRenviTro = RenviTroCreator.create(originalRenviTro);
            if (mutableRenviTro != null) {
                // The cast throws ClassCastException if fromString returns another MutableRenviTro
                // implementation.
                RenviTroImpl renviTroImpl = (RenviTroImpl)mutableRenviTro;
                if (renviTroImpl.hasParam("_renvitro_nativeplugin")) {
                    pluginUrl = RenviTroCreator.create(renviTroImpl.getParam("_renvitro_nativeplugin"));
                }
            }
        }

        // Example: if the extra's _renvitro_nativeplugin parameter holds a URL carrying
        // invitation_code=ABC, this branch returns "ABC"; if that inner URL has no such parameter,
        // the method falls through to null.
        if (pluginUrl != null) {
            RenviTroImpl pluginUrlImpl = (RenviTroImpl)pluginUrl;
            if (pluginUrlImpl.hasParam("invitation_code")) {
                return pluginUrlImpl.getParam("invitation_code");
            }
        }

        return null;
    }

    /**
     * Runs when the activity already exists and receives a new intent. setIntent is not called, so
     * later getIntent() reads in checkRequirements still see the intent the activity was launched
     * with.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getAction() != null) {
            handleConnectionIntent(intent);
        }

        // getInvitationCode calls intent.hasExtra without a null check, so this line needs a
        // non-null intent even though the check above allows null. One intent can both switch the
        // fragment and start an invitation.
        String invitationCode = getInvitationCode(intent);
        if (invitationCode != null) {
            // processInvitation reads the code a second time and does nothing while no session
            // exists.
            processInvitation(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the registration in onCreate. Dismissing the dialogs before
        // super.onDestroy keeps none of them attached to the window that is being destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }

        if (lorvoTorDialog != null) {
            lorvoTorDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * super.onBackPressed is not called, so back handling is done entirely here. Example: with 2
     * back-stack entries the first press pops to 1, and the next press finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }

        if (lorvoTorDialog != null) {
            lorvoTorDialog.dismiss();
        }

        // Skips finish and pop for an activity that is already closing.
        if (!isFinishing()) {
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                finish();
            } else {
                // Pop the top back stack entry
                getSupportFragmentManager().popBackStack();
            }
        }
    }


    @Override
    public void onEndpointNotSetUp() {
        DiagnosticsReport.logger.info("endpointNotPersonalized");

        // Closes the dialog left open by onCreate, checkRequirements or processInvitation.
        progressDialog.dismiss();

        // Uses the same pop-then-replace sequence as onEndpointSetUpComplete and
        // checkEndpointSetup; only the fragment that is shown differs.
        if (!isFinishing()) {
            LorvoTorUtils.popAllFragments(this);
            LorvoTorUtils.replaceFragment(this, new StartupFragment());
        }
    }

    @Override
    public void onEndpointSetUpComplete() {
        Log.e("MainActivity", "Application onEndpointSetUpComplete()");

        DiagnosticsReport.logger.info("onEndpointSetUpComplete");

        progressDialog.dismiss();

        if (!isFinishing()) {
            LorvoTorUtils.popAllFragments(this);
            LorvoTorUtils.replaceFragment(this, new KeysFragment());
        }
    }

    /**
     * Runs the requirement checks again before asking MainService to start scanning. The service
     * intent is sent whether or not the checks reached the setup branch.
     */
    public void startScanning() {
        checkRequirements();
        LorvoTorUtils.startApplication(lorvoTorManager, this);

        Intent intent = new Intent(this, MainService.class);
        intent.setAction("startScanning");
        startService(intent);
    }

    /**
     * Logs the failure and passes the exception to showError, which decides whether a retry action
     * is offered.
     */
    @Override
    public void onTransactionFailed(OrigoLorvoTorException exception) {
        DiagnosticsReport.logger.info("handleLorvoTorTransactionFailed");
        Log.e("MainActivity", "Application startup failed: " + exception.a(), exception);

        showError(exception);
    }

    /**
     * Completion does not choose a screen directly; checkEndpointSetup reads the session's setup
     * state and picks it.
     */
    @Override
    public void handleLorvoTorTransactionCompleted() {
        DiagnosticsReport.logger.info("handleLorvoTorTransactionCompleted");
        checkEndpointSetup();
    }

    public void showLocationPermissionError() {
        // The message depends on which location permission the requirement checks look for: fine
        // location, or background location.
        if (!CoroutineResultKt.isBackgroundLocationRequired()) {
            LorvoTorUtils.showErrorDialog(this,
                    getString(R.string.error_location_permission_refused),
                    getString(R.string.location_permission_required_notification_message));
        }
        else {
            LorvoTorUtils.showErrorDialog(this,
                    getString(R.string.error_location_permission_refused),
                    getString(R.string.background_location_permission_required_notification_message));
        }
    }

    /**
     * Each grant runs checkRequirements again from the top, so a multi-permission flow moves
     * forward one grant per call until it reaches the setup branch.
     */
    @Override
    public void onGranted() {
        checkRequirements();
        LorvoTorUtils.startApplication(lorvoTorManager, this);
    }

    @Override
    public void onDenied() {
        showLocationPermissionError();
    }

    /**
     * Returns null until checkRequirements has assigned lorvoTorManager.
     */
    @Override
    public SessionSetup getLorvoTor() {
        if (lorvoTorManager != null) {
            return lorvoTorManager.getSession();
        }
        else {
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same fragment test is used in all three menu callbacks; keep them in step so that no
        // menu item is ever handled for a screen that does not show a menu.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof ConnectionFragment || fragment instanceof LogsFragment) {
            // No menu for these fragments
            return true;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof ConnectionFragment || fragment instanceof LogsFragment) {
            // No menu for these fragments
            return true;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Returning false reports the item as not handled, so these screens never act on menu
        // selections.
        if (fragment instanceof ConnectionFragment || fragment instanceof LogsFragment) {
            // No menu for these fragments
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void showError(OrigoLorvoTorException exception) {
        View.OnClickListener retryListener = null;

        // Only recoverable errors get the retry action; for any other error the listener stays
        // null and the snackbar has no retry button.
        if (LorvoTorUtils.isRecoverableError(exception)) {
            retryListener = this.retryListener;
        }

        // An invalid invitation code gets a fixed message instead of the text derived from the
        // exception.
        if (OrigoLorvoTorApiErrorCode.INVALID_INVITATION_CODE.equals(exception.a())) {
            errorPresenter.showSnackbar(getString(R.string.error_setup_failed_invitation_code_from_url), retryListener);
        }
        else {
            errorPresenter.showError(exception, retryListener);
        }
    }

    public final void handleConnectionIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            // Only "connectionTriggered" is acted on; any other action falls through the switch
            // without effect.
            switch (action) {
                case "connectionTriggered":
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    // The null test on getTag() comes before equals() so that an untagged fragment
                    // does not throw; an untagged fragment or one with this tag counts as already
                    // showing, while an empty frame (fragment null) gets a new ConnectionFragment.
                    if (fragment != null && (fragment.getTag() == null || fragment.getTag().equals("com.welbemex.hid.b.d"))) {
                        // Do not replace Connection fragment if it is already the one visible
                        break;
                    }
                    LorvoTorUtils.replaceFragment(this, new ConnectionFragment());
                    break;
            }
        }
    }

    public final void processInvitation(Intent intent) {

        String invitationCode = getInvitationCode(intent);

        // The session is read through the KeySessionListener interface; it is null until
        // checkRequirements has set lorvoTorManager.
        KeySessionListener keySessionListener = listener;

        SessionSetup lorvoTor = keySessionListener.getLorvoTor();


        // The code and the session are both required; if either is missing, nothing happens and no
        // progress dialog is shown.
        if (invitationCode != null && lorvoTor != null) {
            //Invitation Code Found
            progressDialog.show();
            // Setup is started with an empty property array. The cast requires the session to be a
            // LorvoTorService, and the dialog shown above is only closed by the dismiss calls in
            // the endpoint callbacks, checkEndpointSetup, onBackPressed or onDestroy.
            OrigoApplicationProperty[] properties = new OrigoApplicationProperty[0];

            ((LorvoTorService)lorvoTor).endpointSetup(this, invitationCode, properties);
        }

    }

    /**
     * Four outcomes: a location permission request, an unsupported-device error, a Bluetooth
     * permission request, or setup. Only setup creates lorvoTorManager and processes an invitation.
     */
    public void checkRequirements() {
        // check if the required location permission is missing
        if ((!CoroutineResultKt.isBackgroundLocationRequired() && !LorvoTorUtils.hasFineLocationPermission(this)) ||
                (CoroutineResultKt.isBackgroundLocationRequired() && !LorvoTorUtils.hasBackgroundLocationPermission(this))) {
            // Location checks come before the device and Bluetooth checks. In this branch the
            // dialog stays up; if location is enabled and neither inner permission test matches,
            // nothing is requested.
            progressDialog.show();
            // verify that location is turned on
            if (!PermissionUtils.isLocationEnabled(this)) {
                DialogUtils.showLocationDisabledDialog(this,
                        new FinishActivityClickListener(this));
            } else if (CoroutineResultKt.isBackgroundLocationRequired() &&
                    !PermissionUtils.hasPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                // ACCESS_BACKGROUND_LOCATION exists only from API 29 (Q). Example: on API 28 a
                // background requirement asks for ACCESS_FINE_LOCATION instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    PermissionUtils
                            .requestPermission(this,
                                    android.Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                    this);
                } else {
                    PermissionUtils
                            .requestPermission(this,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                                    this);
                }
            } else if ((!CoroutineResultKt.isBackgroundLocationRequired() &&
                    !PermissionUtils.hasPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION))) {
                PermissionUtils.requestPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION,
                        this);
            }
        } else if (CoroutineResultKt.isDeviceUnsupported()) {
            // The dialog is shown again behind the error; setup is never reached on an unsupported
            // device.
            progressDialog.show();
            LorvoTorUtils.showErrorDialog(this,
                    getString(R.string.error_alert_dialog_title),
                    getString(R.string.error_alert_dialog_message));
        } else if (!CoroutineResultKt.hasBluetoothPermission(this)) {
            // From API 31 (S) finding readers also needs the nearby-devices permissions. They are
            // asked for one at a time: each grant checks the requirements again.
            String permission = PermissionUtils.hasPermission(this, android.Manifest.permission.BLUETOOTH_SCAN) ?
                    android.Manifest.permission.BLUETOOTH_CONNECT : android.Manifest.permission.BLUETOOTH_SCAN;
            // A grant goes to this activity's onGranted, so the checks run again and ask for the
            // next Bluetooth permission or reach setup. A denial shows a Bluetooth-specific error
            // instead of the location error used by onDenied.
            PermissionUtils.requestPermission(this, permission, new PermissionListener.PermissionCallback() {
                @Override
                public void onGranted() {
                    MainActivity.this.onGranted();
                }

                @Override
                public void onDenied() {
                    LorvoTorUtils.showErrorDialog(MainActivity.this,
                            getString(R.string.error_bluetooth_permission_refused),
                            getString(R.string.error_bluetooth_permission_refused_message));
                }
            });
        } else {
            // A shared instance is used, and initialization runs only when isInitialized() reports
            // false. A failed initialization shows an error dialog, but the adapter and invitation
            // steps below still run.
            lorvoTorManager = LorvoTorManager.getInstance();
            if (!lorvoTorManager.isInitialized()) {
                if (!LorvoTorUtils.initializeLorvoTor(this, lorvoTorManager)) {
                    LorvoTorUtils.showErrorDialog(this,
                            getString(R.string.error_alert_dialog_title),
                            getString(R.string.error_alert_mobile_keys_api_failure));
                }
            }

            // Warn if the NFC/BLE adapter is turned off
            if (CoroutineResultKt.isAdapterUnavailable()) {
                showAdapterDisabledSnackbar();
            }
            // Runs only after lorvoTorManager is obtained, since processInvitation needs its
            // session.
            String invitationCode = getInvitationCode(getIntent());
            if (invitationCode != null) {
                processInvitation(getIntent());
            }
        }
    }

    public final void showAdapterDisabledSnackbar() {
        // The cast holds because listener is this activity.
        String preferedTechnology = CoroutineResultKt.getAdapterLabel((Context) this.listener);
        StringBuilder stringBuilder = new StringBuilder(getString(R.string.snackbar_adapter_enable_0));
        // The label decides whether the middle text is added. Example: if the label equals
        // bluetooth_or_nfc_title, the message is part 0 + part 1 + " " + label + part 2; otherwise
        // it is part 0 + " " + label + part 2.
        if (preferedTechnology.equals(getString(R.string.bluetooth_or_nfc_title))) {
            stringBuilder.append(getString(R.string.snackbar_adapter_enable_1));
        }
        stringBuilder.append(" ");
        stringBuilder.append(preferedTechnology);
        stringBuilder.append(getString(R.string.snackbar_adapter_enable_2));
        // LENGTH_INDEFINITE keeps the warning up until the receiver dismisses it. The new snackbar
        // replaces the reference held in the field.
        snackbar = Snackbar.make(contentView, stringBuilder.toString(), Snackbar.LENGTH_INDEFINITE);
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(Color.RED);
        // The lookup uses the Material snackbar's text view id; the null check only skips the
        // centering if that view is not found.
        TextView tv = (TextView) snackView.findViewById(R.id.snackbar_text);
        if(tv != null)
        {
            tv.setGravity(Gravity.CENTER);
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    public void checkEndpointSetup() {
        // The startup phase has been completed
        DiagnosticsReport.logger.info("onStartUpComplete");

        progressDialog.dismiss();

        try {
            // With no session, getLorvoTor returns null and requireNonNull throws
            // NullPointerException. That exception, like a ClassCastException from this cast,
            // lands in the generic catch below and finishes the activity.
            LorvoTorService lorvoTorService = (LorvoTorService)getLorvoTor();
            Objects.requireNonNull(lorvoTorService);
            boolean value = false;
            try {
                // A MobileKeysException is wrapped in an OrigoLorvoTorException so that it reaches
                // the first catch and is shown through showError, not by finishing the activity.
                value = lorvoTorService.lorvoTor.isEndpointSetupComplete();
            } catch (MobileKeysException lorvoTorException) {
                throw new OrigoLorvoTorException(lorvoTorException);
            }
            // A completed setup goes to the same path as the onEndpointSetUpComplete callback;
            // otherwise StartupFragment is shown unless the activity is finishing.
            if(value) {
                onEndpointSetUpComplete();
            }
            else if (!isFinishing()) {
                LorvoTorUtils.popAllFragments(this);
                LorvoTorUtils.replaceFragment(this, new StartupFragment());
            }
        } catch (OrigoLorvoTorException exception) {

            DiagnosticsReport.logger.info("getOrigoScanConfiguration failed: " + exception.getMessage());
            Log.e("MainActivity", "Application startup failed: " + exception.getMessage());
            showError(exception);
        }
        catch (Exception e) {
            DiagnosticsReport.logger.info("getOrigoScanConfiguration failed: " + e.getMessage());
            Log.e("MainActivity", "Application startup failed: " + e.getMessage());
            finish();
        }
    }
}
