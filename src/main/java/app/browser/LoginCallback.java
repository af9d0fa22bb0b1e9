/*
 * A Kotlin Function1 callback that ignores its argument and returns Unit. It registers itself with
 * the LocateSiteTask's listeners, then starts a HelloTask for the splash fragment unless
 * HelloRequest says one is already running.
 */
package app.browser;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.pagerefresh.HelloRequest;
import app.pagerefresh.HelloTask;
import app.pagerefresh.LocateSiteTask;

public class LoginCallback implements Function1 {
    public final SplashFragment splashFragment;
    public final LocateSiteTask locateSiteTask;

    public LoginCallback(SplashFragment splashFragment, LocateSiteTask locateSiteTask) {
        this.splashFragment = splashFragment;
        this.locateSiteTask = locateSiteTask;
    }

    @Override
    public Object invoke(Object obj) {
        locateSiteTask.listeners.observe(this);
        SplashFragment fragment = splashFragment;
        if (!HelloRequest.isRunning) {
            new HelloTask(fragment).execute(new Void[0]);
        }
        return Unit.INSTANCE;
    }
}
