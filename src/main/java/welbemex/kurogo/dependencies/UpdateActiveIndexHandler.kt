/*
 * Passes each new active index to the multi unchanged.
 */
package welbemex.kurogo.dependencies

import welbemex.kurogo.content.Multi

class UpdateActiveIndexHandler(
    private val multi: Multi,
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        multi.updateActiveIndex(index)
    }
}
