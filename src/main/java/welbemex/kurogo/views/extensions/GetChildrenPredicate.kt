/*
 * Class form of a View predicate; invoking it just delegates to the wrapped lambda.
 */
package welbemex.kurogo.views.extensions

import android.view.View

internal class GetChildrenPredicate(
    private val predicate: ((View) -> Boolean)
) : (View) -> Boolean {
    override fun invoke(view: View) = predicate.invoke(view)
}
