/*
 * Builds and shows the yes/no question that asks whether to enable biometric sign-in, and hands
 * the user's answer to the rest of the login flow. The title and message depend on whether
 * biometrics are usable, or a secured device credential is allowed as a fallback. Yes starts
 * EncryptServiceV23 with two string arguments, and both buttons dismiss the dialog. Every
 * dismissal then reports the arguments' "returnURL" to the listener held in the static callerRef.
 * The arguments and callerRef must both be set before the dialog is shown. authorityKey builds the
 * preference key that LoginFragment.handleLoginReturn later removes.
 */
package app.browser;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.DialogFragment;

import com.welbemex.imodo.R;

import java.lang.ref.WeakReference;

import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.biometric.BiometricChallengeAvailabilityChecker;
import welbemex.kurogo.login.EncryptServiceV23;

import app.biometric.BiometricRequest;
import app.location4.AppConfig2;
import app.pagerefresh.LoginCallback;

public class BiometricOptInDialog
        extends AppCompatDialogFragment
        implements DialogInterface.OnClickListener {
    public static final String TAG = BiometricOptInDialog.class.getSimpleName();
    /**
     * Static and weak, so the dialog never keeps the login listener alive. onDismiss dereferences
     * it directly, so it has to be assigned before any dismissal.
     */
    public static WeakReference<LoginCallback.LoginListener> callerRef;

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        super.onCreateDialog(savedState);
        String title;
        int message;
        Context context = getContext();
        if (context != null) {
            BiometricChallengeAvailabilityChecker checker = new BiometricChallengeAvailabilityChecker(context);
            // The request's settings decide whether a PIN, pattern or password counts when no
            // biometric is enrolled or available.
            BiometricRequest request = welbemex.kurogo.R.style.configureRequest(context);
            // biometrics are usable, or the request allows the device credential and the device is secured
            boolean biometricSuportedAndUnlockedOneTime;
            // Only BIOMETRIC_SUCCESS counts. Any other status, such as no hardware or nothing
            // enrolled, falls through to the device-credential check.
            if (((BiometricManager) checker.biometricManager.getValue()).canAuthenticate()
                    == BiometricManager.BIOMETRIC_SUCCESS) {
                biometricSuportedAndUnlockedOneTime = true;
            } else if (request.getAllowPinPatternPasswordIfSupported()) {
                KeyguardManager keyguardManager = checker.context.getSystemService(KeyguardManager.class);
                // A missing KeyguardManager is treated the same as an unsecured device, so the
                // generic opt-in text is shown.
                biometricSuportedAndUnlockedOneTime = keyguardManager != null && keyguardManager.isDeviceSecure();
            } else {
                biometricSuportedAndUnlockedOneTime = false;
            }

            if (biometricSuportedAndUnlockedOneTime) {
                title = getString(R.string.biometric_challenge_authentication_title_format,
                        AppConfig.getAppName());
                message = R.string.biometric_challenge_optin_prompt;
            } else {
                title = getString(R.string.opt_title);
                message = R.string.opt_body;
            }
        } else {
            // Without a context no availability check can run, so the generic text is used.
            title = getString(R.string.opt_title);
            message = R.string.opt_body;
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(R.string.no, this)
                .setPositiveButton(R.string.yes, this)
                .setOnCancelListener(this)
                .create();
    }

        /**
         * Concatenates the authority with the host of AppConfig2.serverUrl, with no separator. For
         * example, authority "sso" and host "h" give "ssoh". A null authority or host is appended
         * as the text "null".
         */
        public static String authorityKey(String authority) {
            Uri serverUri = Uri.parse(AppConfig2.serverUrl);
            return authority + serverUri.getHost();
        }

    @Override
    public void onClick(DialogInterface dialogInterface, int button) {

        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                Bundle args = getArguments();
                Context context = getContext();
                // The payload is stored under the key TAG, which is the class's simple name
                // "BiometricOptInDialog".
                String payload = args.getString(TAG);
                String loginTokenApi = args.getString("loginTokenAPI");
                // hand the values to the encryption service
                Intent intent = new Intent(getContext(), EncryptServiceV23.class);
                intent.putExtra("EncryptServiceV23", payload);
                intent.putExtra("loginTokenAPI", loginTokenApi);
                // The extra keys "EncryptServiceV23" and "loginTokenAPI" are what the service
                // reads. Missing arguments make args null, and the getString calls above then
                // throw.
                context.startService(intent);

                // Dismissing runs onDismiss, which notifies the caller, whichever button was
                // pressed.
                dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is kept across configuration changes, so its arguments survive until the
        // answer is handled.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, getTheme());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        String tag = TAG;
        if (BiometricOptInDialog.callerRef.get() != null) {
            // Always reports success (true) with the stored return URL; the chosen button does not
            // change the report.
            BiometricOptInDialog.callerRef.get().onLoginResult(getArguments().getString("returnURL"), true);
        } else {
            Log.e(tag, "calling object is null");
        }
    }
}
