/*
 * Resumes a suspended coroutine from an OkHttp callback, with either the response or the I/O
 * exception.
 */
package app.pagerefresh

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class ContinuationCallback(val continuation: CancellableContinuation<Response>) :
    Callback {

    override fun onFailure(call: Call, e: IOException) {
        continuation.resumeWithException(e)
    }

    override fun onResponse(call: Call, response: Response) {
        // If the coroutine is already cancelled, the response is closed rather than delivered.
        continuation.resume(response) { response.close() }
    }

}
