package e.j.b.c.storage

import e.k.b.g.b_2
import messages.store.MessageTableHolder

/**
 * database and callbacks start null. driverFactory is kept for creating a b_2 later.
 */
class DriverHolder(createDriver: () -> b_2) {
    @JvmField
    val driverFactory: () -> b_2 = createDriver
    @JvmField
    var callbacks: MessageTableHolder? = null
    @JvmField
    var database: b_2? = null
}
