/*
 * Dialog button listener that ignores which dialog and button fired and just runs the Kotlin
 * function it was built with.
 */
package app.launch;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class CancelDialogClick implements DialogInterface.OnClickListener {
    public final Function0 action;

    public CancelDialogClick(Function0 function) {
        this.action = function;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.action.invoke();
    }
}
