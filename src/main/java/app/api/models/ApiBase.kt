/*
 * Sealed root whose subtypes each expose an optional multi-valued parameter map.
 */
package app.api.models

sealed class ApiBase{
    abstract val params: Map<String, List<String>>?
}
