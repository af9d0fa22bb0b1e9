/*
 * Builds a new AndroidSqliteDriver for the MessageTableHolder schema on the owner's app context
 * each time it is invoked.
 */
package com.welbemex.beacon.dependencies

import com.squareup.sqldelight.android.AndroidSqliteDriver
import messages.store.MessageTableHolder

class SqliteDriverProvider(private val owner: DatabaseComponent) : () -> AndroidSqliteDriver {
    override fun invoke(): AndroidSqliteDriver {
        val schema = MessageTableHolder.Schema
        return AndroidSqliteDriver(schema, owner.dependencies.appContext)
    }
}
