/*
 * Shows errors as snackbars that stay up until dismissed. showError maps the value of
 * exception.a() to a message, using the generic error when that value is null or not listed. It
 * then hands off to showSnackbar, which adds a retry or dismiss action and keeps only the newest
 * snackbar on screen.
 */
package app.ui.snackbar;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.welbemex.imodo.R;

public class ErrorSnackbarHelper {

  public final View view;
  /**
   * This holds the last snackbar shown, so the next call can dismiss it if it is still up.
   */
  public Snackbar currentSnackbar;

  public ErrorSnackbarHelper(View view) {
    this.view = view;
  }

  public void showError(OrigoLorvoTorException exception, View.OnClickListener listener) {
    int i;
    // A switch on a null value would throw, so null goes straight to the generic message.
    if (exception.a() != null) {
      switch (exception.a()) {
        case INVALID_INVITATION_CODE:
          i = R.string.error_setup_failed_retry;
          break;
        case DEVICE_SETUP_FAILED:
          i = R.string.error_device_setup_failed;
          break;
        case SERVER_UNREACHABLE:
          i = R.string.error_server_communication_failed;
          break;
        case SDK_INCOMPATIBLE:
          i = R.string.error_device_api_incompatible;
          break;
        case DEVICE_NOT_ELIGIBLE:
          i = R.string.error_device_not_eligible;
          break;
        case SDK_BUSY:
          i = R.string.error_api_is_busy;
          break;
        case ENDPOINT_NOT_SETUP:
          i = R.string.error_endpoint_not_personalize;
          break;
        case INTERNAL_ERROR:
          i = R.string.error_internal_error;
          break;
        default:
          i = R.string.error_generic_error;
          break;
      }
    } else {
      i = R.string.error_generic_error;
    }
    showSnackbar(this.view.getContext().getString(i), listener);
  }

  public void showSnackbar(String message, View.OnClickListener listener) {
    // -2: indefinite duration
    Snackbar snackbar = Snackbar.make(this.view, message, -2);
    // With a listener the button reads retry and runs that listener; with null, as in showError(e,
    // null), it reads dismiss and only closes the bar.
    if (listener != null) {
      snackbar.setAction(R.string.action_retry, listener);
    } else {
      snackbar.setAction(R.string.action_dismiss, DismissClickListener.INSTANCE);
    }
    // The older bar is dismissed if it is shown or still queued, so the new message does not wait
    // behind it, for example when a retry fails again.
    BaseTransientBottomBar previous = this.currentSnackbar;
    if (previous != null && previous.isShownOrQueued()) {
      previous.dismiss();
    }
    this.currentSnackbar = snackbar;
    snackbar.show();
  }
}
