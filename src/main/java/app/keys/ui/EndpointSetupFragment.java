/*
 * Collects an invitation code and runs one endpoint setup request through the LorvoTorService
 * behind the attached KeySessionListener. onViewCreated wires the button, the input and the
 * snackbar helper. onClick hides the keyboard, shows the host's progress dialog, starts the
 * request and disables the button. The two result callbacks dismiss the dialog, then either tell
 * the host that setup finished or show the error and post a delayed retry runnable on the
 * main-thread handler, which onDestroy cancels. The entered code survives recreation through the
 * saved-state bundle, and the button is enabled again only in onResume.
 */
package app.keys.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.support.DiagnosticsReport;
import app.lorvotor.KeySessionListener;
import app.lorvotor.LorvoTorService;
import app.jalredex.LorvoTorUtils;
import app.ui.snackbar.ErrorSnackbarHelper;
import app.unlock.LorvoTorCallback2;
import app.unlock.SessionSetup;

import com.selbevia.origo.api.OrigoApplicationProperty;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.welbemex.hid.activity.MainActivity;
import com.welbemex.hid.util.CoroutineResultKt;
import com.welbemex.hid.views.InviteCodeEditText;
import com.welbemex.imodo.R;

/**
 * Screen for entering an invitation code. The save button or the snackbar retry action submits the
 * code for endpoint setup, and the result comes back through the LorvoTorCallback2 methods
 * below.
 */
