package welbemex.kurogo.content

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.take

private suspend fun Modo4ContentInitializer.initialize2() {
    // Only the first non-null request dismisses the dialog, after which collection ends.
    siteRequestRepository.siteRequests
        .filterNotNull()
        .take(1)
        .collect {
            modalContentPresenter.dialogFragment?.dismiss()
            modalContentPresenter.dialogFragment = null
        }
}
