package app.event.communicate;

/** The action type of a push message that is handed on as a local broadcast. */
public final class NotificationDefaults {
    public static final int id = 0;
}
