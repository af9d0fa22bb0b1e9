package app.keys;

import com.welbemex.hid.util.CoroutineResultKt;

import h.r.a.a;
import h.r.a.l_2;
import h.r.a.p;
import h.r.b.o;

import java.util.Iterator;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt___ComparisonsJvmKt;

public final class ContractsKt {
    public static final boolean isNull(Object obj) {
        return obj == null;
    }

    public static final boolean isNotNull(Object obj) {
        return obj != null;
    }

    public static final <T> Iterable<T> singletonList(T t) {
        return CoroutineResultKt.listOf(t);
    }

    public static final <T> boolean isIn(T t, T... objArr) {
        o.f(objArr, StringDecoder.unpack("", '\u00b7', '\u0005'));
        return CoroutineResultKt.contains(objArr, t);
    }

    public static final boolean isNullOrEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    public static final <T, U extends T> void ifEqual(T t, U u, l_2<? super U, h.l_2> transform) {
        o.f(transform, StringDecoder.unpack("", '\u00cf', '\u009b', '\u0003'));
        if (o.a(t, u)) {
            transform.invoke((U) t);
        }
    }

    public static final <T, U extends T> void ifNotEqual(T t, U u, l_2<? super T, h.l_2> transform) {
        o.f(transform, StringDecoder.unpack("", '\u00dc', '\u00df', '\u0001'));
        if (!o.a(t, u)) {
            transform.invoke(t);
        }
    }

    public static final boolean requireTrueOrElse(a<Boolean> stringProvider, a stringProvider2) {
        o.f(stringProvider, StringDecoder.unpack("", 'n', '\u0004'));
        o.f(stringProvider2, StringDecoder.unpack("", 'b', '\u0000'));
        boolean booleanValue = stringProvider.invoke().booleanValue();
        if (booleanValue) {
            return booleanValue;
        }
        stringProvider2.invoke();
        throw null;
    }

    public static final boolean requireCondition(boolean z, a stringProvider) {
        o.f(stringProvider, StringDecoder.unpack("", '\u00e7', '\u000f', '\u0001'));
        if (z) {
            return z;
        }
        stringProvider.invoke();
        throw null;
    }

    public static final <T> T ensureOrElse(T t, l_2<? super T, Boolean> transform, a stringProvider) {
        o.f(transform, StringDecoder.unpack("", '\t', '\u00f8', '\u0003'));
        o.f(stringProvider, StringDecoder.unpack("", '\u00d1', '\u001b', '\u0002'));
        if (t == null || !transform.invoke(t).booleanValue()) {
            stringProvider.invoke();
            throw null;
        }
        return t;
    }

    public static Object ensureOrElse$default(Object obj, l_2 transform, a stringProvider, int i, Object obj2) {
        if ((i & 2) != 0) {
            transform = TruePredicate.INSTANCE;
        }
        o.f(transform, StringDecoder.unpack("", '\u009b', '\u00f3', '\u0002'));
        o.f(stringProvider, StringDecoder.unpack("", ',', '\u0001'));
        if (obj == null || !(Boolean) transform.invoke(obj)) {
            stringProvider.invoke();
            throw null;
        }
        return obj;
    }

    public static final <T> T requireSatisfied(T t, l_2<? super T, Boolean> transform, a stringProvider) {
        o.f(transform, StringDecoder.unpack("", '\u00f4', '\u00b6', '\u0002'));
        o.f(stringProvider, StringDecoder.unpack("", '\'', '\u00e7', '\u0003'));
        if (t == null || !transform.invoke(t).booleanValue()) {
            stringProvider.invoke();
            throw null;
        }
        return t;
    }

    public static Object requireSatisfied$default(Object obj, l_2 transform, a stringProvider, int i, Object obj2) {
        if ((i & 2) != 0) {
            transform = AlwaysTruePredicate.INSTANCE;
        }
        o.f(transform, StringDecoder.unpack("", '\u00ae', '\u00a0', '\u0003'));
        o.f(stringProvider, StringDecoder.unpack("", '\u00cd', '\u00d2', '\u0003'));
        if (obj == null || !(Boolean) transform.invoke(obj)) {
            stringProvider.invoke();
            throw null;
        }
        return obj;
    }

    private static final <T> String unreachable() {
        StringDecoder.unpack("", '@', '9', '\u0002');
        o.i();
        throw null;
    }

    // Always fails: the branch taken depends on the value's type and content.
    private static final <T> T unreachableBoolean(T t, a stringProvider) {
        if (!(t instanceof Boolean)) {
            StringDecoder.unpack("", '\u008b', '\u0000');
            o.i();
            throw null;
        }
        if ((Boolean) t) {
            StringDecoder.unpack("", '\u00ca', '\u0002');
            o.i();
            throw null;
        }
        stringProvider.invoke();
        throw null;
    }

    public static final String simpleNameOf(Object obj) {
        o.f(obj, StringDecoder.unpack("", '\u00e4', '\u0002'));
        return obj.getClass().getSimpleName();
    }

    public static final <T, U> Pair<T, U> pairOrElse(T t, U u, p<? super T, ? super U, Boolean> biFunction, a stringProvider) {
        o.f(biFunction, StringDecoder.unpack("", '\u00a0', '\u0000'));
        o.f(stringProvider, StringDecoder.unpack("", 'E', '\u0001'));
        if (t == null || u == null || !biFunction.invoke(t, u).booleanValue()) {
            stringProvider.invoke();
            throw null;
        }
        return new Pair<>(t, u);
    }

    public static Pair pairOrElse$default(Object obj, Object obj2, p biFunction, a stringProvider, int i, Object obj3) {
        if ((i & 4) != 0) {
            biFunction = AlwaysTruePair.INSTANCE;
        }
        o.f(biFunction, StringDecoder.unpack("", '\u00e4', '\u009f', '\u0003'));
        o.f(stringProvider, StringDecoder.unpack("", '\u00b3', ']', '\u0001'));
        if (obj == null || obj2 == null || !(Boolean) biFunction.invoke(obj, obj2)) {
            stringProvider.invoke();
            throw null;
        }
        return new Pair<>(obj, obj2);
    }

    public static final <T> void forEachValue(a<? extends T> stringProvider, l_2<? super T, h.l_2> transform) {
        o.f(stringProvider, StringDecoder.unpack("", '\\', '\u00dc', '\u0002'));
        o.f(transform, StringDecoder.unpack("", '\u00b2', '\u0000'));
        for (Iterator iterator = ComparisonsKt___ComparisonsJvmKt.w0(new ActionSequence(stringProvider)).iterator(); iterator.hasNext();) {
            Object next = iterator.next();
            transform.invoke((T) next);
        }
    }

    // Runs the block with a fresh scope and closes the scope afterwards, passing on any failure.
    public static final <T> T useResource(l_2<? super ResourceScope, ? extends T> transform) {
        o.f(transform, StringDecoder.unpack("", '\u0096', '\u0002'));
        ResourceScope resourceScope = new ResourceScope();
        Throwable th = null;
        try {
            return transform.invoke(resourceScope);
        } catch (Throwable th2) {
            th = th2;
            throw th2;
        } finally {
            ComparisonsKt___ComparisonsJvmKt.Q(resourceScope, th);
        }
    }
}
