package app.keys;

import static app.keys.StringUnpacker.unpackA;
import static app.keys.StringUnpacker.unpackB;

import android.os.SystemClock;

import h.m.j_2;
import h.r.b.m_2;
import h.r.b.o;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EventBatcher implements EventProcessor {
    private final int timeoutMillis;
    private Pair<Long, ResultEvent> cachedPair;
    private final Logger logger;

    public EventBatcher() {
        this(0, 1, null);
    }

    public EventBatcher(int n) {
        this.timeoutMillis = n;
        Logger logger = LoggerFactory.getLogger(EventBatcher.class);
        if (logger == null) {
            o.l();
            throw null;
        }
        this.logger = logger;
    }

    public EventBatcher(int n, int n2, m_2 defaultConstructorMarker) {
        this((n2 & 1) != 0 ? 5000 : n);
    }

    private ParamsSource processItem(ParamsSource paramsSource) {
        if (paramsSource instanceof ResultEvent) return cacheAndReturnPrevious((ResultEvent) paramsSource);
        if (paramsSource instanceof DualIntParams) return flushPending((DualIntParams) paramsSource);
        return paramsSource;
    }

    private ResultEvent cacheAndReturnPrevious(ResultEvent resultEvent) {
        Pair<Long, ResultEvent> pair = this.cachedPair;
        ResultEvent resultEvent2 = pair != null ? pair.F0 : null;
        Long l = SystemClock.elapsedRealtime();
        this.cachedPair = new Pair<>(l, resultEvent);
        if (resultEvent2 != null) {
            // message is built but not logged
            new StringBuilder(unpackB("", '\u00b7', '\0')).append(ContractsKt.simpleNameOf(resultEvent2)).append(unpackB("", '\u00dc', '\u0001'));
            return resultEvent2;
        }
        return null;
    }

    private ResultEvent flushPending(DualIntParams dualIntParams) {
        Pair<Long, ResultEvent> pair = this.cachedPair;
        ResultEvent resultEvent = pair != null ? pair.F0 : null;
        if (resultEvent != null) {
            this.cachedPair = null;
            return ResultEvent.copy(resultEvent, null, 0, 0L, null, 0L, 0L, 0L, null,
                    dualIntParams.getFirstValue(), dualIntParams.getSecondValue(), 255, null);
        }
        // message is built but not logged
        new StringBuilder().append(ContractsKt.simpleNameOf(dualIntParams)).append(unpackA("", '\u00d0', '\u00b3', '\u0003'));
        return null;
    }

    private boolean isExpired(Pair<Long, ? extends ParamsSource> pair) {
        return SystemClock.elapsedRealtime() > (Long) pair.E0 + (long) this.timeoutMillis;
    }

    @Override
    public Iterable<ParamsSource> process(Iterable<? extends ParamsSource> iterable) {
        o.f(iterable, unpackB("", '\u0013', '\u0004'));
        Collection collection = new ArrayList();
        for (Object e : iterable) {
            ParamsSource processed = processItem((ParamsSource) e);
            if (processed != null) collection.add(processed);
        }

        Pair<Long, ResultEvent> pair = this.cachedPair;
        if (pair != null && isExpired(pair)) {
            this.cachedPair = null;
            return j_2.H((Collection<? extends ParamsSource>) collection, (ParamsSource) pair.F0);
        }
        return collection;
    }

    public final int getTimeoutMillis() {
        return timeoutMillis;
    }

    public final Pair<Long, ResultEvent> getCachedPair() {
        return cachedPair;
    }

    public final void setCachedPair(Pair<Long, ResultEvent> pair) {
        cachedPair = pair;
    }

    public final Logger getLogger() {
        return logger;
    }
}
