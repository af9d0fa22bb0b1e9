package app.core.lifecycle

import androidx.lifecycle.LifecycleOwner

/**
 * A listener of [welbemex.kurogo.activity.ActivityLifecycleMonitor]: called with the activity and
 * the monitor's event id.
 */
class LifecycleEventListener(
    private val callback: (LifecycleOwner, Int) -> Unit,
) : (LifecycleOwner, Int) -> Unit {
    override fun invoke(owner: LifecycleOwner, event: Int) = callback(owner, event)
}
