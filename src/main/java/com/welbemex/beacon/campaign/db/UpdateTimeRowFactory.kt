/*
 * Wraps the nullable timestamp column of the UpdateTime row in an UpdateTimeQuery.
 */
package com.welbemex.beacon.campaign.db

import app.beacon.storage.UpdateTimeQuery

internal object UpdateTimeRowFactory : Function1<Long?, UpdateTimeQuery> {
  override operator fun invoke(timestampseconds: Long?): UpdateTimeQuery {
    return UpdateTimeQuery.Impl(timestampseconds)
  }
}
