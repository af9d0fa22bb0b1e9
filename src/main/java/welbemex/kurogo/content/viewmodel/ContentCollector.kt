/*
 * Clears the view model's loading flag whenever a non-null page arrives; null pages leave the flag
 * unchanged.
 */
package welbemex.kurogo.content.viewmodel

import app.content.webview.PageData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class ContentCollector(private val model: WebViewViewModel) : FlowCollector<PageData?> {

    override suspend fun emit(value: PageData?) {
        // MutableLiveData.value must be set on the main thread.
        withContext(Dispatchers.Main) {
            val isNotEmpty = value != null

            if (isNotEmpty) {
                model.isLoading.value = false
            }
        }
    }
}
