/*
 * Runnable that, when run, sends the onReaderConnectionFailed local broadcast, using the held
 * service as the sender.
 */
package app.service.tasks;

import com.welbemex.hid.service.MainService;

import app.jalredex.LorvoTorUtils;

public final class ReaderConnectionFailedTask implements Runnable {
  public final MainService service;

  public ReaderConnectionFailedTask(MainService service) {
    this.service = service;
  }

  @Override
  public void run() {
    LorvoTorUtils.sendLocalBroadcast(this.service, "onReaderConnectionFailed");
  }
}
