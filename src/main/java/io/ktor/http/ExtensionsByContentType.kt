/*
 * Private function object that turns each (extension, contentType) pair into (contentType,
 * extension).
 */
package io.ktor.http

import g.a.b.a
import kotlin.Pair

private object ExtensionsByContentType : (Pair<String, a>) -> Pair<a, String> by { (extension, contentType) ->
    contentType to extension
}
