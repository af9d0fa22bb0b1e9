/*
 * Shared zero-argument function returning the value of AppConfig2.flash read at each call.
 */
package j.a.app;

import app.location4.AppConfig2;
import kotlin.jvm.functions.Function0;

public final class FlagProvider implements Function0 {
    public static final FlagProvider INSTANCE = new FlagProvider();

    @Override
    public final Object invoke() {
        return AppConfig2.flash;
    }
}
