/*
 * Passes a Boolean from an observed value to the hosting activity's support action bar, showing
 * the title when true and hiding it when false. The fragment is held instead of the activity, so
 * the activity is looked up fresh on each change.
 */
package app.browser;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import welbemex.kurogo.activity.ModuleActivity;

public final class ActionBarVisibilityObserver implements Observer {
    public final BaseWebFragment fragment;

    public ActionBarVisibilityObserver(BaseWebFragment baseWebFragment) {
        this.fragment = baseWebFragment;
    }

    @Override
    public final void onChanged(Object t) {
        Fragment fragment = this.fragment;
        Boolean it = (Boolean) t;
        // A detached fragment has no activity, and a bar-less activity has no action bar; either
        // way the change is dropped.
        AppCompatActivity activity = (ModuleActivity) fragment.getActivity();
        if (activity != null) {
            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowTitleEnabled(it);
            }
        }
    }
}
