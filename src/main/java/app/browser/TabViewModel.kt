/*
 * Holds a tab position that survives configuration changes, starting at zero.
 */
package app.browser

import androidx.lifecycle.ViewModel

class TabViewModel : ViewModel() {
  var position: Int = 0
}
