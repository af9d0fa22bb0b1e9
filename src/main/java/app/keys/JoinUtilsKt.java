package app.keys;

import h.m.j_2;
import h.r.a.l_2;
import h.r.b.o;

public final class JoinUtilsKt {
    public static final <T> String joinToString(CharSequence charSequence, Iterable<? extends T> iterable) {
        return joinToStringWithTransform$default(charSequence, iterable, null, 4, null);
    }

    public static final <T> String joinToStringWithTransform(CharSequence charSequence, Iterable<? extends T> iterable, l_2<? super T, String> transform) {
        o.f(charSequence, StringDecoder.unpack("3&2$6&:6:", '\u0015', '\u0002'));
        o.f(iterable, StringDecoder.unpack("", '\u0001', '\u00e3', '\u0001'));
        return j_2.v(iterable, charSequence, null, null, 0, null, transform, 30);
    }

    public static String joinToStringWithTransform$default(CharSequence charSequence, Iterable iterable, l_2 transform, int i, Object obj) {
        return joinToStringWithTransform(charSequence, iterable, (i & 4) != 0 ? NullTransform.INSTANCE : transform);
    }
}
