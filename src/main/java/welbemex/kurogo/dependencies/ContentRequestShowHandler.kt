/*
 * Hands each content request to the modal content presenter so it is shown.
 */
package welbemex.kurogo.dependencies

import app.content.ContentRequest
import welbemex.kurogo.content.modal.ModalContentPresenter

class ContentRequestShowHandler(
    private val presenter: ModalContentPresenter,
) : Function1<ContentRequest, Unit> {
    override fun invoke(it: ContentRequest) = presenter.show(it)
}
