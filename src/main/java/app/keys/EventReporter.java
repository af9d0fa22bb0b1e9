package app.keys;

import android.content.Context;

import com.assaabloy.mobilekeys.api.EventParameters;
import com.welbemex.hid.util.CoroutineResultKt;

import e.i.a.b.k;
import e.i.a.b.q;

import h.m.j;
import h.r.a.l;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EventReporter implements KeyListener {
    public static final Companion DEFAULTS = new Companion();
    private final AppConfig config;
    private final ConfigSource configSource;
    private final boolean debuggable;
    private final String deviceId;
    private final EventParameters eventParameters;
    private final List<EventHandler> handlers;
    private final Logger logger;
    private final ReportPolicy policy;
    private final k storage;

    public EventReporter(Context context, AppConfig config, ConfigSource configSource, String deviceId, EventParameters eventParameters, List<? extends EventHandler> handlers) {
        this.config = config;
        this.configSource = configSource;
        this.deviceId = deviceId;
        this.eventParameters = eventParameters;
        this.handlers = (List<EventHandler>) handlers;
        this.policy = new ReportPolicy(buildConfigKey(config), ReportPolicyFactory.create(context));
        this.storage = openPreferences(context);
        this.debuggable = isDebuggable(context);
        this.logger = LoggerFactory.getLogger(EventReporter.class);
        reportEvent();
    }

    @Override
    public final void reportEvent() {
        Pair[] pairs = {
                new Pair(PackedStrings.decode("", '9', 'U', '\u0002'), this.deviceId),
                new Pair(PackedStrings.decode("", ';', '\u0002'), this.config.getSource()),
                new Pair(PackedStrings.decode("", '>', '\u0002'), buildConfigKey(this.config)),
                new Pair(PackedStrings.decode("", '\u00b2', '\u0001'), this.config.isCollecting()),
                new Pair(PackedStrings.decode("", '\u00b8', '\u0001'), Boolean.valueOf(DEFAULTS.isEnabled())),
                new Pair(PackedStrings.decode("", 'a', '\u0004'), Boolean.valueOf(this.debuggable))
        };
        Map<String, Object> properties = new LinkedHashMap<>(CoroutineResultKt.mapCapacity(6));
        j.J(properties, pairs);
        Number customEventValue = this.eventParameters.customEventValue();
        if (customEventValue != null) {
            properties.put(PackedStrings.decode("", '\u00b9', '\u00fa', '\u0001'), customEventValue.shortValue());
        } else {
            String key = PackedStrings.decode("", '\u00f0', '\u00e2', '\0');
            if (!this.storage.j()) {
                q store = this.storage.k;
                synchronized (store) {
                    store.d().remove(key);
                    store.l();
                }
            }
        }
        this.storage.n(properties);
    }

    private final boolean isDebuggable(Context context) {
        return hasFlag(context.getApplicationInfo().flags, 2);
    }

    public final boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }

    private final k openPreferences(Context context) {
        k instance = k.i(context, PackedStrings.decode("", '\u009c', '\u000f', '\u0003'));
        return instance;
    }

    private final void dispatchToHandlers(ParamsSource event, l<? super ParamsSource, h.l> callback) {
        Iterable iterable = ContractsKt.singletonList(event);
        // each handler transforms the events produced by the previous one
        for (EventHandler handler : this.handlers) {
            iterable = handler.process(iterable);
        }
        for (Object element : iterable) {
            ((l) callback).invoke(element);
        }
    }

    @Override
    public final void onEvent(ParamsSource eventParams) {
        dispatchToHandlers(eventParams, new EventDispatcher(this));
    }

    @Override
    public final void storeRecord(ParamsSource.Entry entry) {
        this.storage.p(entry.getKey());
    }

    private final String buildConfigKey(AppConfig appConfig) {
        return appConfig.getAppId() + "" + appConfig.getAppVersion() + "" + appConfig.getSdkVersion() + "" + appConfig.getSource();
    }

    private final Map<String, Object> buildPayload(String keyId) {
        Map<String, Object> payload = new LinkedHashMap<>();
        if (keyId != null) {
            payload.put(PackedStrings.decode("", '\u0097', '\u0091', '\u0002'), keyId);
        }
        payload.put(PackedStrings.decode("", '\u00ae', 'q', '\u0001'), "");
        return payload;
    }

    @Override
    public final void onKeyUpdate(String keyId, int keyUpdate) {
        Map<String, Object> payload = buildPayload(keyId);
        this.storage.n(payload);
        if (this.policy.shouldReport(keyUpdate)) {
            onEvent(new KeyEvent(keyUpdate));
        }
    }

    @Override
    public final void onKeyRemoved(String keyId) {
        this.storage.n(buildPayload(keyId));
    }

    public static final class Companion {
        private Companion() {
        }

        private final boolean isEnabled() {
            return false;
        }
    }
}
