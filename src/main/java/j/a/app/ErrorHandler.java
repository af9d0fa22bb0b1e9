/*
 * Shared three-argument function that hands only the tag to LogUtils.tagFor with a null second
 * argument. It always returns Unit.
 */
package j.a.app;

import app.util.LogUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import welbemex.kurogo.application.KurogoApplication;

public final class ErrorHandler implements Function3 {
    public static final ErrorHandler INSTANCE = new ErrorHandler();

    @Override
    public final Object invoke(Object tag, Object message, Object throwable) {
        String appTag = KurogoApplication.TAG;
        LogUtils.INSTANCE.tagFor(tag, null);
        return Unit.INSTANCE;
    }
}
