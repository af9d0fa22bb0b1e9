/*
 * Kotlin function object that asks the user to confirm their device credential for a page tag. It
 * stores the tag on the toolbar and posts ShowLoaderTask to pause the current fragment behind a
 * loader. It then launches the system confirm-credential screen. When KeyguardManager gives no
 * intent, which happens when the device has no secure lock, it builds a request from the tag and
 * hands it to UrlNavigator.startLoginFlow instead.
 */
package app.launch;

import android.app.KeyguardManager;
import android.content.Intent;

import app.browser.BaseWebFragment;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;

import com.welbemex.imodo.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import welbemex.kurogo.activity.ModuleActivity;

public final class CredentialPromptTask implements Function0 {
    public final ModuleActivity activity;
    public final String pageTag;

    public CredentialPromptTask(ModuleActivity moduleActivity, String str) {
        this.activity = moduleActivity;
        this.pageTag = str;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ModuleActivity activity = this.activity;
        String tag = this.pageTag;
        // If the keyguard service is missing, nothing is shown or started and Unit is still
        // returned.
        KeyguardManager systemService = (KeyguardManager) activity.getSystemService("keyguard");
        if (systemService != null) {
            Intent createConfirmDeviceCredentialIntent = systemService.createConfirmDeviceCredentialIntent(activity.getString(R.string.opt_title), activity.getString(R.string.confirm_credential_msg));
            // The tag is kept on the toolbar view under the content_frame key, where it stays
            // after this call returns.
            activity.getToolbar().setTag(R.id.content_frame, tag);
            BaseWebFragment currentFragment = activity.getCurrentFragment();
            activity.runOnUiThread(new ShowLoaderTask(currentFragment, activity));
            if (createConfirmDeviceCredentialIntent != null) {
                // The outcome comes back through the activity's onActivityResult with request code
                // 21.
                activity.startActivityForResult(createConfirmDeviceCredentialIntent, 21);
            } else {
                // Building a URL needs RenviTroCreator to be initialised first; fail loudly
                // otherwise.
                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                    throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                }
                // A null tag gives a null request, which is passed on to startLoginFlow as it is.
                RenviTroImpl create = tag != null ? new RenviTroImpl(tag, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl) : null;
                UrlNavigator.startLoginFlow(activity, create);
            }
        }
        return Unit.INSTANCE;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the Throwable is rethrown unchanged. The
        // RuntimeException return type never yields a value; it only lets callers write throw
        // sneakyThrow(...) to end the branch.
        throw (T) thrown;
    }
}
