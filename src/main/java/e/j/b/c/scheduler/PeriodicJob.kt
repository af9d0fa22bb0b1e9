/*
 * A repeating job that callers can suspend on until its next run, or cancel.
 */
package e.j.b.c.scheduler

interface PeriodicJob {
    suspend fun awaitNextRun()
    fun cancel()
}
