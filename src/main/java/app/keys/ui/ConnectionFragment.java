/*
 * Listens for six local broadcast actions from the time its view is created until the view is
 * destroyed, so the status text is only written while it exists. Each broadcast maps to one status
 * string. The stop action finishes the host activity instead.
 */
package app.keys.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selbevia.origo.api.ble.OrigoOpeningStatus;
import com.welbemex.imodo.R;

/**
 * Shown while the phone talks to a reader (BLE or NFC): tells how the opening went, from the scanning service's
 * broadcasts, and closes the screen when the service stops the connection screen.
 */
public class ConnectionFragment extends Fragment {
    public TextView statusText;

    public final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Finishing needs an attached activity; if the fragment is already detached, the
            // broadcast is ignored.
            if ("stopConnectionActivity".equals(action)) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else if ("onReaderConnectionClosed".equals(action)) {
                // The opening counts as a success only when the "openingStatus" extra equals
                // SUCCESS; a missing or other status shows connection_failed.
                boolean opened = OrigoOpeningStatus.SUCCESS.equals(intent.getSerializableExtra("openingStatus"));
                statusText.setText(opened ? R.string.connection_opened : R.string.connection_failed);
            } else if ("onReaderConnectionFailed".equals(action)) {
                statusText.setText(R.string.connection_failed);
            } else if ("onHceSessionClosed".equals(action)) {
                statusText.setText(R.string.connection_closed);
            } else {
                // Only onReaderConnectionOpened and onHceSessionOpened reach this branch, and both
                // show the connecting text.
                statusText.setText(R.string.connection_connecting);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text view is looked up before registering because the receiver writes to it on the
        // first matching broadcast.
        statusText = view.findViewById(R.id.connectionStatusTextView);
        IntentFilter filter = new IntentFilter();
        filter.addAction("onReaderConnectionOpened");
        filter.addAction("onReaderConnectionFailed");
        filter.addAction("onReaderConnectionClosed");
        filter.addAction("onHceSessionOpened");
        filter.addAction("onHceSessionClosed");
        filter.addAction("stopConnectionActivity");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(connectionReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down keeps later broadcasts from writing to a text
        // view that is no longer shown.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(connectionReceiver);
        super.onDestroyView();
    }
}
