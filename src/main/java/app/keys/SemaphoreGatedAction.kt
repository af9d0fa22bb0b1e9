/*
 * Invoking acquires the given number of permits, then posts a ReleaseTask built from this action
 * to the owner's task runner.
 */
package app.keys

import java.util.concurrent.Semaphore
import kotlin.jvm.internal.Lambda

class SemaphoreGatedAction(
    val owner: ReaderModeController,
    val semaphore: Semaphore,
    val permits: Int,
    val action: Function0<*>
) : Lambda<Unit>(0), Function0<Unit> {
    fun acquireAndRun() {
        // Blocks the calling thread until that many permits are free.
        this.semaphore.acquire(this.permits)
        owner.taskRunner.post(ReleaseTask(this))
    }

    override fun invoke() {
        acquireAndRun()
    }
}
