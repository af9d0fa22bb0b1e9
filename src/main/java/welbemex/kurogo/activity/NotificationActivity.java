/*
 * Opens ModuleActivity when a notification is tapped: on resume it passes on the url from the
 * extras, tagged with TAG and a notification STATE, or opens ModuleActivity plainly when no url is
 * given. Either way it then finishes.
 */
package welbemex.kurogo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationActivity extends AppCompatActivity {
    public static final String TAG = NotificationActivity.class.getSimpleName();

    @Override
    public void onResume() {
        super.onResume();

        Bundle extras = getIntent().getExtras();
        Intent intent;
        // A missing url key gives the empty default, which goes to the same fallback as absent
        // extras.
        String url = extras != null ? extras.getString("url", "") : null;

        if (extras != null && url != null && !url.isEmpty()) {
            intent = ModuleActivity.createIntent(this, url);
            intent.putExtra(TAG, url);
            intent.putExtra("STATE", "STATE_NOTIFICATION_RECEIVED");
            startActivity(intent);
            finish();
        } else {
            intent = new Intent(this, ModuleActivity.class);
            Log.w(TAG, "notification activity did not send url to open");
            startActivity(intent);
            finish();
        }
    }
}
