package app.error;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;
import com.welbemex.imodo.R;

/**
 * An error of the Kurogo server, the network or a web bridge call: a code, an optional title and
 * a message.
 */
public class ErrorDetails {
    public final int code;
    public final String title;
    public final String message;

    public ErrorDetails(int code, String title, String message) {
        this.code = code;
        this.title = title;
        this.message = message;
    }

    public String getDescription() {
        return message;
    }

    /**
     * Tells the user that the server could not be reached. Safe from any thread; a null context
     * shows nothing.
     */
    public static void showNetworkError(final Context context) {
        if (context != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, R.string.error_server_communication_failed, Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Tells the user that a page or an API call failed.
     */
    public static void showError(final Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() ->
                    Toast.makeText(activity, R.string.generic_error_description, Toast.LENGTH_LONG).show());
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + code + ", " + title + ", " + message + ")";
    }
}
