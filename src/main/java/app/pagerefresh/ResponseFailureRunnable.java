package app.pagerefresh;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.browser.SplashFragment;
import app.error.ErrorDetails;
import com.welbemex.imodo.R;

/**
 * Shows on the UI thread that the server answered hello with an error: the splash, when it shows,
 * offers its error dialog with retry; any other screen shows the generic error. Hello is no longer
 * running and counts as failed.
 */
public class ResponseFailureRunnable implements Runnable {
    public final HelloRequest request;
    public final AppCompatActivity activity;

    public ResponseFailureRunnable(HelloRequest request, AppCompatActivity activity) {
        this.request = request;
        this.activity = activity;
    }

    @Override
    public void run() {
        HelloRequest.isRunning = false;
        HelloRequest.helloFailed = true;
        Fragment fragment = request.currentFragment();
        if (fragment != null && SplashFragment.TAG.equals(fragment.getTag())) {
            ((SplashFragment) fragment).onHelloError(new ErrorDetails(0, null, activity.getString(R.string.generic_error_description)));
        } else {
            ErrorDetails.showError(activity);
        }
    }
}
