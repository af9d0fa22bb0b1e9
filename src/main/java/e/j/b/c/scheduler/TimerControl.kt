/*
 * Controls a timer, which can be reset or scheduled delayMs milliseconds ahead.
 */
package e.j.b.c.scheduler

interface TimerControl {
    fun reset()
    fun schedule(delayMs: Long)
}
