/*
 * Kotlin callback for the login screen that turns the extras bundle into an ordered string map and
 * parses it into login parameters. The session store consumes the parameters only if it accepts
 * them. The main content screen is then started and the login screen finished, whether or not the
 * parameters were handled.
 */
package app.activityresult;

import android.content.Intent;
import android.os.Bundle;

import app.di.EntryPointHolder;
import app.login.handler.LoginParams;
import app.login.handler.LoginParamsHandler;


import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import welbemex.kurogo.activity.LoginActivity;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.content.KurogoContentActivity;

public final class LoginBundleHandler implements Function0 {

    public final LoginActivity activity;
    public final Bundle bundle;

    public LoginBundleHandler(final LoginActivity activity, final Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override public final Object invoke() {
        final LoginActivity activity = this.activity;
        final Bundle bundle = this.bundle;
        // Copy the bundle into a string map, keeping the key order
        final Set<String> keys = bundle.keySet();
        int capacity;
        // The capacity keeps the map from resizing at the default 0.75 load factor and is never
        // less than 16. For 9 keys it is 9 + 3 + 1 = 13, so 16 is used; for 30 keys it is 30 + 10
        // + 1 = 41.
        final Map<String, String> map = new LinkedHashMap<>(
                (capacity = keys.size() + keys.size() / 3 + 1) < 16
                        ? 16 : capacity);
        final Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            String text = null;
            final Object value = bundle.get(key);
            // Null bundle values stay null in the map rather than being turned into text.
            if (value != null) {
                text = value.toString();
            }
            map.put(key, text);
        }
        final LoginParams params = LoginParams.Companion.parse(map, null);
        final LoginParamsHandler handler = EntryPointHolder.INSTANCE
                .getDependencies((KurogoApplication) activity.getApplication()).getSessionStore();
        if (handler.canHandle(params)) {
            handler.handle(params);
        }
        activity.startActivity(new Intent(activity, KurogoContentActivity.class));
        activity.finish();
        return Unit.INSTANCE;
    }
}
