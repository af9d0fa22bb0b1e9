/*
 * Callable that hands each content request it receives to the modal content presenter's show
 * method.
 */
package welbemex.kurogo.dependencies

import app.content.ContentRequest
import welbemex.kurogo.content.modal.ModalContentPresenter

class UserMenuClickHandlerShowReference(private val presenter: ModalContentPresenter) {
    operator fun invoke(contentRequest: ContentRequest) {
        presenter.show(contentRequest)
    }
}
