/*
 * Defines the statistics event contract: each event reports named numeric counts through
 * getCounts, and EventType gives each event kind a readable label.
 */
package com.selbevia.origo.statistics;

import java.util.Map;

public interface StatisticsEvent {
    enum EventType {
        UNLOCK("Unlock"),
        UNLOCK_FAILED("Unlock failed"),
        KEY_ISSUED("Key issued"),
        KEY_REVOKED("Key revoked"),
        KEY_UPDATED("Key updated"),
        APP_STARTED("App Started"),
        PERSONALIZATION("Personalization"),
        PERSONALIZATION_FAILED("Personalization failed"),
        FILE_SYSTEM_PROTECTION_FAILED("Filesystem protection failed"),
        TERMINATED("Terminated"),
        UIACTION("UI Action");

        /**
         * Fixed display text per constant, distinct from name(); for example UIACTION carries "UI
         * Action".
         */
        public final String label;

        EventType(String label) {
            this.label = label;
        }
    }

    Map<String, ? extends Number> getCounts();
}
