package com.welbemex.beacon

/**
 * An interface representing a background service.
 */
interface ServiceLifecycle {
    /**
     * A service is either running in the background or stopped.
     */
    enum class RunState {
        RUNNING_IN_BACKGROUND, STOPPED
    }
}
