package welbemex.kurogo

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import com.welbemex.imodo.R

/**
 * Creates the notification channel (Android O and later) and returns a builder on it with the
 * app's small icon.
 */
fun createBuilder(
    context: Context,
    channelId: String,
    channelName: String,
    importance: Int,
    autoCancel: Boolean
): NotificationCompat.Builder {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.getSystemService(NotificationManager::class.java)
            ?.createNotificationChannel(NotificationChannel(channelId, channelName, importance))
    }
    return NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.notification_icon)
        .setAutoCancel(autoCancel)
}

/** The beacon code's name for [welbemex.kurogo.R.style.applyImageStyle]. */
fun applyBigPicture(
    context: Context,
    builder: NotificationCompat.Builder,
    body: String,
    title: String,
    bitmap: Bitmap?
) = welbemex.kurogo.R.style.applyImageStyle(context, builder, body, title, bitmap)
