/*
 * Click listener that forwards a menu click to the owner and then closes the owner's left drawer
 * with animation.
 */
package app.activityresult;

import android.view.View;

public final class MenuClickListener implements View.OnClickListener {
    public final ActivityBase owner;

    public MenuClickListener(final ActivityBase owner) {
        this.owner = owner;
    }

    @Override public final void onClick(final View view) {
        final ActivityBase owner = this.owner;
        owner.menuClick(view);
        owner.drawerLayout.closeDrawer(owner.leftDrawer, true);
    }
}
