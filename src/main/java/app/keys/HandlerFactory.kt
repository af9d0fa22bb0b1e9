/*
 * Creates a new Handler on each call, bound to the calling thread's Looper.
 */
package app.keys

import android.os.Handler
import kotlin.jvm.internal.Lambda

object HandlerFactory : Lambda<Handler>(0), Function0<Handler> {
    override fun invoke(): Handler {
        return Handler()
    }
}
