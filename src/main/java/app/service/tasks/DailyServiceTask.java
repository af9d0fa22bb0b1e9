/*
 * Runs on the service once a day: it updates the endpoint, posts a key-card broadcast one second
 * later, and then schedules a fresh copy of itself on the service's main handler for 24 hours
 * later.
 */
package app.service.tasks;

import android.content.Context;
import android.os.Handler;

import com.welbemex.hid.service.MainService;

import app.jalredex.LorvoTorUtils;

public final class DailyServiceTask implements Runnable {

  public final MainService service;
  public final Context context;

  public DailyServiceTask(MainService service, Context context) {
    this.service = service;
    this.context = context;
  }

  @Override
  public void run() {
    LorvoTorUtils.updateEndpoint(service, service);

    (new Handler()).postDelayed(new KeyCardDataTask(this.context), 1000L);

    // Schedule the next run in 24 hours.
    MainService.mainHandler.postDelayed(new DailyServiceTask(this.service, this.service), 86400000L);
  }
}
