package app.compose.util

import h.m.j_2
import k.f0
import welbemex.kurogo.R

/**
 * Joins both request segments with "/"; null when L0?.c() or nullIfEmpty yields null.
 */
internal fun f0.requestPath() = L0?.c()
    ?.let { request ->
        R.style.nullIfEmpty(
            j_2.z(
                R.style.toPathSegment(request.e_4),
                R.style.toPathSegment(request.f)
            )
        )?.joinToString("/")
    }
