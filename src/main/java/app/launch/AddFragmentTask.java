package app.launch;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.browser.LoginFragment;
import app.renvitro.MutableRenviTro;
import app.util.CachePolicy;

import com.welbemex.imodo.R;

import d.p.b.r;
import d.p.b.z;

import welbemex.kurogo.activity.ModuleActivity;

/**
 * Shows the resolved request in a LoginFragment inside content_frame. Does nothing when
 * CachePolicy resolves no URL.
 */
public class AddFragmentTask implements Runnable {
    public final ModuleActivity activity;
    public final MutableRenviTro request;
    public final r fragmentManager;

    public AddFragmentTask(ModuleActivity moduleActivity, MutableRenviTro mutableRenviTro, r rVar) {
        this.activity = moduleActivity;
        this.request = mutableRenviTro;
        this.fragmentManager = rVar;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Cleared before resolving, so it is reset even when no fragment ends up shown.
        UrlNavigator.navigationPending = false;
        String resolve = CachePolicy.resolve(this.activity, this.request);
        if (resolve != null) {
            r rVar = this.fragmentManager;
            z zVar = new d.p.b.a(rVar);
            Fragment loginFragment = new LoginFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", resolve);
            loginFragment.setArguments(bundle);
            zVar.i(R.id.content_frame, loginFragment, this.request.getTitle());
            zVar.d(this.request.getFragment());
            zVar.g();
            this.fragmentManager.E();
            if (this.activity.getSupportActionBar() != null) {
                this.activity.getSupportActionBar().z();
            }
        }
    }
}
