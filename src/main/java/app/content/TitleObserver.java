package app.content;

import androidx.databinding.ObservableField;

import d.s.w;

import app.toolbar.ToolbarViewModel;

import welbemex.kurogo.content.Multi2;

/**
 * Copies title changes into the title field of the host's toolbar view model, if there is one.
 */
public final class TitleObserver implements w {
    public final Multi2 host;

    public TitleObserver(Multi2 v) {
        host = v;
    }

    @Override
    public final void d(Object obj) {
        Multi2 host = this.host;
        String title = (String) obj;
        // With no toolbar view model the title is dropped, not stored for later.
        ToolbarViewModel toolbarViewModel = host.getToolbarViewModel.invoke();
        if (toolbarViewModel != null) {
            ObservableField titleField = toolbarViewModel.title;
            // notifyChange runs only when the new value differs from mValue.
            if (titleField != null && title != titleField.mValue) {
                titleField.mValue = title;
                titleField.notifyChange();
            }
        }
    }
}
