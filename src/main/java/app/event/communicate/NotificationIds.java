package app.event.communicate;

/** The notification id of the summary that groups the messaging notifications (group "1"). */
public final class NotificationIds {
    public static final int groupId = 1;
}
