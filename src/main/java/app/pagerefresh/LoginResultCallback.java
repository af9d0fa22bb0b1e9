package app.pagerefresh;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.browser.BiometricOptInDialog;
import app.launch.UrlNavigator;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import welbemex.kurogo.api.updated.LoginApiResponse;
import welbemex.kurogo.application.AppConfig;

/**
 * Runs once the login result is kept (LoginResultDataPersistor). A login that handed over a login
 * token on a secured device, for an authority not yet opted in, offers the biometric sign-in first:
 * BiometricOptInDialog reports the return URL when it closes. Otherwise the return URL goes to the
 * listener at once.
 */
public class LoginResultCallback implements Function0<Unit> {
    public final LoginCallback loginCallback;
    public final LoginCallback.LoginListener listener;
    public final LoginApiResponse result;

    public LoginResultCallback(LoginCallback loginCallback, LoginCallback.LoginListener listener, LoginApiResponse result) {
        this.loginCallback = loginCallback;
        this.listener = listener;
        this.result = result;
    }

    @Override
    public Unit invoke() {
        boolean login = result.getActionType() == LoginApiResponse.ActionType.LOGIN;
        if (login && result.getLoginToken() != null && listener instanceof FragmentActivity
                && UrlNavigator.isDeviceSecure((FragmentActivity) listener)
                && !AppConfig.getGlobalPreferences().contains(BiometricOptInDialog.authorityKey(result.getAuthority()))) {
            final FragmentActivity activity = (FragmentActivity) listener;
            Bundle args = new Bundle();
            args.putString(BiometricOptInDialog.TAG, result.getAuthority());
            args.putString("loginTokenAPI", result.getLoginToken());
            args.putString("returnURL", result.getReturnUrl());
            activity.runOnUiThread(() -> {
                BiometricOptInDialog.callerRef = new java.lang.ref.WeakReference<>(listener);
                BiometricOptInDialog dialog = new BiometricOptInDialog();
                dialog.setArguments(args);
                dialog.show(activity.getSupportFragmentManager(), BiometricOptInDialog.TAG);
            });
        } else {
            listener.onLoginResult(result.getReturnUrl(), login);
        }
        return Unit.INSTANCE;
    }
}
