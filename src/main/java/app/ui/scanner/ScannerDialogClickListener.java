/*
 * Dialog click handler for the QR scanner activity. Whichever button is pressed, it dismisses the
 * dialog first and then stops the activity's scanner.
 */
package app.ui.scanner;

import android.content.DialogInterface;

import com.welbemex.qrscanner.QRScannerActivity;

public class ScannerDialogClickListener implements DialogInterface.OnClickListener {

  public final QRScannerActivity activity;

  public ScannerDialogClickListener(QRScannerActivity activity) {
    this.activity = activity;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    this.activity.scanner.stop();
  }
}
