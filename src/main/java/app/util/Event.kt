package app.util

import java.util.concurrent.atomic.AtomicBoolean

/**
 *  Wrapper for data that should only be handled once.
 */
class Event<out T>(val value: T) {

    /**
     * Atomic, so the flag can be read and set across threads without a lock.
     */
    val consumed = AtomicBoolean(false)

}
