/*
 * Combines conditions with logical OR, stopping at the first match; an empty list never matches.
 */
package app.content

class AnyContentCondition(vararg val conditions: ContentCondition) : ContentCondition {
    override fun matches(): Boolean {
        for (condition in conditions) {
            if (condition.matches()) {
                return true
            }
        }
        return false
    }
}
