/*
 * Replaces UrlQuerySanitizer's query parsing and unescaping. parseQuery splits on '&'. A piece
 * without '=' is stored as an unescaped name with a null value, and any other piece is split at
 * its first '=' and handed to parseEntry. unescape turns '+' into a space and passes each run of
 * consecutive %XX escapes to URLDecoder as UTF-8, so a multi-byte sequence is decoded as a whole
 * rather than byte by byte.
 */
package app.renvitro

import android.net.UrlQuerySanitizer
import welbemex.kurogo.R
import java.net.URLDecoder
import java.util.StringTokenizer
import java.util.regex.Pattern

class KgoQuerySanitizer : UrlQuerySanitizer() {
    override fun parseQuery(query: String) {
        // This drops entries from any earlier parse so that results of two queries never mix.
        clear()
        val nameValueTokenizer = StringTokenizer(query, "&")

        while (nameValueTokenizer.hasMoreElements()) {
            val nameValue = nameValueTokenizer.nextToken()
            if (nameValue.isNotEmpty()) {
                val sep = nameValue.indexOf('=')

                if (sep < 0) {
                    val name = unescape(nameValue)
                    addSanitizedEntry(name, null)
                } else {
                    // Only the first '=' separates name from value, so "a=b=c" yields the name "a"
                    // and the value "b=c".
                    val name = nameValue.substring(0, sep)
                    val value = nameValue.substring(sep + 1)
                    // The base class parseEntry unescapes and sanitizes both parts before storing
                    // them.
                    parseEntry(name, value)
                }
            }
        }
    }

    override fun unescape(string: String): String {
        val pattern = Pattern.compile("[+%]")
        val matcher = pattern.matcher(string)

        // Look for a percent or a plus sign.  If neither is present, the
        // unescape is a no-op and the input string is returned.
        if (!matcher.find()) {
            return string
        }

        // Everything before the first '+' or '%' is copied unchanged.
        val firstSpecial = matcher.start()
        val length = string.length
        val result = StringBuilder(length)
        result.append(string.substring(0, firstSpecial))

        var i = firstSpecial
        while (i < length) {
            var c = string[i].toString()

            if (c == "+") {
                c = " "
            } else if (c == "%" && i + 2 < length) {
                val rest = string.substring(i)
                var maybeUrlEncoded = ""
                // Collect the run of consecutive %XX escapes starting here
                for (j in 0..rest.length step 3) {
                    if (j + 2 >= rest.length || rest[j] != '%')
                        break
                    val first = rest[j + 1]
                    val second = rest[j + 2]
                    if (!isHexDigit(first) || !isHexDigit(second))
                        break

                    maybeUrlEncoded += "%${first}${second}"
                }
                val decoded = R.style.nullIfEmpty(maybeUrlEncoded)
                if (decoded != null) {
                    c = URLDecoder.decode(decoded, "UTF-8")
                    // This advances the index by the collected text's length minus one, and the
                    // i++ below adds the last one. For a six-character run, the loop resumes just
                    // past it.
                    i += (decoded.length - 1)
                }
            }
            result.append(c)
            i++
        }

        return result.toString()
    }

}
