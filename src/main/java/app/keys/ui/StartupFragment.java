/*
 * Runs the start screen. onViewCreated routes touches on the setup button and the about and help
 * containers to one onTouch handler, which tracks each press itself instead of using click
 * listeners. A press counts only when the finger is released inside the bounds recorded at its
 * ACTION_DOWN, as judged by LorvoTorUtils.isTouchInside. The setup button then opens
 * EndpointSetupFragment unless the device is reported unsupported, about opens AboutFragment, and
 * help shows the help screen. The about and help icons switch to an active drawable while pressed
 * and switch back when the finger leaves, lifts or the gesture is cancelled.
 */
package app.keys.ui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.jalredex.LorvoTorUtils;

import com.welbemex.hid.activity.MainActivity;
import com.welbemex.hid.util.CoroutineResultKt;
import com.welbemex.imodo.R;

/**
 * Start screen with the mobile ID setup button and the about and help buttons.
 */
public class StartupFragment extends Fragment implements View.OnTouchListener {

    /**
     * View bounds in parent coordinates, recorded at the latest ACTION_DOWN on any of the three
     * views. The following ACTION_MOVE or ACTION_UP is checked against them, so one field serves
     * all buttons. Null until the first press.
     */
    public Rect touchBounds = null;

    public StartupFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_startup, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the screen becomes visible again, so the title and the activity
        // menu are restored after screens that changed them, such as the logs screen, which hides
        // the menu.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setTitle(R.string.startup_title);
            activity.showMenu(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The layout must contain all three views; each gets this fragment as its touch listener
        // rather than a click listener.
        Button mobileIdSetupButton = view.findViewById(R.id.mobileIdSetupButton);
        ConstraintLayout aboutButton = view.findViewById(R.id.aboutButtonContainer);
        ConstraintLayout helpButton = view.findViewById(R.id.helpButtonContainer);

        mobileIdSetupButton.setOnTouchListener(this);
        aboutButton.setOnTouchListener(this);
        helpButton.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The setup button has no pressed drawable, so only DOWN and UP are handled for it; MOVE
        // and CANCEL match no case in the switch.
        if (v.getId() == R.id.mobileIdSetupButton) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Bounds are taken fresh from the view's position in its parent at each press,
                    // so layout changes between presses are picked up.
                    touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    break;

                case MotionEvent.ACTION_UP: {
                    if(LorvoTorUtils.isTouchInside(v, touchBounds, event)) {
                        // An unsupported device gets a toast and no navigation, and performClick
                        // is not called in that case.
                        if (CoroutineResultKt.isDeviceUnsupported()) {
                            Toast.makeText(v.getContext(), R.string.device_not_supported_toast, Toast.LENGTH_LONG).show();
                        } else {
                            // Because onTouch consumes the event, performClick is called by hand
                            // so that any click listener and the accessibility click event still
                            // run before navigating.
                            v.performClick();
                            if (getActivity() instanceof MainActivity) {
                                LorvoTorUtils.replaceFragment((MainActivity) getActivity(), new EndpointSetupFragment());
                            }
                        }
                    }
                    break;
                }
            }
        } else if (v.getId() == R.id.aboutButtonContainer) {
            // The icon is a child of the touched container, and the icon's background, not the
            // container's, shows the pressed state.
            ImageView aboutButton = v.findViewById(R.id.aboutButton);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    aboutButton.setBackground(getResources().getDrawable(R.drawable.android_info_active));
                    touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Leaving the bounds only resets the icon. Moving back inside does not restore
                    // the active drawable, though an UP inside still opens the screen.
                    if (!LorvoTorUtils.isTouchInside(v, touchBounds, event)) {
                        aboutButton.setBackground(getResources().getDrawable(R.drawable.android_info));
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // The icon is reset on every UP before the bounds check, so it does not stay
                    // active after release.
                    aboutButton.setBackground(getResources().getDrawable(R.drawable.android_info));
                    if (LorvoTorUtils.isTouchInside(v, touchBounds, event)) {
                        v.performClick();
                        if (getActivity() instanceof MainActivity) {
                            LorvoTorUtils.replaceFragment((MainActivity) getActivity(), new AboutFragment());
                        }
                    }
                    break;
                }

                // A cancelled gesture, for example when a parent view takes over the touch, resets
                // the icon without opening anything.
                case MotionEvent.ACTION_CANCEL: {
                    aboutButton.setBackground(getResources().getDrawable(R.drawable.android_info));
                    break;
                }
            }
        } else if (v.getId() == R.id.helpButtonContainer) {
            // Same press handling as the about container, with the help drawables and
            // showHelpScreen as the action.
            ImageView helpButton = v.findViewById(R.id.helpButton);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    helpButton.setBackground(getResources().getDrawable(R.drawable.android_help_active));
                    touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (!LorvoTorUtils.isTouchInside(v, touchBounds, event)) {
                        helpButton.setBackground(getResources().getDrawable(R.drawable.android_help));
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    helpButton.setBackground(getResources().getDrawable(R.drawable.android_help));
                    if (LorvoTorUtils.isTouchInside(v, touchBounds, event)) {
                        v.performClick();
                        if (getActivity() instanceof MainActivity) {
                            LorvoTorUtils.showHelpScreen((MainActivity) getActivity());
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    helpButton.setBackground(getResources().getDrawable(R.drawable.android_help));
                    break;
                }
            }
        }
        // Returning true for every event, including unhandled actions, keeps this listener
        // receiving the rest of the gesture after ACTION_DOWN; without it, the UP would not arrive
        // here.
        return true;
    }

}
