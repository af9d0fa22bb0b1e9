package app.beacon.sdk.core.store.table

import messages.store.MessageTableHolder
import com.welbemex.beacon.campaign.db.CampaignQueries
import e.k.b.e_2
import e.k.b.g.b_2
import app.beacon.storage.BeaconStore
import storage.beacon.local.db.MessageRow

class MessageTable(driver: b_2, private val MessageTableAdapter: MessageRow.MessageTableAdapters) :
  e_2(driver),
  MessageTableHolder {
  /**
   * This is built once per instance from this holder and the same driver, so getTable always
   * returns that one store.
   */
  private val table: CampaignQueries = CampaignQueries(this, driver)

  override fun getTable(): BeaconStore = table

  object DefaultCallback : b_2.a {
  }
}
