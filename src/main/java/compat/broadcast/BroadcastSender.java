package compat.broadcast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Sends a broadcast so that receivers declared in a manifest still get it from API 26 on, where
 * implicit broadcasts reach only receivers registered at run time: one explicit copy goes to each
 * manifest receiver whose filter matches; with none, the intent goes out as it is.
 */
public final class BroadcastSender {

    private BroadcastSender() {
    }

    public static void sendBroadcast(Context context, Intent intent, String permission) {
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty()) {
            context.sendBroadcast(intent, permission);
            return;
        }
        for (ResolveInfo receiver : receivers) {
            Intent explicit = new Intent(intent);
            explicit.setComponent(new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name));
            context.sendBroadcast(explicit, permission);
        }
    }
}
