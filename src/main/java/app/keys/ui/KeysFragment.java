/*
 * Main key screen. It reads key cards from the LorvoTorService behind the attached
 * KeySessionListener and shows them in one of four layouts chosen by count: none, one, two or
 * many. For one or two keys it also downloads each card's logo with OkHttp and fills it in when
 * the response arrives. An endpoint update is requested on view creation and on pull-to-refresh.
 * Both result callbacks and the local "onKeyCardDataQueried" broadcast end in refreshKeyCards,
 * which also starts or stops MainService scanning depending on whether keys exist. onTouch drives
 * the three bottom buttons by swapping pressed and normal drawables and acting only on a release
 * inside the button.
 */
package app.keys.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.keys.adapter.KeyCardAdapter;
import app.lorvotor.KeySessionListener;
import app.lorvotor.LorvoTorService;
import app.jalredex.LorvoTorUtils;
import app.pagerefresh.CacheUtils;
import app.ui.snackbar.ErrorSnackbarHelper;
import app.unlock.KeyCardInfo;
import app.unlock.LorvoTorExtendedCallback;
import app.unlock.SessionSetup;

import com.selbevia.origo.api.OrigoLorvoTorApiErrorCode;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.welbemex.hid.activity.MainActivity;
import com.welbemex.hid.service.MainService;
import com.welbemex.hid.util.CoroutineResultKt;
import com.welbemex.imodo.R;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import welbemex.kurogo.application.AppConfig;

import org.xmlpull.v1.XmlPullParser;

