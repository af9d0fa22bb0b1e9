/*
 * Wraps the mobile keys SDK behind the SessionSetup interface. Endpoint setup, endpoint info and
 * key listing turn SDK exceptions into OrigoLorvoTorException, and endpoint setup also records
 * Mixpanel analytics and invitation-code hashes before notifying the caller. Alongside this, it
 * keeps a KeyState whose active flag says whether any listed key carries metadata entry 0x10 equal
 * to "01". refreshKeyState recomputes that flag and registers the screen and user-present
 * receivers on its first call. When the flag turns on while the screen is off or locked, it stops
 * the reader's scanning. The constructor runs that refresh once, so the receivers are registered
 * as soon as the service exists.
 */
package app.lorvotor;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.TextUtils;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.selbevia.origo.api.OrigoApplicationProperty;
import com.selbevia.origo.api.OrigoLorvoTorException;

import app.unlock.EndpointInfo;
import app.unlock.KeyCardInfo;
import app.unlock.KeyMetadata;
import app.unlock.LorvoTorCallback2;
import app.unlock.LorvoTorManager;
import app.unlock.ScreenStateReceiver;
import app.unlock.SessionSetup;
import app.unlock.UserPresentReceiver;

import statistics.AppIdStore;
import statistics.MixpanelTracker;
import statistics.Tracker;
import statistics.personalization.PersonalizationEvent;
import statistics.personalization.PersonalizationFailedEvent;

import app.scan.core.util.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * An implementation relying on Origo SDK taking the platform's API in account.
 */
public class LorvoTorService implements SessionSetup, ScreenStateReceiver.ScreenStateListener, UserPresentReceiver.UserPresentListener {

    /**
     * The key state
     */
    public KeyState keyState;
    /**
     * Screen state (on/off)
     */
    public final ScreenStateReceiver screenReceiver;
    /**
     * User present state (keyguard lifted)
     */
    public final UserPresentReceiver userPresentReceiver;
    /**
     * Origo mobile keys API
     */
    public final MobileKeys lorvoTor;
    /**
     * Whether both receivers have been registered
     */
    private boolean receiversRegistered;

    /**
     * Builds both receivers with this service as their listener, then refreshes. Because the flag
     * starts false, an active key that is already present at construction counts as a change.
     */
    public LorvoTorService(MobileKeys lorvoTor, Context context) {
        this.lorvoTor = lorvoTor;
        this.screenReceiver = new ScreenStateReceiver(this, context);
        this.userPresentReceiver = new UserPresentReceiver(this, context);
        this.keyState = new KeyState();
        this.refreshKeyState();
    }

    /**
     * Starts the SDK's endpoint setup with an anonymous callback. That callback does the analytics
     * work first and then forwards the outcome to the given callback.
     */
    @Override
    public void endpointSetup(final LorvoTorCallback2 callback, final String activationCode, OrigoApplicationProperty... properties) {
        String groupId = "endpointSetup() called with: callback = [" + callback + "], activationCode = [" + activationCode + "], applicationProperties = [" + properties + "]";

        // Mixpanel timers are started for both the success event and the failure event, because
        // which one fires is only known later. Any non-null tracker is cast to MixpanelTracker, so
        // it must be one.
        Objects.requireNonNull(LorvoTorManager.getInstance());
        Tracker startTracker = LorvoTorManager.tracker;
        if (startTracker != null) {
            ((MixpanelTracker) startTracker).mixpanel.timeEvent("Personalization");
        }
        Objects.requireNonNull(LorvoTorManager.getInstance());
        Tracker failTracker = LorvoTorManager.tracker;
        if (failTracker != null) {
            ((MixpanelTracker) failTracker).mixpanel.timeEvent("Personalization failed");
        }

        MobileKeysCallback lorvoTorCallback = new MobileKeysCallback() {
            @Override
            public void handleLorvoTorTransactionCompleted() {
                LorvoTorManager manager = LorvoTorManager.getInstance();
                LorvoTorService service = LorvoTorService.this;
                String code = activationCode;
                Objects.requireNonNull(manager);
                // If the endpoint info can't be read, the exception is printed and only the
                // environment property is skipped. Hash storage and the caller's callback still
                // run.
                try {
                    Tracker tracker = LorvoTorManager.tracker;
                    String server = service.endpointInfo().info.getServer();
                    MixpanelTracker mixpanelTracker = (MixpanelTracker) tracker;
                    // Like the block below, this part is skipped when no tracker is set.
                    if (mixpanelTracker != null) {
                        HashMap<String, Object> properties = new HashMap<>();
                        if (server != null) {
                            // Locale.US keeps the uppercase conversion independent of the device
                            // locale. If the server is null, an empty properties map is still
                            // registered.
                            String environment = server.toUpperCase(Locale.US);
                            mixpanelTracker.mixpanel.getPeople().set("Environment", environment);
                            properties.put("Environment", environment);
                        }
                        mixpanelTracker.mixpanel.registerSuperPropertiesMap(properties);
                    }
                } catch (OrigoLorvoTorException e) {
                    e.printStackTrace();
                }

                // store the invitation code hashes
                Tracker tracker = LorvoTorManager.tracker;
                if (tracker != null) {
                    MixpanelTracker mixpanelTracker = (MixpanelTracker) tracker;
                    AppIdStore appIdStore = mixpanelTracker.appIdStore;
                    Context context = mixpanelTracker.context;
                    Objects.requireNonNull(appIdStore);
                    String codeHash = Utils.hash(code);
                    // The stored set is copied before adding because a set returned by
                    // SharedPreferences.getStringSet must not be modified. The set collects every
                    // code's hash, so a repeated code leaves it unchanged, while
                    // APP_INVITATION_CODE_HASH holds only the latest hash.
                    HashSet<String> hashes = new HashSet<>(appIdStore.getPreferences(context).getStringSet("APP_ID_INVITATION_CODE_HASHES", new HashSet<>()));
                    hashes.add(codeHash);
                    appIdStore.getPreferences(context).edit().putStringSet("APP_ID_INVITATION_CODE_HASHES", hashes).apply();
                    mixpanelTracker.appIdStore.getPreferences(mixpanelTracker.context).edit().putString("APP_INVITATION_CODE_HASH", Utils.hash(code)).apply();
                    Tracker eventTracker = LorvoTorManager.tracker;
                    PersonalizationEvent event = new PersonalizationEvent();
                    ((MixpanelTracker) eventTracker).trackPersonalization(event);
                }

                // The caller is notified last, after the analytics are sent and the hashes are
                // queued for writing.
                callback.handleLorvoTorTransactionCompleted();
            }

            @Override
            public void handleLorvoTorTransactionFailed(MobileKeysException e) {
                LorvoTorManager manager = LorvoTorManager.getInstance();
                String code = activationCode;
                Objects.requireNonNull(manager);
                Tracker tracker = LorvoTorManager.tracker;
                if (tracker != null) {
                    // The failure event gets the raw activation code and the SDK exception, while
                    // the caller receives the exception wrapped.
                    PersonalizationFailedEvent event = new PersonalizationFailedEvent(code, e);
                    ((MixpanelTracker) tracker).track(event);
                }

                callback.onTransactionFailed(new OrigoLorvoTorException(e));
            }
        };
        lorvoTor.endpointSetup(lorvoTorCallback, activationCode, properties);
    }

