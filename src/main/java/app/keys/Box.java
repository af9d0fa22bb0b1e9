package app.keys;

import h.r.b.m_2;

import kotlin.TypeCastException;

public final class Box<T> {
    public static final Companion Companion = new Companion(null);
    private static final Box<Object> EMPTY = new Box<>();
    private T value;

    public static final class Companion {
        private Companion() {
        }

        public Companion(m_2 defaultConstructorMarker) {
            this();
        }

        public final <T> Box<T> requireEmpty() {
            Box empty = Box.emptyInstance();
            if (empty != null) {
                return empty;
            }
            throw new TypeCastException(StringDecoder.unpack("", '@', '1', '\u0002'));
        }
    }

    public static final <T> Box<T> empty() {
        return Companion.requireEmpty();
    }

    public static final Box emptyInstance() {
        return EMPTY;
    }

    private Box() {
    }

    public Box(T t) {
        this.value = t;
    }

    public final T getValue() {
        return this.value;
    }

    public final void setValue(T t) {
        this.value = t;
    }
}
