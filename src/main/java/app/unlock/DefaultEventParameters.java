/*
 * EventParameters whose custom event value is always zero; INSTANCE is a ready shared instance.
 */
package app.unlock;

import com.assaabloy.mobilekeys.api.EventParameters;

/** Default implementation of {@link EventParameters}. */
public final class DefaultEventParameters implements EventParameters {

    public static final DefaultEventParameters INSTANCE = new DefaultEventParameters();
    private static final short CUSTOM_EVENT_VALUE = 0;

    @Override
    public Short customEventValue() {
        // The short constant is autoboxed to Short on return.
        return CUSTOM_EVENT_VALUE;
    }
}
