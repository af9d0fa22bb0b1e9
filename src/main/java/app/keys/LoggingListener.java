package app.keys;

import static app.keys.StringUnpacker.unpackA;
import static app.keys.StringUnpacker.unpackB;

import h.r.b.o;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoggingListener implements EventListener {
    private final Logger logger;

    public LoggingListener() {
        Logger logger = LoggerFactory.getLogger(LoggingListener.class);
        if (logger == null) {
            o.l();
            throw null;
        }
        this.logger = logger;
    }

    @Override
    public void onItemAdded(ParamsSource paramsSource) {
        o.f(paramsSource, unpackB("", '\f', '\u0004'));
        paramsSource.getSource().log();
    }

    @Override
    public void onResultType(ParamsSource.Value value) {
        o.f(value, unpackA("", '\u0091', '[', '\u0003'));
    }

    @Override
    public void onError(String string, int n) {
        o.f(string, unpackB("", '\u0086', '\u0003'));
    }

    @Override
    public void onFlush() {
    }

    @Override
    public void onMessage(String message) {
        o.f(message, unpackB("", ' ', '\u0000'));
    }
}
