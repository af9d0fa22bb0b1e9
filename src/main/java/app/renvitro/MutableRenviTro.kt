/*
 * Extends Link with setters for one parameter or a nullable map of parameters.
 */
package app.renvitro

interface MutableRenviTro : Link {
    fun putParam(name: String, value: String?)
    fun putParams(params: Map<String, List<String>>?)
}
