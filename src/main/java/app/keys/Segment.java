package app.keys;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;
import java.util.Map;

import kotlin.Pair;

public final class Segment extends ParamsEntry {

    public static final String KEY_ENCODED_1 =
            StringDecoder.decode("", 'y', '\u0004');
    public static final String KEY_ENCODED_2 =
            StringDecoder.decode("", 't', '\u0003');
    public static final String KEY_ENCODED_3 =
            StringDecoder.decode("", '\u00e6', '\u0005');
    public static final String KEY_ENCODED_4 =
            StringDecoder.decode("", ';', '\u0003');
    public static final String KEY_ENCODED_5 =
            StringDecoder.decodeExtended("", '=', '\u008a', '\u0002');
    public static final String KEY_ENCODED_6 =
            StringDecoder.decodeExtended("", '\u00fe', '\u0099', '\u0003');
    public static final String KEY_ENCODED_7 =
            StringDecoder.decodeExtended("", '\u00e4', '\u00fd', '\u0003');
    public static final String KEY_ENCODED_8 =
            StringDecoder.decodeExtended("", '>', '\'', '\u0002');
    public static final String KEY_ENCODED_9 =
            StringDecoder.decode("", '\u00a0', '\u0001');
    public static final String KEY_ENCODED_10 =
            StringDecoder.decodeExtended("", '>', '\u0083', '\0');
    public static final String KEY_ENCODED_11 =
            StringDecoder.decode("", '\n', '\u0004');
    public static final String KEY_ENCODED_12 =
            StringDecoder.decode("", '$', '\u0002');
    public static final Defaults Defaults = new Defaults(null);

    private final Kind kind;

    private final int index;

    private final long startTime;

    private final String label;

    private final long endTime;

    private final long weight;

    private final long length;

    private final String tag;

    private final Integer priority;

    private final Integer size;

    public Segment(Kind kind, int index, long startTime, String label, long endTime, long weight, long length, String
            tag, Integer priority, Integer size) {
        this(kind, index, startTime, label, endTime, weight, length, tag, priority, size, buildPairs(kind, index,
                startTime, label, endTime, weight, length, tag, priority, size));
    }

    private Segment(Kind kind, int index, long startTime, String label, long endTime, long weight, long length, String
            tag, Integer priority, Integer size, Pair[] pairs) {
        super(ParamsSource.Type.DEFAULT, pairs);
        this.kind = kind;
        this.index = index;
        this.startTime = startTime;
        this.label = label;
        this.endTime = endTime;
        this.weight = weight;
        this.length = length;
        this.tag = tag;
        this.priority = priority;
        this.size = size;
    }

    public Segment(Kind kind, int index, long startTime, String label, long endTime, long weight, long length, String
            tag) {
        this(checkShortArgs(kind, label, tag), index, startTime, label, endTime, weight, length, tag, null, null);
    }

    // Null checks of the short constructor, run before it delegates
    private static Kind checkShortArgs(Kind kind, String label, String tag) {
        Intrinsics.checkNotNullParameter(kind, StringDecoder.decode("", '~', '\u0004'));
        Intrinsics.checkNotNullParameter(label, StringDecoder.decode("", '6', '\u0004'));
        Intrinsics.checkNotNullParameter(tag, StringDecoder.decodeExtended("", '\u00ca', '\u00db', '\u0003'));
        return kind;
    }

    private static Pair[] buildPairs(Kind kind, int index, long startTime, String label, long endTime, long weight,
            long length, String tag, Integer priority, Integer size) {
        Intrinsics.checkNotNullParameter(kind, StringDecoder.decode("", '\u00b5', '\u0001'));
        Intrinsics.checkNotNullParameter(label, StringDecoder.decode("", '\u000e', '\u0003'));
        Intrinsics.checkNotNullParameter(tag, StringDecoder.decodeExtended("", '\u00d3', '\u00dc', '\u0001'));
        Pair[] pairs = new Pair[10];
        String s = StringDecoder.decode("", '\u0012', '\u0005');
        String s1 = kind.name();
        pairs[0] = new Pair(s, s1);
        String s2 = StringDecoder.decodeExtended("", '/', '\u0099', '\0');
        Integer integer = index;
        pairs[1] = new Pair(s2, integer);
        String s3 = StringDecoder.decode("", '\u00ba', '\u0002');
        Long l = startTime;
        pairs[2] = new Pair(s3, l);
        String s4 = StringDecoder.decode("", '\u00ac', '\u0005');
        pairs[3] = new Pair(s4, label);
        String s5 = StringDecoder.decode("", '\u0005', '\u0002');
        Long l1 = endTime;
        pairs[4] = new Pair(s5, l1);
        String s6 = StringDecoder.decodeExtended("", '\u00cc', '|', '\0');
        Long l2 = weight;
        pairs[5] = new Pair(s6, l2);
        String s7 = StringDecoder.decodeExtended("", '\u0080', '\u00f7', '\u0003');
        Long l3 = length;
        pairs[6] = new Pair(s7, l3);
        String s8 = StringDecoder.decode("", '"', '\u0005');
        pairs[7] = new Pair(s8, tag);
        String s9 = StringDecoder.decode("", '\u0086', '\u0004');
        Integer integer1 = priority != null ? priority.intValue() : -1;
        pairs[8] = new Pair(s9, integer1);
        String s10 = StringDecoder.decode("", '\u00ce', '\u0002');
        Integer integer2 = size != null ? size.intValue() : -1;
        pairs[9] = new Pair(s10, integer2);
        return pairs;
    }

