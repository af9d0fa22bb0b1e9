// Stand-in for Keen IO's Android client builder (keen-client-api-android is not served; the Java core is, and
// does the work): JSON through the core's Jackson handler, events kept in a file store in the app's cache folder.
package io.keen.client.android;

import android.content.Context;

import io.keen.client.java.FileEventStore;
import io.keen.client.java.JacksonJsonHandler;
import io.keen.client.java.KeenClient;
import io.keen.client.java.KeenEventStore;
import io.keen.client.java.KeenJsonHandler;

import java.io.File;

public class AndroidKeenClientBuilder extends KeenClient.Builder {
    private final Context context;

    public AndroidKeenClientBuilder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    protected KeenJsonHandler getDefaultJsonHandler() {
        return new JacksonJsonHandler();
    }

    @Override
    protected KeenEventStore getDefaultEventStore() throws Exception {
        File root = new File(context.getCacheDir(), "keen");
        root.mkdirs();
        return new FileEventStore(root);
    }
}
