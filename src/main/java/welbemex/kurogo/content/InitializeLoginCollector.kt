package welbemex.kurogo.content

import app.launch.UrlNavigator
import app.login.LoginResultDataPersistor
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import welbemex.kurogo.api.updated.LoginApiResponse

class InitializeLoginCollector(
  private val initializer: Modo4ContentInitializer,
) : FlowCollector<LoginApiResponse?> {
  /**
   * A response is persisted; every emission, null included, closes the modal and refreshes all
   * tabs.
   */
  override suspend fun emit(loginResponse: LoginApiResponse?) {
    UrlNavigator.navigationPending = false

    loginResponse?.let { LoginResultDataPersistor.persistLoginResult(it, null) }
    // Close the modal dialog, if any
    val modalContentPresenter = initializer.modalContentPresenter
    modalContentPresenter.dialogFragment?.dismiss()
    modalContentPresenter.dialogFragment = null

    // The refresh is launched in the multi scope, so emit returns before it finishes.
    initializer.multi.coroutineScope.launch {
      initializer.multi.refreshAllToRootContent()
    }
  }
}