public class EndpointSetupFragment extends Fragment implements LorvoTorCallback2, View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Set in onAttach from the host context. onClick checks it for null, but
     * handleLorvoTorTransactionCompleted calls it directly.
     */
    public KeySessionListener lorvoTorFacade;
    public Button saveButton;
    public InviteCodeEditText invitationCodeInput;
    public TextView invitationCodeLabel;
    public ErrorSnackbarHelper messageHelper;

    /**
     * Bound to the main looper so retryTask runs on the UI thread. onTransactionFailed posts it
     * 1000 ms after a failure and onDestroy removes it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable retryTask = new FragmentRetryTask(this);

    @Override
    public void handleLorvoTorTransactionCompleted() {
        DiagnosticsReport.logger.info("handleLorvoTorTransactionCompleted");
        // The dialog belongs to MainActivity, so it is dismissed only when that is the host. This
        // mirrors the show() call in onClick.
        if (this.getActivity() instanceof MainActivity) {
            ProgressDialog progressDialog = ((MainActivity) this.getActivity()).progressDialog;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        // A hidden or detached fragment does not notify the host, although the dialog above is
        // still dismissed.
        if (this.isVisible()) {
            this.lorvoTorFacade.onEndpointSetUpComplete();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The bundle is non-null only on recreation. The code is restored from the key written in
        // onSaveInstanceState, and onViewCreated has already assigned invitationCodeInput by this
        // point.
        if (bundle != null) {
            String savedInvitationCode = bundle.getString("invitationCodeBundleKey");
            this.invitationCodeInput.setText(savedInvitationCode);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast, because every request and completion call goes through this listener.
        if (context instanceof KeySessionListener) {
            this.lorvoTorFacade = (KeySessionListener) context;
        } else {
            throw new IllegalArgumentException("Error: attaching to context that doesn't implement LorvoTorApiFacade");
        }
    }

    @Override
    public void onClick(View view) {
        // Both the save button and the snackbar retry action land here. The action only exists
        // when onTransactionFailed passed this fragment as its listener.
        if (view.getId() == R.id.saveButton
                || view.getId() == R.id.snackbar_action) {
            if (this.getActivity() != null) {
                // Hides the keyboard from whichever view holds focus, so it does not cover the
                // progress dialog.
                View currentFocusedView = this.getActivity().getCurrentFocus();
                if (currentFocusedView != null) {
                    InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
                }
            }
            if (this.getActivity() instanceof MainActivity) {
                ProgressDialog progressDialog = ((MainActivity) this.getActivity()).progressDialog;
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
            // If the text, the facade or the session is null, no request is sent, but the button
            // below is disabled anyway.
            if (this.invitationCodeInput.getText() != null) {
                String invitationCode = this.invitationCodeInput.getText().toString();
                if (this.lorvoTorFacade != null) {
                    SessionSetup api = this.lorvoTorFacade.getLorvoTor();
                    // The session is cast to LorvoTorService and called with an empty property
                    // array. This fragment receives the completion or failure callback.
                    if (api != null) {
                        ((LorvoTorService) api).endpointSetup(this, invitationCode, new OrigoApplicationProperty[]{});
                    }
                }
            }
            // The button stays disabled until onResume runs again; a failure does not re-enable
            // it.
            this.saveButton.setClickable(false);
            this.saveButton.setEnabled(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_endpoint_setup, container, false);
    }

    @Override
    public void onDestroy() {
        // Removes any pending retry so it cannot run after the fragment is destroyed.
        this.handler.removeCallbacks(this.retryTask);
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.invitationCodeInput) {
            if (hasFocus) {
                // The focused colour comes from a string resource. Color.parseColor throws
                // IllegalArgumentException if that string is not a valid colour.
                this.invitationCodeLabel.setTextColor(Color.parseColor(this.getString(R.string.invitation_code_label_focused_text_color)));
            } else {
                this.invitationCodeLabel.setTextColor(Color.GRAY);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the input and asks for the soft keyboard with SHOW_IMPLICIT.
        this.invitationCodeInput.requestFocus();
        if (this.getActivity() != null) {
            View currentFocusedView = this.getActivity().getCurrentFocus();
            if (currentFocusedView != null) {
                InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(currentFocusedView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        // Restores the button that onClick disabled.
        this.saveButton.setEnabled(true);
        this.saveButton.setClickable(true);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // keep the entered invitation code across recreation
        Editable invitationCodeEditable = this.invitationCodeInput.getText();
        // When the editable is null, no key is written and onActivityCreated later finds nothing
        // to restore.
        if (invitationCodeEditable != null) {
            String invitationCode = invitationCodeEditable.toString();
            bundle.putString("invitationCodeBundleKey", invitationCode);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            // On an unsupported device the screen is backed out of immediately, though the title
            // and menu calls below still run.
            if (CoroutineResultKt.isDeviceUnsupported()) {
                mainActivity.onBackPressed();
            }

            mainActivity.setTitle(R.string.startup_title);
            mainActivity.showMenu(true);
        }
    }

    @Override
    public void onTransactionFailed(OrigoLorvoTorException e) {
        DiagnosticsReport.logger.info("handleLorvoTorTransactionFailed");

        if (this.getActivity() instanceof MainActivity) {
            ProgressDialog progressDialog = ((MainActivity) this.getActivity()).progressDialog;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        // The retry and the snackbar happen only while visible; the dialog is dismissed either
        // way.
        if (this.isVisible()) {
            this.handler.postDelayed(this.retryTask, 1000);

            String logMessage = "Endpoint setup failed: " + e.a();
            Log.e("com.welbemex.hid.b.e", logMessage, e);

            // show the error in a snackbar, with a retry action when the error is recoverable
            View.OnClickListener listener = LorvoTorUtils.isRecoverableError(e) ? this : null;
            // The listener is null for errors that cannot be recovered, so the snackbar shows no
            // action in that case.
            this.messageHelper.showError(e, listener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The snackbar helper anchors to the container view.
        View container = view.findViewById(R.id.container);
        this.messageHelper = new ErrorSnackbarHelper(container);

        this.saveButton = (Button) view.findViewById(R.id.saveButton);
        this.saveButton.setOnClickListener(this);

        this.invitationCodeInput = (InviteCodeEditText) view.findViewById(R.id.invitationCodeInput);
        this.invitationCodeLabel = (TextView) view.findViewById(R.id.invitationCodeTextView);
        // The focus listener switches the label between the focused colour and grey.
        this.invitationCodeInput.setOnFocusChangeListener(this);
    }
}
