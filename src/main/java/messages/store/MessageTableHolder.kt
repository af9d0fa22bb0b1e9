/*
 * Gives callers a BeaconStore without exposing the concrete holder, and carries an INITIAL_VALUE
 * of 0.
 */
package messages.store

import app.beacon.storage.BeaconStore

interface MessageTableHolder {

  fun getTable(): BeaconStore

  companion object {
    val INITIAL_VALUE = 0
  }
}
