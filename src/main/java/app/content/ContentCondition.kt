/*
 * A single check that reports whether some condition currently holds.
 */
package app.content

interface ContentCondition {
    fun matches() : Boolean
}
