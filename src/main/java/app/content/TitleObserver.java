package app.content;

import androidx.databinding.ObservableField;

import androidx.lifecycle.Observer;

import app.toolbar.ToolbarViewModel;

import welbemex.kurogo.content.Multi2;

/**
 * Copies title changes into the title field of the host's toolbar view model, if there is one.
 */
public final class TitleObserver implements Observer<String> {
    public final Multi2 host;

    public TitleObserver(Multi2 v) {
        host = v;
    }

    @Override
    public final void onChanged(String title) {
        Multi2 host = this.host;
        // With no toolbar view model the title is dropped, not stored for later.
        ToolbarViewModel toolbarViewModel = host.getGetToolbarViewModel().invoke();
        if (toolbarViewModel != null) {
            ObservableField<String> titleField = toolbarViewModel.title;
            // set notifies only when the new value differs from the current one.
            if (titleField != null) {
                titleField.set(title);
            }
        }
    }
}
