package app.event.communicate;

import com.google.firebase.messaging.RemoteMessage;

/** Tells the push messages of the messaging ("Communicate") service from the others. */
public final class CommunicateFilter {
    public static boolean isCommunicate(RemoteMessage message) {
        return "modo-communicate".equals(message.getData().get("source"));
    }
}
