/*
 * Downstream collector wrapper that checks each emitted result's request code against one fixed
 * code.
 */
package welbemex.kurogo.content.web

import app.activityresult.ActivityResult
import kotlinx.coroutines.flow.FlowCollector

class ActivityResultFilterCollector(
    private val collector: FlowCollector<ActivityResult>,
    private val requestCode: Int,
): FlowCollector<ActivityResult> {
    override suspend fun emit(value: ActivityResult) {
        // Results that do not match are dropped without ending the upstream.
        if (value.requestCode == requestCode) {
            collector.emit(value)
        }
    }
}
