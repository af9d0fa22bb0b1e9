/*
 * Shared function returning current Unix time in whole seconds as a Long, e.g. 1700000000123 ms
 * becomes 1700000000.
 */
package j.a.app;

import kotlin.jvm.functions.Function0;

import welbemex.kurogo.application.KurogoApplication;

public final class TimeProvider implements Function0 {
    public static final TimeProvider INSTANCE = new TimeProvider();

    @Override
    public final Object invoke() {
        String str = KurogoApplication.TAG;
        return Long.valueOf(System.currentTimeMillis() / 1000);
    }
}
