package app.compose.util

import okhttp3.Response
import welbemex.kurogo.R

/**
 * Joins the type and subtype of the body's content type with "/"; null when there is none.
 */
fun Response.requestPath() = body?.contentType()
    ?.let { request ->
        R.style.nullIfEmpty(
            listOfNotNull(
                R.style.toPathSegment(request.type),
                R.style.toPathSegment(request.subtype)
            )
        )?.joinToString("/")
    }
