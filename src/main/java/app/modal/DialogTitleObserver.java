package app.modal;

import androidx.databinding.ObservableField;

import d.s.w;

import app.toolbar.ToolbarViewModel;

import welbemex.kurogo.content.modal.ContentDialogFragment;

/**
 * Copies title changes into the title field of the dialog's toolbar view model.
 */
public final class DialogTitleObserver implements w {
    public final ContentDialogFragment fragment;

    public DialogTitleObserver(ContentDialogFragment frag) {
        fragment = frag;
    }

    @Override
    public final void d(Object obj) {
        ContentDialogFragment fragment = this.fragment;
        String title = (String) obj;
        // Unlike TitleObserver there is no null check here, so toolbarViewModel must hold a value
        // whose title field is not null.
        ObservableField titleField = ((ToolbarViewModel) fragment.toolbarViewModel.getValue()).title;
        // The field is written and notified only when the title differs.
        if (title != titleField.mValue) {
            titleField.mValue = title;
            titleField.notifyChange();
        }
    }
}