public class KeysFragment extends Fragment implements Callback, View.OnTouchListener, LorvoTorExtendedCallback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onAttach. onRefresh, refreshKeyCards and the failure callback use it without a null
     * check.
     */
    public KeySessionListener lorvoTorFacade;
    public View keysContainer;
    public SwipeRefreshLayout swipeRefresh;
    public ErrorSnackbarHelper errorHelper;

    public ConstraintLayout aboutButtonContainer;
    public ConstraintLayout helpButtonContainer;
    public ConstraintLayout addButtonContainer;
    public static final int DEFAULT_STATE = 0;
    /**
     * -1 until the first visible refresh, then 0, 1, 2 or 3 for none, one, two or many keys.
     * refreshKeyCards compares the old value with the new one to detect keys appearing.
     */
    public int layoutMode = -1;
    /**
     * Holds the last list returned by listKeys. If listKeys throws, the previous list is kept; a
     * null result is replaced with an empty list.
     */
    public List<KeyCardInfo> keyCards;
    /**
     * Recreated on every refresh that lands in the many layout.
     */
    public KeyCardAdapter keyCardAdapter;

    /**
     * Bounds of the pressed container in its parent's coordinates, captured on ACTION_DOWN. All
     * three buttons share this field, and MOVE and UP events are tested against it.
     */
    public Rect touchBounds = null;

    /**
     * Registered in onViewCreated and unregistered in onDestroyView. Only the
     * "onKeyCardDataQueried" action triggers a refresh; a null or empty action is ignored.
     */
    public BroadcastReceiver keyDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || action.isEmpty()) return;
            if (action.equals("onKeyCardDataQueried")) {
                refreshKeyCards();
            }
        }
    };

    @Override
    public void onResponse(Call call, Response response) {
        if (response.body() != null) {
            String imgTag = null;
            try {
                // the request tag holds the key card's image tag
                imgTag = (String) response.request().tag();
                if (imgTag != null && imgTag.isEmpty()) imgTag = null;

                // get the text from xml
                XmlPullParser parser = Xml.newPullParser();
                // Namespace handling is off, the body is read as UTF-8, and nextTag moves to the
                // root start tag before parseLogoText reads from it.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(response.body().byteStream(), "utf-8");
                parser.nextTag();
                String logoThumbText = LorvoTorUtils.parseLogoText(parser);

                // load the text to the key card's image view
                ImageView logoThumbImgView = LorvoTorUtils.findKeyCardLogoView(this, this.keysContainer, this.keyCards, imgTag);
                if (logoThumbImgView != null) {
                    LorvoTorUtils.loadKeyCardLogo(this, this.keysContainer, (String) logoThumbImgView.getTag(), logoThumbText);
                } else {
                    ImageView logoThumbImgViewWithoutTag = (ImageView) this.keysContainer.findViewWithTag(imgTag);
                    if (logoThumbImgViewWithoutTag != null) {
                        LorvoTorUtils.showKeyCardProgress(logoThumbImgViewWithoutTag);
                    }
                }
            } catch (Exception ex) {
                ex.toString();

            } finally {
                // Runs on every path, releasing the response body even after an exception.
                response.body().close();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh. The spinner is stopped by whichever result callback arrives.
        LorvoTorUtils.updateEndpoint(this, this.lorvoTorFacade);
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        // A failed logo download changes nothing on screen.
        String url;
        if (call != null && call.request() != null && call.request().url() != null) {
            url = call.request().url().toString();
        }
        exception.toString();
    }

    @Override
    public void onTransactionFailed(OrigoLorvoTorException e) {
        // Ends the pull-to-refresh spinner if it was running.
        if (this.swipeRefresh.isRefreshing()) {
            this.swipeRefresh.setRefreshing(false);
        }

        String logMessage = "Failed updating endpoint: " + e.a();

        // The snackbar appears only under MainActivity. Recoverable errors get the activity's
        // closeListener as the snackbar action.
        if (this.getActivity() instanceof MainActivity) {
            // show the error in a snackbar, with an action when the error is recoverable
            View.OnClickListener listener = null;
            if (LorvoTorUtils.isRecoverableError(e)) {
                listener = ((MainActivity) this.getActivity()).closeListener;
            }
            this.errorHelper.showError(e, listener);
        }

        // Cards are re-read even after a failure, so the screen reflects whatever listKeys now
        // returns.
        this.refreshKeyCards();

        // This error code hands control back to the host so it can move to endpoint setup.
        if (e.a() == OrigoLorvoTorApiErrorCode.ENDPOINT_NOT_SETUP) {
            this.lorvoTorFacade.onEndpointNotSetUp();
        }
    }

    @Override
    public void handleLorvoTorTransactionCompleted() {
        // Same spinner handling as on failure, followed by a refresh of the cards.
        if (this.swipeRefresh.isRefreshing()) {
            this.swipeRefresh.setRefreshing(false);
        }
        refreshKeyCards();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast, because listing keys and updating the endpoint both go through this
        // listener.
        if (context instanceof KeySessionListener) {
            this.lorvoTorFacade = (KeySessionListener) context;
        } else {
            throw new IllegalArgumentException("Error: attaching to context that doesn't implement LorvoTorApiFacade");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_keys, container, false);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, using the activity as the broadcast
        // manager's context.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(keyDataReceiver);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the keys on every resume; refreshKeyCards returns early if the fragment is not
        // visible.
        this.refreshKeyCards();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            // The tutorial shows on every start until this preference reads "true". A missing
            // value defaults to "false", and Boolean.parseBoolean treats any other text as false.
            String hasViewedTutorialStr = AppConfig.getPluginPrefString(AppConfig.getPluginName(MainActivity.class), "hasViewedTutorial", "false");
            boolean hasViewedTutorial = Boolean.parseBoolean(hasViewedTutorialStr);
            if (!hasViewedTutorial) {
                LorvoTorUtils.showTutorialDialog(mainActivity);
            }
        }
    }

    /**
     * Reloads the key list and rebuilds the visible layout. For one or two keys it fills in card
     * text and requests logos, then starts or stops MainService scanning.
     */
    public final void refreshKeyCards() {
        // only refresh key cards while the fragment is visible
        if (!this.isVisible()) {
            return;
        }
        // Saved so the tutorial can be shown when the key count goes from zero to some.
        final int prevLayoutMode = this.layoutMode;
        // If listKeys throws, keyCards keeps its value from the previous refresh.
        try {
            SessionSetup api = this.lorvoTorFacade.getLorvoTor();
            // Assumes the facade's mobile keys object is a LorvoTorService. The cast throws
            // otherwise.
            LorvoTorService service = (LorvoTorService) api;
            this.keyCards = service.listKeys();
        } catch (OrigoLorvoTorException e) {
            String logMessage = "Failed to list keys";
            Log.e("com.welbemex.hid.b.g", logMessage, e);
        }
        // An empty list makes the size check and loops below safe.
        if (this.keyCards == null) {
            this.keyCards = Collections.emptyList();
        }
        final int nKeyCards = this.keyCards.size();

        // hide all layouts
        ConstraintLayout keyCardLayoutNone = this.keysContainer.findViewById(R.id.noKeyCardLayout);
        ConstraintLayout keyCardLayoutOne = this.keysContainer.findViewById(R.id.oneKeyCardLayout);
        ConstraintLayout keyCardLayoutTwo = this.keysContainer.findViewById(R.id.twoKeyCardLayout);
        ConstraintLayout keyCardLayoutMany = this.keysContainer.findViewById(R.id.manyKeyCardLayout);

        keyCardLayoutNone.setVisibility(View.GONE);
        keyCardLayoutOne.setVisibility(View.GONE);
        keyCardLayoutTwo.setVisibility(View.GONE);
        keyCardLayoutMany.setVisibility(View.GONE);

        // find the correct layouts
        keyCardLayoutNone = this.keysContainer.findViewById(R.id.noKeyCardLayout);
        keyCardLayoutOne = this.keysContainer.findViewById(R.id.oneKeyCardLayout);
        keyCardLayoutTwo = this.keysContainer.findViewById(R.id.twoKeyCardLayout);
        keyCardLayoutMany = this.keysContainer.findViewById(R.id.manyKeyCardLayout);

        // The count picks the layout; for example, 5 keys fall to the default case and give mode
        // 3.
        switch (nKeyCards) {
            case 0:
                this.layoutMode = 0;
                keyCardLayoutNone.setVisibility(View.VISIBLE);
                break;
            case 1:
                this.layoutMode = 1;
                keyCardLayoutOne.setVisibility(View.VISIBLE);
                break;
            case 2:
                this.layoutMode = 2;
                keyCardLayoutTwo.setVisibility(View.VISIBLE);
                break;
            // Many keys go into a horizontal RecyclerView, with a new adapter attached on each
            // refresh.
            default:
                this.layoutMode = 3;
                RecyclerView rv;

                // set key card container to a horizontal recycler view
                keyCardLayoutMany.setVisibility(View.VISIBLE);
                rv = keysContainer.findViewById(R.id.manyKeyCardContainer);

                Context context = this.keysContainer.getContext();
                rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                keyCardAdapter = new KeyCardAdapter(this);
                rv.setAdapter(keyCardAdapter);
                break;
        }

        // Example: a first refresh (-1) with one key shows no dialog, but a refresh with one key
        // after a zero-key refresh shows it.
        if (prevLayoutMode == 0 && this.layoutMode != 0) {
            LorvoTorUtils.showTutorialDialog((MainActivity) this.getActivity());
        }

        // In the list layout the adapter gets the whole list. No logo requests are sent on this
        // path, and scanning is started since keys are present.
        if (this.layoutMode == 3) //many
        {
            // The adapter receives the whole list, and no logo requests are made in this layout.
            this.keyCardAdapter.dataSet = keyCards;
            this.keyCardAdapter.notifyDataSetChanged();

            Intent startServiceIntent = new Intent(this.getActivity(), MainService.class);
            startServiceIntent.setAction("startScanning");
            if (this.getActivity() != null) {
                this.getActivity().startService(startServiceIntent);
            }
        } else {
            // Modes 0 to 2 arrive here, and an empty list means mode 0, which falls through to
            // stopping the scan.
            if (!this.keyCards.isEmpty()) {
                for (int k = 0; k < nKeyCards; ++k) {
                    KeyCardInfo key = this.keyCards.get(k);
                    key.toString();
                    String keyImgUrl = key.getImageUrl();
                    String imgTag = key.getImageTag();
                    String orgDetail = key.getOrganization();
                    // The details text is prefixed with " : " before it is displayed.
                    String details = " : " + key.getDetails();
                    View keysContainerView = this.keysContainer;

                    // set key card details
                    switch (this.layoutMode) {
                        case 0:
                            break;
                        case 1:
                            ViewGroup constraintLayout = keysContainerView.findViewById(R.id.oneKeyCard);
                            TextView orgDetailTextView = constraintLayout.findViewById(R.id.keyCardOrgDetail);
                            TextView detailsTextView = constraintLayout.findViewById(R.id.keyCardDetails);
                            if (orgDetailTextView != null) {
                                orgDetailTextView.setText(orgDetail);
                            }
                            if (detailsTextView != null) {
                                detailsTextView.setText(details);
                            }
                            break;
                        case 2:
                            // Index 0 goes to twoKeyCard_1 and index 1 to twoKeyCard_2.
                            if (k == 0) {
                                constraintLayout = keysContainerView.findViewById(R.id.twoKeyCard_1);
                                orgDetailTextView = constraintLayout.findViewById(R.id.keyCardOrgDetail);
                                detailsTextView = constraintLayout.findViewById(R.id.keyCardDetails);
                                if (orgDetailTextView != null) {
                                    orgDetailTextView.setText(orgDetail);
                                }
                                if (detailsTextView != null) {
                                    detailsTextView.setText(details);
                                }
                            } else if (k == 1) {
                                constraintLayout = keysContainerView.findViewById(R.id.twoKeyCard_2);
                                orgDetailTextView = constraintLayout.findViewById(R.id.keyCardOrgDetail);
                                detailsTextView = constraintLayout.findViewById(R.id.keyCardDetails);
                                if (orgDetailTextView != null) {
                                    orgDetailTextView.setText(orgDetail);
                                }
                                if (detailsTextView != null) {
                                    detailsTextView.setText(details);
                                }
                            }
                            break;
                    }

                    // start loading keycard's logo picture
                    if (keyImgUrl != null && !keyImgUrl.isEmpty()) {
                        Uri uri = Uri.parse(keyImgUrl);
                        if (uri != null) {
                            uri.toString();
                            OkHttpClient client = CacheUtils.getHttpClient();
                            Request.Builder builder = CacheUtils.newRequestBuilder(uri.toString());
                            // A null builder means no request is sent for this card.
                            if (builder != null) {
                                // tag the request with the image tag
                                builder.tag(imgTag);
                                client.newCall(builder.build()).enqueue(this);
                            }
                        }
                    }
                }

                // start scanning when keys are present
                Intent startServiceIntent = new Intent(this.getActivity(), MainService.class);
                startServiceIntent.setAction("startScanning");
                if (this.getActivity() != null) {
                    this.getActivity().startService(startServiceIntent);
                }
            } else {
                // stop scanning when there are no keys
                Intent stopServiceIntent = new Intent(this.getActivity(), MainService.class);
                stopServiceIntent.setAction("stopScanning");
                if (this.getActivity() != null) {
                    this.getActivity().startService(stopServiceIntent);
                }
            }
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.aboutButtonContainer) {
            ImageView aboutButton = v.findViewById(R.id.aboutButton);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    Drawable greyAbout = this.getResources().getDrawable(R.drawable.android_info_active);
                    aboutButton.setBackground(greyAbout);
                    // The bounds use getLeft/getTop/getRight/getBottom, which are relative to the
                    // parent. isTouchInside receives them for the later MOVE and UP events.
                    this.touchBounds = new Rect(v .getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    Drawable darkAbout = this.getResources().getDrawable(R.drawable.android_info);
                    aboutButton.setBackground(darkAbout);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Moving outside restores the normal drawable. Sliding back inside does not
                    // show the pressed state again before UP.
                    boolean touchStillHere = LorvoTorUtils.isTouchInside(v, this.touchBounds, event);
                    if (!touchStillHere) {
                        Drawable darkAbout = this.getResources().getDrawable(R.drawable.android_info);
                        aboutButton.setBackground(darkAbout);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    Drawable darkAbout = this.getResources().getDrawable(R.drawable.android_info);
                    aboutButton.setBackground(darkAbout);
                    boolean touchDroppedHere = LorvoTorUtils.isTouchInside(v, this.touchBounds, event);
                    if (touchDroppedHere) {
                        // performClick is called before navigating, so the click is reported to
                        // the view.
                        v.performClick();
                        if (this.getActivity() instanceof MainActivity) {
                            // The About screen replaces this fragment through the helper, only
                            // under MainActivity.
                            Fragment newFragment = new AboutFragment();
                            LorvoTorUtils.replaceFragment((MainActivity) this.getActivity(), newFragment);
                        }
                    }
                    break;
                }
            }
        } else if (v.getId() == R.id.helpButtonContainer) {
            ImageView helpButton = v.findViewById(R.id.helpButton);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    Drawable greyHelp = this.getResources().getDrawable(R.drawable.android_help_active);
                    helpButton.setBackground(greyHelp);
                    this.touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    Drawable darkHelp = this.getResources().getDrawable(R.drawable.android_help);
                    helpButton.setBackground(darkHelp);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    boolean touchStillHere = LorvoTorUtils.isTouchInside(v, this.touchBounds, event);
                    if (!touchStillHere) {
                        Drawable darkHelp = this.getResources().getDrawable(R.drawable.android_help);
                        helpButton.setBackground(darkHelp);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    Drawable darkHelp = this.getResources().getDrawable(R.drawable.android_help);
                    helpButton.setBackground(darkHelp);
                    boolean touchDroppedHere = LorvoTorUtils.isTouchInside(v, this.touchBounds, event);
                    if (touchDroppedHere) {
                        v.performClick();
                        if (this.getActivity() instanceof MainActivity) {
                            // The help screen opens only under MainActivity.
                            LorvoTorUtils.showHelpScreen((MainActivity) this.getActivity());
                        }
                    }
                    break;
                }
            }
        } else if (v.getId() == R.id.addButtonContainer) {
            ImageView addButton = v.findViewById(R.id.addButton);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    Drawable greyAdd = this.getResources().getDrawable(R.drawable.android_add_active);
                    addButton.setBackground(greyAdd);
                    this.touchBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    Drawable darkAdd = this.getResources().getDrawable(R.drawable.android_add);
                    addButton.setBackground(darkAdd);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    boolean touchStillHere = LorvoTorUtils.isTouchInside(v, this.touchBounds, event);
                    if (!touchStillHere) {
                        Drawable darkAdd = this.getResources().getDrawable(R.drawable.android_add);
                        addButton.setBackground(darkAdd);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    Drawable darkAdd = this.getResources().getDrawable(R.drawable.android_add);
                    addButton.setBackground(darkAdd);
                    boolean touchDroppedHere = LorvoTorUtils.isTouchInside(v, this.touchBounds, event);
                    if (touchDroppedHere) {
                        // On an unsupported device, a long toast is shown instead of opening
                        // setup.
                        if (CoroutineResultKt.isDeviceUnsupported()) {
                            Toast.makeText(v.getContext(), R.string.device_not_supported_toast, Toast.LENGTH_LONG).show();
                        } else {
                            v.performClick();
                            // The setup screen opens only when the activity is an AppCompatActivity.
                            if (this.getActivity() instanceof AppCompatActivity) {
                                Fragment newFragment = new EndpointSetupFragment();
                                LorvoTorUtils.replaceFragment((AppCompatActivity) this.getActivity(), newFragment);
                            }
                        }
                    }
                    break;
                }
            }
        }
        // Returns true for every event, so these containers consume all their touches.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The container is the root for every layout lookup and the snackbar anchor.
        this.keysContainer = view.findViewById(R.id.container);
        this.errorHelper = new ErrorSnackbarHelper(this.keysContainer);

        // Lookup the swipe container view
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshContainer);
        // Setup refresh listener which triggers new data loading
        this.swipeRefresh.setOnRefreshListener(this);

        // register(activate) keyDataReceiver
        IntentFilter intentFilter = new IntentFilter();
        // Card data broadcasts from then on trigger refreshKeyCards while visible.
        intentFilter.addAction("onKeyCardDataQueried");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(keyDataReceiver, intentFilter);

        // setup bottom navigation buttons
        this.aboutButtonContainer = view.findViewById(R.id.aboutButtonContainer);
        this.helpButtonContainer = view.findViewById(R.id.helpButtonContainer);
        this.addButtonContainer = view.findViewById(R.id.addButtonContainer);

        // All three buttons share the single onTouch handler, which tells them apart by view id.
        this.aboutButtonContainer.setOnTouchListener(this);
        this.helpButtonContainer.setOnTouchListener(this);
        this.addButtonContainer.setOnTouchListener(this);

        // update tutorial content with background and twist status
        TextView helpTextView = view.findViewById(R.id.helpTextView);
        // Two flags pick one of four strings; for example, background off with twist on selects
        // help_text_background_off_twist_on.
        if (helpTextView != null) {
            // determine if background mode is on or off
            boolean background = CoroutineResultKt.isBackgroundLocationRequired();
            // determine if twist is on or off
            boolean twist = CoroutineResultKt.isTwistAndGoEnabled();
            if ((!background) && (!twist)) {
                helpTextView.setText(R.string.help_text_background_off_twist_off);
            } else if (!background) {
                helpTextView.setText(R.string.help_text_background_off_twist_on);
            } else if (!twist) {
                helpTextView.setText(R.string.help_text_background_on_twist_off);
            } else {
                helpTextView.setText(R.string.help_text_background_on_twist_on);
            }
        }

        // Requests an endpoint update on view creation. The completion or failure callback then
        // refreshes the cards.
        LorvoTorUtils.updateEndpoint(this, this.lorvoTorFacade);
    }


}
