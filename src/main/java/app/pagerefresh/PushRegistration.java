/*
 * Sends register or unregister calls to the push module, using the token, device ID and pass key
 * stored in global preferences. The constructor adds the platform, token, app ID, device ID and
 * pass key parameters. It then disables the instance when there is no push module ID or, except
 * for unregister, no token. When the token is missing, it asks Firebase for an instance ID, then
 * stores the token and runs a new register request once it arrives. parse stores the device ID and
 * pass key returned by register, and execute re-checks the values each action needs before
 * sending.
 */
package app.pagerefresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.location4.AppConfig2;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.communicate.CommunicateSessionRepository;

/*
 * Registers and unregisters the device for push notifications, using the Firebase token.
 */
public class PushRegistration extends BaseRequest implements ResponseParser.ParseCallback {
    /**
     * Also used as the called module, so "register" gives a URL ending in "/register.json" under
     * the push module.
     */
    public String action;
    /**
     * Cleared only in the constructor; execute() returns at once while it is false.
     */
    public boolean enabled = true;

    public static final String TAG3 = "r";

    public PushRegistration(Context context, String action) {
        // getPushModuleId() may be null here. The URL is still built, and the check further down
        // disables the instance.
        super(AppConfig2.getPushModuleId(), action);
        this.action = action;
        // A local map that shadows the inherited params field; it is merged into this.params by
        // putParams below.
        HashMap<String, List<String>> params = new HashMap<>();

        List<String> platforms = new ArrayList<>();
        platforms.add("android");
        params.put("platform", platforms);
        // Only register sends the token and package name. The token may be null here, in which
        // case enabled is cleared below.
        if(this.action.equals("register")) {
            List<String> device_tokens = new ArrayList<>();
            device_tokens.add(AppConfig.getGlobalPrefString("notifications.gcm.token", null));
            params.put("device_token", device_tokens);
            List<String> app = new ArrayList<>();
            app.add(context.getPackageName());
            params.put("app_id", app);
        }
        // The device ID and pass key come from an earlier register answer. They are sent for both
        // actions, but only when non-empty.
        String deviceId = AppConfig.getGlobalPrefString("notifications.device_id", null);
        if(!TextUtils.isEmpty(deviceId)) {
            List<String> device_id = new ArrayList<>();
            device_id.add(deviceId);
            params.put("device_id", device_id);
        }

        String passKey = AppConfig.getGlobalPrefString("notifications.pass_key", null);
        if(!TextUtils.isEmpty(passKey)) {
            List<String> pass_key = new ArrayList<>();
            pass_key.add(passKey);
            params.put("pass_key", pass_key);
        }
        this.params.putParams(params);

        // With no push module ID, or no token (except for "unregister"), this instance is
        // disabled and execute() does nothing.
        if(AppConfig2.getPushModuleId() == null) {
            // without a push module ID nothing can be sent
            enabled = false;
            return;
        }
        String gcmToken = AppConfig.getGlobalPrefString("notifications.gcm.token", null);
        // unregister is exempt because execute() checks it against the device ID and pass key
        // instead of the token.
        if(gcmToken == null && !this.action.equals("unregister")) {
            // no token yet: fetch one and register once it arrives
            enabled = false;

            // The anonymous Runnable runs at once on the calling thread; it only sets up the token
            // request and its listener.
            new Runnable() {
                @Override
                public void run() {
                    KurogoApplication application = KurogoApplication.instance;
                    if(application == null || application.firebaseApp == null)
                        return;

                    FirebaseInstanceId i = FirebaseInstanceId.getInstance(application.firebaseApp);
                    if(i == null) {
                        return;
                    }

                    // With no current activity, no token is requested. The success listener is
                    // bound to this activity, and the Tasks API removes it when that activity
                    // stops.
                    androidx.appcompat.app.AppCompatActivity host = application.currentActivity;
                    if(host == null) {
                        return;
                    }
                    com.google.android.gms.tasks.Task<com.google.firebase.iid.InstanceIdResult> task = i
                            .getInstanceId();

                    com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.iid.InstanceIdResult> listener = new com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.iid.InstanceIdResult>() {
                        @Override
                        public void onSuccess(com.google.firebase.iid.InstanceIdResult o) {
                            // The token is saved before the new instance is constructed, so that
                            // constructor finds it and does not disable itself for a missing
                            // token.
                            AppConfig.setGlobalPrefString("notifications.gcm.token", o.getToken());
                            PushRegistration registration = new PushRegistration(application, "register");
                            registration.execute();
                        }
                    };


                    task.addOnSuccessListener(host, listener);
                }
            }.run();
        }
    }

    @Override
    public boolean parse(JsonNode json) {
        // Any action other than the two below makes parse return false.
        switch(action) {
            case "register":
                JsonNode a1 = json.get("device_id");
                String deviceId = null;
                if(a1 != null && !a1.isNull()) {
                    deviceId = a1.asText();
                }
                JsonNode passKeyNode = json.get("pass_key");
                String passKey = null;
                if(passKeyNode != null && !passKeyNode.isNull()) {
                    passKey = passKeyNode.asText();
                }

                // The whole register answer is stored as session data, with the current time in
                // seconds, whether or not it holds a device ID and pass key.
                CommunicateSessionRepository repository = KurogoApplication.instance.communicateSessionRepository;
                SharedPreferences.Editor editor = repository.getSharedPreferences().edit();
                editor.putString("communicateSessionData", json.toString());
                editor.putLong("communicateSessionRegistered", System.currentTimeMillis() / 1000);
                editor.apply();
                repository.notifyPropertyChanged(2);

                // Both values are required. If either is missing, neither is saved, parse returns
                // false and the log shows which one was null.
                if(deviceId != null && passKey != null) {
                    AppConfig.setGlobalPrefString("notifications.device_id", deviceId);
                    AppConfig.setGlobalPrefString("notifications.pass_key", passKey);
                    return true;
                } else {
                    Log.e(TAG3, "Error with Firebase device ID (" + (deviceId == null) + ") " +
                            "or pass key (" + (passKey == null) + ")");
                }
                return false;
            case "unregister":
                // Success means an empty JSON container in the answer; only then is the stored
                // MessagingModuleId preference removed.
                boolean ret = json.size() == 0;
                if(ret) {
                    AppConfig2.removePref("MessagingModuleId");
                }
                return ret;
            default:
                return false;
        }
    }

    @Override
    public void execute() {
        if(!enabled) {
            return;
        }
        // Re-checks at send time: register needs a token and a push module ID, and unregister
        // needs the module ID, device ID and pass key.
        switch(action) {
            case "register":
                if(
                    AppConfig.getGlobalPrefString("notifications.gcm.token", null)
                    ==
                    null
                ) {
                    return;
                }
                if(
                    AppConfig2.getPushModuleId() == null
                ) {
                    return;
                }
                break;
            case "unregister":
                if((
                            AppConfig2.getPushModuleId() == null
                                    || null == AppConfig.getGlobalPrefString("notifications.device_id", null)
                                    || null == AppConfig.getGlobalPrefString("notifications.pass_key", null)
                )) {
                    Log.w(TAG3, "dropping unregister request");
                    return;
                }
                break;
            // Any other action is sent without checks.
            default:
        }
        // BaseRequest still drops the call if the same URL is already pending.
        super.execute();
    }
}
