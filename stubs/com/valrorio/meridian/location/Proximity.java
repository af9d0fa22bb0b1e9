// Stand-in for the map SDK's proximity types (not served): how a campaign beacon was triggered, named as the
// campaigns' beacon_type on the map server.
package com.valrorio.meridian.location;

public class Proximity {
    public enum TriggerState {
        ENTER("on_enter"),
        EXIT("on_exit");

        private final String triggerState;

        TriggerState(String triggerState) {
            this.triggerState = triggerState;
        }

        public String getTriggerState() {
            return triggerState;
        }
    }
}
