/*
 * Holds the locate-site prompt data as a string map and an optional summary.
 */
package app.api.models

data class LocateSiteApiResponse(val promptData:Map<String, String>, val summary:String?)
