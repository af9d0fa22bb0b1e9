/*
 * Click listener that ignores the clicked view and runs its MenuItemAdapter's onClickMenuItem
 * function, read at the moment of the click.
 */
package app.launch;

import android.view.View;

public final class ToolbarClickAction implements View.OnClickListener {
    public final MenuItemAdapter owner;

    public ToolbarClickAction(MenuItemAdapter menuItemAdapter) {
        this.owner = menuItemAdapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MenuItemAdapter menuAdapter = this.owner;
        menuAdapter.onClickMenuItem.invoke();
    }
}
