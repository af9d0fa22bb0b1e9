/*
 * Runnable that shows a LoginFragment for a request whenever CachePolicy.resolve returns a URL for
 * it. It clears UrlNavigator.navigationPending before anything else, even when nothing is
 * resolved. A null URL leaves the screen as it is. Otherwise the new fragment replaces the content
 * frame, goes on the back stack and is applied at once, and then the action bar is shown.
 */
package app.launch;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.browser.LoginFragment;
import app.renvitro.MutableRenviTro;
import app.util.CachePolicy;

import com.welbemex.imodo.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import welbemex.kurogo.activity.ModuleActivity;

public class AddFragmentTask implements Runnable {
    public final ModuleActivity activity;
    public final MutableRenviTro request;
    public final FragmentManager fragmentManager;

    public AddFragmentTask(ModuleActivity moduleActivity, MutableRenviTro mutableRenviTro, FragmentManager rVar) {
        this.activity = moduleActivity;
        this.request = mutableRenviTro;
        this.fragmentManager = rVar;
    }

    @Override // java.lang.Runnable
    public void run() {
        UrlNavigator.navigationPending = false;
        String resolve = CachePolicy.resolve(this.activity, this.request);
        if (resolve != null) {
            FragmentManager rVar = this.fragmentManager;
            FragmentTransaction zVar = rVar.beginTransaction();
            Fragment loginFragment = new LoginFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", resolve);
            loginFragment.setArguments(bundle);
            // The fragment tag is the request's absolute URL, while the back-stack entry on the
            // next line is named by its external URL.
            zVar.replace(R.id.content_frame, loginFragment, this.request.getAbsoluteUrl());
            zVar.addToBackStack(this.request.getExternalUrl());
            // commitAllowingStateLoss lets the commit run even after the activity has saved its
            // state, at the cost of losing this change if that state is restored.
            // executePendingTransactions then applies it at once, so the action bar is shown only
            // after the fragment is in place.
            zVar.commitAllowingStateLoss();
            this.fragmentManager.executePendingTransactions();
            if (this.activity.getSupportActionBar() != null) {
                this.activity.getSupportActionBar().show();
            }
        }
    }
}
