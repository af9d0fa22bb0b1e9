/*
 * Kotlin no-argument callback that dismisses the owner's user menu popup and returns Unit.
 */
package app.activityresult;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DismissDialogAction implements Function0 {
    public final ActivityBase owner;

    public DismissDialogAction(final ActivityBase owner) {
        this.owner = owner;
    }

    @Override public final Object invoke() {
        owner.userMenuPopup.dismiss();
        return Unit.INSTANCE;
    }
}
