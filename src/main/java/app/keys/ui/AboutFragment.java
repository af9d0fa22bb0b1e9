package app.keys.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welbemex.hid.activity.MainActivity;
import com.welbemex.imodo.R;

import app.jalredex.LorvoTorUtils;

/**
 * About the mobile ID feature, with the entry to the diagnostics log.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // the way to the diagnostics log, which can be emailed from there
        view.findViewById(R.id.logsButton).setOnClickListener(button ->
                LorvoTorUtils.replaceFragment((MainActivity) getActivity(), new LogsFragment()));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            getActivity().setTitle(R.string.mobile_id);
        }
    }
}
