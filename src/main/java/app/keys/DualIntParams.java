package app.keys;

import kotlin.Pair;

public final class DualIntParams extends BaseParams {

    private final int firstValue;
    private final int secondValue;

    public final int getFirstValue() {
        return firstValue;
    }

    public final int getSecondValue() {
        return secondValue;
    }

    public DualIntParams(int firstValue, int secondValue) {
        super(Event.EventType.DUAL_INT, new Pair[] {
                new Pair<>(PackedStrings.unpack("", '\u00fd', (char) 48, (char) 1),
                        firstValue), new Pair<>(PackedStrings.unpack("", '\u0007', (char) 178, (char) 1), secondValue)
        });

        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
