/*
 * Closes any modal dialog still held by the presenter once the first non-null site URL arrives,
 * then stops collecting.
 */
package welbemex.kurogo.content

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.take

internal suspend fun Modo4ContentInitializer.initialize2() {
    siteRequestRepository.urlFlow
        .filterNotNull()
        .take(1)
        .collect {
            modalContentPresenter.dialogFragment?.dismiss()
            modalContentPresenter.dialogFragment = null
        }
}
