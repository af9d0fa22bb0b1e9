package app.keys.ui;

/**
 * Lets the user submit the invitation code again after a failed endpoint setup.
 */
public final class FragmentRetryTask implements Runnable {
    public final EndpointSetupFragment fragment;

    public FragmentRetryTask(EndpointSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.saveButton != null) {
            fragment.saveButton.setEnabled(true);
            fragment.saveButton.setClickable(true);
        }
    }
}