    private final Kind getKind() {
        return this.kind;
    }

    private final int getIndex() {
        return this.index;
    }

    private final long getStartTime() {
        return this.startTime;
    }

    private final String getLabel() {
        return this.label;
    }

    private final long getEndTime() {
        return this.endTime;
    }

    private final long getWeight() {
        return this.weight;
    }

    private final long getLength() {
        return this.length;
    }

    private final String getTag() {
        return this.tag;
    }

    private final Integer getSize() {
        return this.size;
    }

    private final Integer getPriority() {
        return this.priority;
    }

    // Takes this segment's value for every argument whose bit is set in mask
    public static Segment copy$default(Segment segment, Kind kind, int index, long startTime, String label,
            long endTime, long weight, long length, String tag, Integer priority, Integer size, int mask,
            Object marker) {
        return segment.copy((mask & 1) != 0 ? segment.kind : kind,
                (mask & 2) != 0 ? segment.index : index, (mask & 4) != 0 ? segment.startTime : startTime,
                (mask & 8) != 0 ? segment.label : label, (mask & 0x10) != 0 ? segment.endTime : endTime,
                (mask & 0x20) != 0 ? segment.weight : weight, (mask & 0x40) != 0 ? segment.length : length,
                (mask & 0x80) != 0 ? segment.tag : tag,
                (mask & 0x100) != 0 ? segment.priority : priority,
                (mask & 0x200) != 0 ? segment.size : size);
    }

    @Override // ParamsEntry
    public final Map<String, Number> getNumbers() {
        Map map = Collections.singletonMap(StringDecoder.decode("", 'B', '\u0005'), 1);
        Intrinsics.checkNotNullExpressionValue(map, StringDecoder.decode("", '`', '\0'));
        return map;
    }

    public final Segment copy(Kind kind, int index, long startTime, String label, long endTime, long weight, long
            length, String str, Integer priority, Integer size) {
        Intrinsics.checkNotNullParameter(kind, StringDecoder.decodeExtended("", '\u001f', 'L', '\0'));
        Intrinsics.checkNotNullParameter(label, StringDecoder.decodeExtended("", '\u00b9', '\u00e3', '\0'));
        Intrinsics.checkNotNullParameter(str, StringDecoder.decodeExtended("", '\u0086', '\u008e', '\0'));
        return new Segment(kind, index, startTime, label, endTime, weight, length, str, priority, size);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Segment) {
                Segment other = (Segment) obj;
                if (Intrinsics.areEqual(this.kind, other.kind) && this.index == other.index && this.startTime == other.startTime && Intrinsics.areEqual(this.label, other.label) && this.endTime == other.endTime && this.weight == other.weight && this.length == other.length && Intrinsics.areEqual(this.tag, other.tag) && Intrinsics.areEqual(this.priority, other.priority) && Intrinsics.areEqual(this.size, other.size)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Kind kind = this.kind;
        int i = 0;
        int hashCode = (((kind != null ? kind.hashCode() : 0) * 31) + this.index) * 31;
        long startTime = this.startTime;
        String label = this.label;
        int hashCode2 = (((((((((hashCode + ((int) (startTime ^ (startTime >>> 32)))) * 31) + (label != null ? label.hashCode() : 0)) * 31) + ((int) (this.endTime ^ (this.endTime >>> 32)))) * 31) + ((int) (this.weight ^ (this.weight >>> 32)))) * 31) + ((int) (this.length ^ (this.length >>> 32)))) * 31;
        String str = this.tag;
        int hashCode3 = (hashCode2 + (str != null ? str.hashCode() : 0)) * 31;
        Integer priority = this.priority;
        int hashCode4 = (hashCode3 + (priority != null ? priority.hashCode() : 0)) * 31;
        Integer size = this.size;
        if (size != null) {
            i = size.hashCode();
        }
        return hashCode4 + i;
    }

    @Override
    public final String toString() {
        return new StringBuilder(StringDecoder.decodeExtended("", '\u0005', '\u00f6', '\0')).append(this.kind)
                .append(StringDecoder.decodeExtended("", '\u00ce', '\u00f2', '\u0002')).append(this.index)
                .append(StringDecoder.decode("", '\u0086', '\u0003')).append(this.startTime)
                .append(StringDecoder.decode("", '\r', '\u0005')).append(this.label)
                .append(StringDecoder.decode("", 'C', '\u0002')).append(this.endTime)
                .append(StringDecoder.decodeExtended("", '\u00d4', '\u009f', '\0')).append(this.weight)
                .append(StringDecoder.decodeExtended("", 'T', 'n', '\u0003')).append(this.length)
                .append(StringDecoder.decodeExtended("", '\u00ef', 'b', '\u0002')).append(this.tag)
                .append(StringDecoder.decode("", 'I', '\u0002')).append(this.priority)
                .append(StringDecoder.decode("", '\u00e9', '\u0001')).append(this.size)
                .append(StringDecoder.decodeExtended("", 'r', '\\', '\u0001'))
                .toString();
    }

    public static final class Defaults {
        private Defaults() {
        }

        public Defaults(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
