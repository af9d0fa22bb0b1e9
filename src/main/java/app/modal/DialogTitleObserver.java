/*
 * Casts each changed value to String and sets it on the title field of the fragment's toolbar view
 * model, which notifies its observers only when the title actually differs.
 */
package app.modal;

import androidx.databinding.ObservableField;

import androidx.lifecycle.Observer;


import welbemex.kurogo.content.modal.ContentDialogFragment;

/**
 * Copies title changes into the title field of the dialog's toolbar view model.
 */
public final class DialogTitleObserver implements Observer {
    public final ContentDialogFragment fragment;

    public DialogTitleObserver(ContentDialogFragment frag) {
        fragment = frag;
    }

    @Override
    public final void onChanged(Object obj) {
        ContentDialogFragment fragment = this.fragment;
        // A non-String value throws ClassCastException, while null passes through and clears the
        // title.
        String title = (String) obj;
        ObservableField titleField = fragment.getToolbarViewModel().title;
        titleField.set(title);
    }
}
