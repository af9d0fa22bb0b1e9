/*
 * Posts a notification for each message passed through this filter without blocking the caller.
 * matches builds an activity intent carrying the message and derives a numeric id from the message
 * id. It then launches a coroutine on the supplied scope, which waits for the image within the
 * timeout and then calls showNotification.
 */
package com.welbemex.beacon.messageui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import app.filter.ItemFilter
import com.welbemex.beacon.ProximityActivity
import com.welbemex.beacon.showNotification
import com.welbemex.beacon.common.message.Message
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class NotificationMessageUiHandler (
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val timeoutSeconds: Long,
    private val fetchMessageImage: suspend (message: Message) -> Bitmap?,
) : ItemFilter {

    private val appContext = context.applicationContext

    /**
     * Always returns true, so no message is ever filtered out; the notification is posted
     * asynchronously after this returns.
     */
    override fun matches(message: Message): Boolean {
        val intent: Intent = ProximityActivity.createIntent(appContext)
        intent.putExtra("message", message)

        val messageId = try {
            // Keeps the low 32 bits of the UUID's upper half, and an id that fails to parse falls
            // back to 0, so all such messages share one id.
            UUID.fromString(message.id).mostSignificantBits.toInt()
        } catch (e: Throwable) {
            0
        }

        val contentTitle = message.content.title
        val contentText = message.content.body

        coroutineScope.launch {
            val messageImage = getImageOrTimeout(message)

            // When the body is null, the text is empty and the following argument falls back to
            // the title.
            showNotification(
                appContext,
                intent,
                messageId,
                messageId,
                contentTitle,
                contentText ?: "",
                contentText ?: contentTitle,
                messageImage
            )
        }
        return true
    }

    // Gives up on the image after timeoutSeconds; the notification is then shown without it.
    suspend fun getImageOrTimeout(message: Message): Bitmap? {
        return try {
            // withTimeout expects milliseconds; for example, 5 seconds becomes 5000.
            withTimeout(timeoutSeconds * 1000) {
                fetchMessageImage(message)
            }
        } catch (e: TimeoutCancellationException) {
            null
        }
    }

}
