/*
 * Defers a synchronous open of the given URI on the reader until invoked.
 */
package app.keys

import android.net.Uri
import kotlin.jvm.internal.Lambda

class NetworkReadAction(val reader: NetworkReader, val uri: Uri) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        reader.openNetworkReaderSynchronous(uri)
    }
}
