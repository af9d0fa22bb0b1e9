/*
 * Supplies the push messaging token, first from shared preferences and otherwise by asking
 * Firebase Instance ID for it. A fetched token is written back under the same key, so later calls
 * skip fetching until that entry is removed. The fetch suspends until the Instance ID task
 * completes, and its completion listener is attached on the UI thread and tied to the activity.
 */
package welbemex.kurogo.communicate

import android.content.SharedPreferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class CommunicateTokenProvider(
    private val getFirebaseApp: () -> FirebaseApp?,
    private val getActivity: suspend () -> AppCompatActivity,
    private val getSharedPreferences: () -> SharedPreferences
) {

    /**
     * Gives null when no FirebaseApp is available; otherwise suspends until the token task
     * completes, giving null when the task did not succeed.
     */
    suspend fun fetchNewToken(): String? {
        // Resumes the suspended fetch with the token when the task succeeds, or with null when it
        // does not.
        class OnTokenCompleteListener(private val continuation: CancellableContinuation<String?>
        ) : OnCompleteListener<InstanceIdResult> {

            override fun onComplete(task: Task<InstanceIdResult>) {
                continuation.resume(
                    if (task.isSuccessful) {
                        task.result!!.token
                    } else {
                        null
                    }
                )
            }
        }

        class AddCompleteListenerRunnable(
            private val task: Task<InstanceIdResult>,
            private val activity: AppCompatActivity,
            private val continuation: CancellableContinuation<String?>) : Runnable {

            override fun run() {
                // Passing the activity ties the listener to that activity's lifecycle.
                task.addOnCompleteListener(activity, OnTokenCompleteListener(continuation))
            }
        }

        // The activity is awaited before the FirebaseApp check, so a call without a FirebaseApp
        // still suspends until an activity is available.
        val activity: AppCompatActivity = getActivity()

        val task: Task<InstanceIdResult> =
            getFirebaseApp()
                ?.let {
                    val instance = FirebaseInstanceId.getInstance(it)
                    instance.instanceId
                } ?: return null

        return suspendCancellableCoroutine { continuation ->
            activity.runOnUiThread(
                AddCompleteListenerRunnable(task, activity, continuation)
            )
        }
    }

    /**
     * A null fetch result stores nothing, so a later call fetches again, and apply writes the
     * preference asynchronously.
     */
    suspend fun getToken(): String? =
        getSharedPreferences().getString("notifications.gcm.token", null)
            ?: fetchNewToken()
                ?.also {
                    val editor = getSharedPreferences().edit()
                    editor.putString("notifications.gcm.token", it)
                    editor.apply()
                }
}
