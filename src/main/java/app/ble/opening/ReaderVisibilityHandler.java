/*
 * Turns SDK reader visibility events into local broadcasts that carry the current reader count
 * from MainService. Each callback casts mainServiceRef to MainService, asks it for the count and
 * sends an intent named after the event through LocalBroadcastManager; the Reader argument is not
 * read. mainServiceRef must be given a MainService before the first event, as nothing in this
 * class sets it.
 */
package app.ble.opening;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.jalredex.LorvoTorUtils;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityCallback;
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityListener;
import com.welbemex.hid.service.MainService;

public class ReaderVisibilityHandler implements ReaderVisibilityListener {

    public ReaderVisibilityObserver mainServiceRef;
    /**
     * Built from the context in the constructor; no callback here uses it.
     */
    public ReaderVisibilityCallback visibilityCallback;

    public ReaderVisibilityHandler(Context context) {
        this.visibilityCallback = new ReaderVisibilityCallback(context);
    }

    @Override
    public void onReaderAppeared(Reader reader) {
        MainService mainService = (MainService) this.mainServiceRef;
        // The event name is passed on to getReaderCount.
        int readerCount = mainService.getReaderCount("onReaderAppeared");
        Intent intent = LorvoTorUtils.createActionIntent("onReaderAppeared");
        intent.putExtra("readerCount", readerCount);
        LocalBroadcastManager.getInstance(mainService).sendBroadcast(intent);
    }

    @Override
    public void onReaderDisappeared(Reader reader) {
        MainService mainService = (MainService) this.mainServiceRef;
        int readerCount = mainService.getReaderCount("onReaderDisappeared");
        Intent intent = LorvoTorUtils.createActionIntent("onReaderDisappeared");
        intent.putExtra("readerCount", readerCount);
        LocalBroadcastManager.getInstance(mainService).sendBroadcast(intent);
    }

    @Override
    public void onReaderUpdated(Reader reader) {
        MainService mainService = (MainService) this.mainServiceRef;
        // Updates pass null to getReaderCount, where appear and disappear pass their event names.
        int readerCount = mainService.getReaderCount(null);
        Intent intent = LorvoTorUtils.createActionIntent("onReaderUpdated");
        intent.putExtra("readerCount", readerCount);
        LocalBroadcastManager.getInstance(mainService).sendBroadcast(intent);
    }
}
