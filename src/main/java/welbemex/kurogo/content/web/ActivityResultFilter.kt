/*
 * Wraps a flow of activity results so that every collection of it collects the upstream through an
 * ActivityResultFilterCollector bound to one request code.
 */
package welbemex.kurogo.content.web

import app.activityresult.ActivityResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Passes on only the results whose request code matches [requestCode]. */
class ActivityResultFilter(
    private val upstream: Flow<ActivityResult>,
    private val requestCode: Int,
): Flow<ActivityResult> {
    override suspend fun collect(collector: FlowCollector<ActivityResult>) {
        // A new upstream collection starts on each collect.
        upstream.collect(
            ActivityResultFilterCollector(
                collector = collector,
                requestCode = requestCode,
            )
        )
    }
}
