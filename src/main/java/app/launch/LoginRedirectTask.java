/*
 * Runnable that resumes a login redirect. Inside a ModuleActivity it routes the request through
 * UrlNavigator.routeLoginAware. From any other activity it restarts the module at the request's
 * absolute URL.
 */
package app.launch;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.renvitro.MutableRenviTro;

import welbemex.kurogo.activity.ModuleActivity;

public class LoginRedirectTask implements Runnable {
    public final AppCompatActivity activity;
    public final MutableRenviTro request;

    public LoginRedirectTask(AppCompatActivity hostActivity, MutableRenviTro mutableRenviTro) {
        this.activity = hostActivity;
        this.request = mutableRenviTro;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.activity instanceof ModuleActivity) {
            String str = UrlNavigator.logTag;
            UrlNavigator.routeLoginAware((ModuleActivity) this.activity, this.request);
            return;
        }
        Log.w(UrlNavigator.logTag, "login creates new Module Activity");
        UrlNavigator.restartModule(this.activity, this.request.getAbsoluteUrl());
        // Only the restart path clears navigationPending here; the ModuleActivity path returns
        // without touching it.
        UrlNavigator.navigationPending = false;
    }
}
