/*
 * Shared click listener that does nothing, because a snackbar's action button already closes the
 * bar.
 */
package app.ui.snackbar;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
  public static final DismissClickListener INSTANCE = new DismissClickListener();

  @Override // android.view.View.OnClickListener
  public void onClick(View view) {
    // Intentionally empty.
  }
}
