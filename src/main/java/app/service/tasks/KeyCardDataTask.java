/*
 * Runnable that, when run, sends the onKeyCardDataQueried local broadcast through its context.
 */
package app.service.tasks;

import android.content.Context;

import app.jalredex.LorvoTorUtils;

public final class KeyCardDataTask implements Runnable {

  public final Context context;

  public KeyCardDataTask(Context context) {
    this.context = context;
  }

  @Override
  public void run() {
    LorvoTorUtils.sendLocalBroadcast(context, "onKeyCardDataQueried");
  }
}
