package welbemex.kurogo.content.requesthandler.urlscheme

import d.b.c.i
import welbemex.kurogo.activity.ActivityLifecycleMonitor

/**
 * Function type lets this be passed as a getActivity callback.
 */
class UrlSchemeActivityGetter(
    private val monitor : ActivityLifecycleMonitor
) : suspend () -> i? {
    override suspend fun invoke(): i? {
        return monitor.getActivity()
    }
}
