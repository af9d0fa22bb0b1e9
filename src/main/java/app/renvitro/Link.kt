/*
 * Describes a link through its URL forms, its query parameters, its parts (scheme, host, path,
 * action and id) and a set of boolean kind checks such as external, share, phone, email and map
 * request. The companion holds the known type and target strings, which other code can use to
 * check the values a link carries.
 */
package app.renvitro

import android.net.Uri

interface Link {
  val externalUrl: String?

  val uri: Uri?

  val absoluteUrl: String?

  val originalUrl: String?
  val host2: String?
  val nativePlugin: String?
  val params: Map<String, List<String>>?
  fun getParam(key: String): String?
  fun hasParam(key: String): Boolean
  val baseUri: Uri?
  val resolvedUri: Uri?
  val renvitroParams: Map<String, List<String>>
  val internalUrl: String?
  val host: String?
  val path: String?
  val isNativeApp: Boolean

  fun isActionAllowed(action: String): Boolean

  val isAbsolute: Boolean

  val isRelative: Boolean

  val isSearch: Boolean

  val allParams: Map<String, List<String>>
  val pathSegments2: List<String>

  val action: String?

  val scheme: String?

  val id: String?

  val category: String?

  val isHttps: Boolean

  val isExternal: Boolean

  val isShare: Boolean

  val isPhone: Boolean

  val isEmail: Boolean

  val isMapRequest: Boolean

  val type: String?
  val isEmpty: Boolean
  val isValid: Boolean
  /**
   * Both sets are fixed string constants, and checks against them are case-sensitive.
   */
  companion object {
    /**
     * Known link type values.
     */
    val externalTypes = setOf("external", "native_app", "native_plugin", "share", "email", "phone", "sms")

    /**
     * Known link target values.
     */
    val targetKinds = setOf("none", "site", "current", "module")
  }

}