    /**
     * Each call asks the SDK afresh and wraps the result. An SDK failure is rethrown as
     * OrigoLorvoTorException built from the SDK exception.
     */
    @Override
    public EndpointInfo endpointInfo() throws OrigoLorvoTorException {
        try {
            return new EndpointInfo(this.lorvoTor.getEndpointInfo());
        } catch (MobileKeysException e) {
            throw new OrigoLorvoTorException(e);
        }
    }

    @Override
    public List<KeyCardInfo> listKeys() throws OrigoLorvoTorException {
        // Any SDK failure during listing discards the partial list and is rethrown wrapped. An
        // empty SDK list gives an empty result.
        try {
            List<KeyCardInfo> keys = new ArrayList<>();
            for (MobileKey key : this.lorvoTor.listLorvoTor()) {
                keys.add(new KeyCardInfo(key));
            }
            return keys;
        } catch (MobileKeysException e) {
            throw new OrigoLorvoTorException(e);
        }
    }

    public final void registerScreenReceivers() {
        // Called on every refreshKeyState, including the one from the constructor, but
        // registers the receivers only once.
        if (this.receiversRegistered) {
            return;
        }
        this.receiversRegistered = true;
        Context screenContext = this.screenReceiver.context;
        IntentFilter screenFilter = new IntentFilter();
        // Screen on/off broadcasts reach only receivers registered at runtime, so both receivers
        // are registered here, each with its own context.
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        screenContext.registerReceiver(this.screenReceiver, screenFilter);
        Context presentContext = this.userPresentReceiver.context;
        IntentFilter presentFilter = new IntentFilter();
        presentFilter.addAction("android.intent.action.USER_PRESENT");
        presentContext.registerReceiver(this.userPresentReceiver, presentFilter);
    }

    /**
     * Refreshes the key state.
     */
    public final void refreshKeyState() {
        try {
            this.registerScreenReceivers();
            // reset active flag
            boolean previousState = this.keyState.active;
            // If listing throws, the exception is only printed and active keeps its previous
            // value, since it is reset only after the list is obtained. The receivers are already
            // registered by then.
            List<MobileKey> keys = this.lorvoTor.listLorvoTor();
            this.keyState.active = false;
            // is there an active key?
            for (MobileKey key : keys) {
                // Only metadata entry 0x10 is read. A key counts as active when the hex form of
                // that entry is exactly "01", and the first such key ends the loop.
                String hex = KeyMetadata.toHex(key.getAdditionalMetadata(0x10));
                if (!TextUtils.isEmpty(hex)) {
                    if ("01".equals(hex)) {
                        this.keyState.active = true;
                        break;
                    }
                }
            }
            // Only a false-to-true transition counts. If active was already true and stays true,
            // or if it goes false, nothing happens; for example, a first active key after none
            // triggers the check.
            boolean stateChanged = !previousState && this.keyState.active;
            if (stateChanged) {
                // The string service names are the values of Context.POWER_SERVICE and
                // Context.KEYGUARD_SERVICE. Scanning is stopped only when a reader connection
                // exists.
                boolean screenOn = ((PowerManager) this.screenReceiver.context.getSystemService("power")).isScreenOn();
                boolean locked = ((KeyguardManager) this.userPresentReceiver.context.getSystemService("keyguard"))
                        .inKeyguardRestrictedInputMode();
                // stop scanning unless the screen is on and unlocked
                if (!(screenOn && !locked) && LorvoTorManager.getInstance().getReaderConnection() != null) {
                    LorvoTorManager.getInstance().getReaderConnection().controller.stopScanning();
                }
            }
        } catch (MobileKeysException e) {
            e.printStackTrace();
        }
    }
}
