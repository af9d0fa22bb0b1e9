/*
 * Stand-in for the mobile-keys vendor SDK (com.assaabloy.mobilekeys), which no registry serves. Written from the calls of this
 * project, not from the vendor's code: the SDK's own event settings.
 */
package com.assaabloy.mobilekeys.api;

public class EventConfiguration implements EventParameters {
    private final Short customEventValue;

    EventConfiguration(Short customEventValue) {
        this.customEventValue = customEventValue;
    }

    @Override
    public Short customEventValue() {
        return customEventValue;
    }

    public static class Builder {
        private Short customEventValue = 0;

        public Builder setCustomEventValue(Short customEventValue) {
            this.customEventValue = customEventValue;
            return this;
        }

        public EventParameters build() {
            return new EventConfiguration(customEventValue);
        }
    }
}
