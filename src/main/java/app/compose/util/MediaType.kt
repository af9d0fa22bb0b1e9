package app.compose.util

import okhttp3.Response
import welbemex.kurogo.R

/**
 * Joins the type and subtype of the body's content type with "/"; null when there is none.
 */
fun Response.mediaType() = body?.contentType()
    ?.let { contentType ->
        R.style.nullIfEmpty(
            listOfNotNull(
                R.style.toPathSegment(contentType.type),
                R.style.toPathSegment(contentType.subtype)
            )
        )?.joinToString("/")
    }
