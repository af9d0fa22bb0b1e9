package kgo.url

import app.renvitro.MutableRenviTro

/**
 * Carries one MutableRenviTro as a single result value.
 */
data class RenviTroResult(
    val resultUrl: MutableRenviTro
)
