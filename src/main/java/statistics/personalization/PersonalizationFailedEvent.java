/*
 * Builds the failed-personalization event with three attributes: the invitation code's hash, the
 * error code as text and the exception's message.
 */
package statistics.personalization;

import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.selbevia.origo.statistics.StatisticsEvent;

import java.util.AbstractMap;

import app.scan.core.util.common.Utils;
import statistics.BaseEvent;

/**
 * Endpoint setup failed; the invitation code is recorded only as its hash.
 */
public class PersonalizationFailedEvent extends BaseEvent {

    public PersonalizationFailedEvent(String invitationCode, MobileKeysException e) {
        // String.valueOf gives the error code as text. Details holds null when the exception has
        // no message.
        super(StatisticsEvent.EventType.PERSONALIZATION_FAILED,
                new AbstractMap.SimpleEntry<>("Invitation code hash", Utils.hash(invitationCode)),
                new AbstractMap.SimpleEntry<>("Error", String.valueOf(e.getErrorCode())),
                new AbstractMap.SimpleEntry<>("Details", e.getMessage()));
    }
}
