package app.keys;

import static app.keys.StringUnpacker.unpackA;
import static app.keys.StringUnpacker.unpackB;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import h.r.b.m_2;
import h.r.b.o;

import kotlin.Pair;

public final class ErrorEvent extends BaseEvent {
    public static final Companion Companion;
    private static int maxCode = 2;
    private static String keyName = unpackA("", '\u00e3', '\u0015', '\u0000');
    private static String valueName = unpackA("", '\u00e6', '\u0002', '\u0000');

    public ErrorEvent(int n, int n2) {
        super(Companion.toResult(Companion, n2), new Pair[]{new Pair<>(keyName, n), new Pair<>(valueName, 0)});
    }

    public ErrorEvent(int n, int n2, InternalErrorCode internalErrorCode) {
        super(Companion.toResult(Companion, n2), pairsFor(n, internalErrorCode));
    }

    private static Pair[] pairsFor(int n, InternalErrorCode internalErrorCode) {
        o.f(internalErrorCode, unpackB("", '\u00ed', '\u0003'));
        return new Pair[]{new Pair<>(keyName, n), new Pair<>(valueName, internalErrorCode.name())};
    }

    public static final int getMaxCode() {
        return maxCode;
    }

    static {
        keyName = unpackA("", '\u0089', '\u00e7', '\u0003');
        valueName = unpackA("", 'L', '\u00e3', '\u0001');
        maxCode = 2;
        Companion = new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        private final ParamsSource.Value resultFor(int n) {
            if (n > ErrorEvent.getMaxCode()) return ParamsSource.Value.OVERFLOW;
            return ParamsSource.Value.of(new StringBuilder(unpackA("", 'I', '\u00f9', '\u0002')).append(n).toString());
        }

        public Companion(m_2 defaultConstructorMarker) {
            this();
        }

        public static final ParamsSource.Value toResult(Companion companion, int n) {
            return companion.resultFor(n);
        }
    }
}
