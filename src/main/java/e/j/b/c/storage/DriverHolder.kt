package e.j.b.c.storage

import com.squareup.sqldelight.db.SqlDriver
import messages.store.MessageTableHolder

/**
 * database and callbacks start null. driverFactory is kept for creating a SqlDriver later.
 */
class DriverHolder(createDriver: () -> SqlDriver) {
    @JvmField
    val driverFactory: () -> SqlDriver = createDriver
    @JvmField
    var callbacks: MessageTableHolder? = null
    @JvmField
    var database: SqlDriver? = null
}
