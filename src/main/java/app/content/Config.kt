package app.content

import app.renvitro.MutableRenviTro

/**
 * Data class equality follows rootRenviTro's own equals.
 */
data class Config(
    val rootRenviTro: MutableRenviTro
)
