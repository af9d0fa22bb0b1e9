/*
 * Static helpers shared by the activity, fragments and service around the mobile keys session.
 * initializeLorvoTor reads the user's settings, builds a first ApiConfiguration from them, then
 * copies its values into a second configuration that it hands to manager.api.initialize together
 * with a BLE scan configuration, and finally starts the statistics tracker. isLorvoTorReady chains
 * that initialization with the endpoint-setup check and a key listing. Dialog helpers keep their
 * dialog in MainActivity fields, so a new dialog dismisses the one it replaces.
 * findKeyCardLogoView tags a card's logo view with the card ID, and loadKeyCardLogo later finds
 * that view again by this tag.
 */
package app.jalredex;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EventConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcConfiguration;
import com.assaabloy.mobilekeys.api.network.NetworkConfiguration;
import com.selbevia.origo.api.OrigoApplicationProperty;
import com.selbevia.origo.api.OrigoLorvoTorException;
import com.selbevia.origo.statistics.StatisticsEvent;
import com.welbemex.hid.activity.MainActivity;
import com.welbemex.hid.util.CoroutineResultKt;
import com.welbemex.hid.service.MainService;
import com.welbemex.hid.views.KeyCardLogoImageView;
import com.welbemex.imodo.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.lorvotor.CallbackAdapter;
import app.lorvotor.ProgressTracker;
import app.lorvotor.KeySessionListener;
import app.lorvotor.LorvoTorService;

import app.unlock.EndpointInfo;
import app.unlock.KeyCardInfo;
import app.unlock.LorvoTorCallback2;
import app.unlock.LorvoTorExtendedCallback;
import app.unlock.LorvoTorManager;
import app.unlock.SessionSetup;
import app.unlock.DefaultEventParameters;

import app.ble.opening.BaseOpeningSupport;
import app.ble.opening.ScanConfigHolder;
import app.ble.opening.TapOpeningProvider;
import app.ble.opening.TwistAndGoProvider;

import app.hce.nfc.NfcParametersWrapper;
import app.hce.nfc.NfcSettings;

import network.NetworkParametersAdapter;

import tsm.DefaultEnvironment;

import statistics.MixpanelTracker;
import statistics.personalization.GenericEvent;

import app.support.ErrorCodeSwitchMap;
import app.support.FinishActivityDialogListener;
import app.support.PicassoLoadRunnable;
import app.support.TutorialDismissListener;
import app.support.TutorialOpenListener;

import app.util.PermissionUtils;

import app.launch.UrlNavigator;

import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;

import app.keys.ui.KeysFragment;

import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for notifications, dialogs, fragments and mobile keys session setup. Session
 * casts assume the SessionSetup is a LorvoTorService.
 */
public final class LorvoTorUtils {

    public static String lastKnownValue;

    /**
     * Cancels four fixed notification IDs, including 106, the ID showTriggerNotification posts
     * under, so calling this clears that notification too.
     */
    public static  void cancelNotifications(Context context) {
        cancelNotification(context, 100);
        cancelNotification(context, 101);
        cancelNotification(context, 102);
        cancelNotification(context, 106);
    }

    /**
     * Any dialog already held in activity.permissionDialog is dismissed first and the field is
     * then overwritten, so only one such dialog is on screen. The dialog can't be cancelled, so
     * the user has to pick one of the two buttons.
     */
    public static void showTutorialDialog(MainActivity activity) {
        if (activity.permissionDialog != null) {
            activity.permissionDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String message = activity.getString(R.string.tutorial_alert_dialog_title);
        builder.setTitle(message);
        builder.setCancelable(false);
        message = activity.getString(R.string.tutorial_alert_dialog_message);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.tutorial_alert_dialog_positive_button_text, new TutorialOpenListener(activity));
        builder.setNegativeButton(R.string.tutorial_alert_dialog_negative_button_text, TutorialDismissListener.instance);
        activity.permissionDialog = builder.create();
        activity.permissionDialog.show();
    }

    /**
     * Android versions before 10 (Q) have no separate background location permission, so fine
     * location is checked instead. From Q on, location services must be switched on and the
     * background permission granted.
     */
    public static boolean hasBackgroundLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return hasFineLocationPermission(context);
        }
        // Both conditions must hold: a granted permission gives no location while location
        // services are switched off.
        return PermissionUtils.isLocationEnabled(context) && PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public static boolean hasFineLocationPermission(Context context) {
        // Same rule as the background check: the permission alone is not enough when location
        // services are off.
        return PermissionUtils.isLocationEnabled(context) && PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the activity from a non-activity context such as a
     * service. The action string is what sets this launch apart from a plain start of
     * MainActivity.
     */
    public static void startConnectionActivity(Context context) {
        Intent connectionIntent = new Intent(context, MainActivity.class);
        connectionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        connectionIntent.setAction("connectionTriggered");
        context.startActivity(connectionIntent);
    }

    /**
     * Closes the connection screen that startConnectionActivity opened, if it is still shown.
     */
    public static void stopConnectionActivity(Context context) {
        // Sent through LocalBroadcastManager, so only receivers registered in this process for
        // that action receive it.
        sendLocalBroadcast(context, "stopConnectionActivity");
    }

    /**
     * One 500 ms vibration. API 26 (O) and later take a VibrationEffect; older versions take the
     * duration directly.
     */
    public static void vibrate(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500);
        }
    }

    /**
     * Returns null below Android 8 (O), where notification channels don't exist, so callers must
     * handle null. On O and later the channel is registered with the system before it is returned.
     */
    public static NotificationChannel createChannel(
        Context context,
        String channelName,
        String channelId,
        int importance,
        boolean includeBadge) {
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(channelId, channelName, importance);
            channel.setShowBadge(includeBadge);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        return channel;
    }

    public static Intent createActionIntent(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        return intent;
    }

    /**
     * Returns the logo view for the card with cardId and tags that view with cardId, so it can
     * later be found with findViewWithTag. Returns null when the card is not in the list, when
     * layoutMode is neither 1 nor 2, or in layout 2 when the card sits at index 2 or higher.
     * Example: layoutMode 2 with the card at index 1 returns the logo inside twoKeyCard_2.
     */
    public static ImageView findKeyCardLogoView(KeysFragment keysFragment,
                                                View fragmentView,
                                                List<KeyCardInfo> keyCards,
                                                String cardId) {
        boolean keyCardExists = false;
        int keyCardIndex = -1;
        // Linear search that stops at the first match, so when IDs repeat the earliest card wins.
        // A card with a null ID makes equals throw.
        for (int i = 0; i < keyCards.size(); i += 1) {
            if (keyCards.get(i).getCardId().equals(cardId)) {
                keyCardExists = true;
                keyCardIndex = i;
                break;
            }
        }
        if (!keyCardExists) { return null; }
        int layoutMode = keysFragment.layoutMode;
        ImageView keyCardLogoImageView;
        // Layout 1 has a single card slot, so the index is not checked: any card found maps to
        // that one view.
        if (layoutMode == 1) {
            ConstraintLayout oneKeyCard = fragmentView.findViewById(R.id.oneKeyCard);
            keyCardLogoImageView = oneKeyCard.findViewById(R.id.keyCardLogoImageView);
            keyCardLogoImageView.setTag(cardId);
        } else if (layoutMode == 2) {
            ConstraintLayout twoKeyCards = fragmentView.findViewById(R.id.twoKeyCardLayout);
            if (keyCardIndex == 0) {
                ConstraintLayout firstKeyCard = twoKeyCards.findViewById(R.id.twoKeyCard_1);
                keyCardLogoImageView = firstKeyCard.findViewById(R.id.keyCardLogoImageView);
                keyCardLogoImageView.setTag(cardId);
            } else if (keyCardIndex == 1) {
                ConstraintLayout secondKeyCard = twoKeyCards.findViewById(R.id.twoKeyCard_2);
                keyCardLogoImageView = secondKeyCard.findViewById(R.id.keyCardLogoImageView);
                keyCardLogoImageView.setTag(cardId);
            } else {
                return null;
            }
        } else {
            return null;
        }
        return keyCardLogoImageView;
    }

    /**
     * A failed cast or an exception from endpointInfo() is caught and gives null, the same result
     * as a null activity or a missing session.
     */
    public static EndpointInfo getLorvoTorInstance(MainActivity mainActivity) {
        if (mainActivity != null) {
            SessionSetup lorvoTor = mainActivity.getLorvoTor();
            if (lorvoTor != null) {
                try {
                    return ((LorvoTorService) lorvoTor).endpointInfo();
                } catch (Exception e) {
                    e.toString();
                }
            }
        }
        return null;
    }

    /**
     * Joins the enabled trigger names. Both on gives "Tap, Twist & Go", only Twist & Go gives
     * "Twist & Go", neither gives "None". Tap counts as on when its setting is missing, matching
     * the default used in initializeLorvoTor.
     */
    public static String describeEnabledTriggers() {
        String description = null;
        if (CoroutineResultKt.getBooleanSetting("tap_enabled", true)) {
            description = "Tap";
        }
        if (CoroutineResultKt.isTwistAndGoEnabled()) {
            if (description != null) {
                description = description + ", ";
            }
            description = (description == null ? "" : description) + "Twist & Go";
        }
        if (description == null || description.isEmpty()) {
            return "None";
        }
        return description;
    }

    /**
     * The parser must be on a mobileKeyExtraData start tag, or require throws. Returns the text of
     * the first logo child whose text is non-empty, or null when the element ends without one. Any
     * other child is skipped together with its whole subtree.
     */
    public static String parseLogoText(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "mobileKeyExtraData");
        // The loop ends at the first END_TAG at this level, which is mobileKeyExtraData's own end
        // tag, because each child element is consumed completely inside the loop.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("logo")) {
                if (parser.next() == XmlPullParser.TEXT) {
                    String result = parser.getText();
                    if (result != null && !result.isEmpty()) { return result; }
                    // Empty logo text: move on to the logo end tag so that the outer loop
                    // continues with the next sibling.
                    parser.nextTag();
                }
            } else {
                skipElement(parser);
            }
        }
        return null;
    }

    /**
     * Must be called while the parser is on a START_TAG. depth counts open tags, so the loop stops
     * on the matching END_TAG. Example: for <a><b/></a> depth goes 1 → 2 → 1 → 0.
     */
    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Any exception from the system service is caught, so cancelling never throws back to the
     * caller.
     */
    public static void cancelNotification(Context context, int id) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(id);
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Adds a button whose PendingIntent sends the given action to MainService. All these intents
     * use request code 0, but intents with different actions don't match each other, so several
     * such actions can sit on one notification. FLAG_UPDATE_CURRENT refreshes an existing matching
     * PendingIntent, and Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
     */
    public static void addNotificationAction(Context context, NotificationCompat.Builder builder, String action, String label) {
        // Define services
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(action);
        PendingIntent notifyIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Attach action
        builder.addAction(0, label, notifyIntent);
    }

    public static void sendLocalBroadcast(Context context, String signal) {
        Intent intent = new Intent();
        intent.setAction(signal);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Posts under ID 106, which is also the PendingIntent request code. A newer call replaces the
     * earlier notification, and cancelNotifications removes it. On Android 8 and later the channel
     * with this ID must already be registered, or the notification is not shown.
     */
    public static void showTriggerNotification(Context context, String title, String text) {
        // Creates a PendingIntent describing this main activity
        Intent notifyIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 106, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Mobile ID Trigger Notifications");
        builder.setContentTitle(title);
        builder.setColor(context.getColor(R.color.colorPrimary));
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setTicker(title);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // VISIBILITY_SECRET hides the notification on the lock screen.
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        // When the notification is posted again under the same ID, the update makes no new sound
        // or vibration.
        builder.setOnlyAlertOnce(true);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(title);
        bigStyle.bigText(text);
        builder.setStyle(bigStyle);
        builder.setAutoCancel(true); // Auto dismiss on tap
        // Tapping the body and pressing this button both open MainActivity through the same
        // PendingIntent.
        builder.addAction(0, context.getString(R.string.view_permission), pendingIntent);
        // Stop asking action
        addNotificationAction(context, builder, "stopAsking", context.getString(R.string.stop_asking_action));
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(106, builder.build());
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * The spinner is looked up among the image view's siblings. The image must sit directly inside
     * a ConstraintLayout, or the cast throws.
     */
    public static void showKeyCardProgress(ImageView keyCardImageView) {
        ConstraintLayout parentOfImageView = (ConstraintLayout) keyCardImageView.getParent();
        if (parentOfImageView != null) {
            ProgressBar progressSpinner = parentOfImageView.findViewById(R.id.keyCardProgressBar);
            if (progressSpinner != null) {
                progressSpinner.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing while the activity is finishing. A null name with POP_BACK_STACK_INCLUSIVE pops
     * every back-stack entry, leaving the state from before the first replaceFragment call.
     */
    public static void popAllFragments(AppCompatActivity activity) {
        if (!activity.isFinishing()) {
            FragmentManager manager = activity.getSupportFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Each call adds a back-stack entry named after the fragment class, which popAllFragments can
     * unwind. The fragment is also tagged with its class name.
     */
    public static void replaceFragment(AppCompatActivity activity, Fragment fragment) {
        if (!activity.isFinishing()) {
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment, fragment.getClass().getName());
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        }
    }

    /**
     * Calls applicationStartup with an empty property array. callback2 is wrapped in a
     * CallbackAdapter that also holds the service. Nothing happens when the manager or its session
     * is null.
     */
    public static void startApplication(LorvoTorManager manager, LorvoTorCallback2 callback2) {
        if (manager != null) {
            SessionSetup sessionSetup = manager.getSession();
            if (sessionSetup != null) {
                // No application properties are passed
                OrigoApplicationProperty[] properties = new OrigoApplicationProperty[0];
                LorvoTorService service = (LorvoTorService) sessionSetup;
                String message = "applicationStartup() called with: callback = [" + callback2 + "], properties = [" + properties
                        + "]";
                CallbackAdapter adapter = new CallbackAdapter(service, callback2);
                // The cast above requires the session to be a LorvoTorService; any other type
                // throws a ClassCastException here, because this method catches nothing.
                service.lorvoTor.applicationStartup(adapter, properties);
            }
        }
    }

    /**
     * Same pattern as startApplication, but for endpointUpdate, with the callback wrapped in a
     * ProgressTracker. No call is made when the session or its LorvoTor is null.
     */
    public static void updateEndpoint(LorvoTorExtendedCallback extendedCallback, KeySessionListener session) {
        if (session != null) {
            SessionSetup sessionSetup = session.getLorvoTor();
            if (sessionSetup != null) {
                LorvoTorService service = (LorvoTorService) sessionSetup;
                String message = "endpointUpdate() called with: callback = [" + extendedCallback + "]";
                ProgressTracker adapter = new ProgressTracker(service, extendedCallback);
                service.lorvoTor.endpointUpdate(adapter);
            }
        }
    }

    /**
     * A null title or message falls back to the string resource. Any earlier lorvoTorDialog is
     * dismissed and replaced.
     */
    public static void showErrorDialog(MainActivity activity, String title, String message) {
        if (activity.lorvoTorDialog != null) {
            activity.lorvoTorDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String dialogTitle = title == null ? activity.getString(R.string.error_alert_dialog_title) : title;
        builder.setTitle(dialogTitle);
        builder.setCancelable(false);
        String dialogMessage = message == null ? activity.getString(R.string.error_alert_dialog_message) : message;
        builder.setMessage(dialogMessage);
        // The negative button, handled by FinishActivityDialogListener, is the only button, and
        // the dialog can't be cancelled, so that button is the only way to close it.
        builder.setNegativeButton(R.string.error_alert_dialog_negative_button_text, new FinishActivityDialogListener(activity));
        activity.lorvoTorDialog = builder.create();
        activity.lorvoTorDialog.show();
    }

    /**
     * Loads the logo through a PicassoLoadRunnable posted to the UI thread. The Target finds the
     * card view by the cardId tag that findKeyCardLogoView sets, so that method must have run
     * first. Both callbacks return early once the fragment is no longer added, since its views may
     * no longer be shown.
     */
    public static void loadKeyCardLogo(KeysFragment keysFragment, View fragmentRootView, String cardId, String logoUrl) {
        Target keyCardLogoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (!keysFragment.isAdded()) { return; }
                KeyCardLogoImageView keyCardView = fragmentRootView.findViewWithTag(cardId);
                if (keyCardView == null) { return; }
                ConstraintLayout parentOfImageView = (ConstraintLayout) keyCardView.getParent();
                ImageView keyCardImageView = parentOfImageView.findViewById(R.id.keyCardImageView);
                if (keyCardImageView == null) { return; }
                int imageViewWidth = keyCardImageView.getWidth();
                int imageViewHeight = keyCardImageView.getHeight();
                // A view that has not been laid out yet reports width or height 0, and
                // createScaledBitmap throws for a zero size, so in that case the logo view is left
                // unchanged.
                if (imageViewWidth > 0 && imageViewHeight > 0) {
                    keyCardView.logoBitmap = Bitmap.createScaledBitmap(bitmap, keyCardImageView.getWidth(), keyCardImageView.getHeight(), true);
                    // The mask is scaled to the logo's exact size so that both bitmaps have the
                    // same dimensions.
                    keyCardView.scaledMaskBitmap = Bitmap.createScaledBitmap(keyCardView.maskBitmap, keyCardView.logoBitmap.getWidth(), keyCardView.logoBitmap.getHeight(), true);
                    keyCardView.invalidate();
                    keyCardView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                if (!keysFragment.isAdded()) { return; }
                ImageView keyCardView = fragmentRootView.findViewWithTag(cardId);
                if (keyCardView != null) {
                    // On failure the logo is hidden and the progress spinner is shown again.
                    keyCardView.setVisibility(View.INVISIBLE);
                    ConstraintLayout parentConstraintLayout = (ConstraintLayout)keyCardView.getParent();
                    ProgressBar progressBar = parentConstraintLayout.findViewById(R.id.keyCardProgressBar);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // With no activity attached there is no UI thread to post to, so nothing is loaded.
        if (keysFragment.getActivity() != null) {
            Runnable loadImageRunnable = new PicassoLoadRunnable(logoUrl, keyCardLogoTarget);
            keysFragment.getActivity().runOnUiThread(loadImageRunnable);
        }
    }

    /**
     * Does its work only when the manager is not initialized yet; otherwise it just reports the
     * current state. If statistics setup fails with a MobileKeysException, the exception is caught
     * and the result is unchanged.
     */
    public static boolean initializeLorvoTor(Context context, LorvoTorManager manager) {
        if (!manager.isInitialized()) {
            ApiConfiguration.Builder builder = new ApiConfiguration.Builder();
            // Application ID
            builder.setApplicationId(CoroutineResultKt.getApplicationId(context));
            // Application Description
            builder.setApplicationDescription(CoroutineResultKt.getApplicationDescription(context));
            // NfcParameters
            boolean isNfcEnabled = CoroutineResultKt.isNfcEnabled();
            NfcParametersWrapper nfcParametersWrapper = null;
            if (isNfcEnabled) {
                NfcConfiguration.Builder nfcBuilder = new NfcConfiguration.Builder();
                if (CoroutineResultKt.isNfcEnabled()) {
                    nfcBuilder.unsafe_setAttemptNfcWithScreenOff(true);
                } else {
                    nfcBuilder.unsafe_setAttemptNfcWithScreenOff(false);
                }
                nfcBuilder.setAttemptNfcPredicate(new NfcParametersWrapper.AlwaysAttemptNfc());
                NfcConfiguration nfcConfig = nfcBuilder.build();
                if (nfcConfig != null) {
                    nfcParametersWrapper = new NfcParametersWrapper(nfcConfig);
                }
                builder.setNfcParameters(nfcParametersWrapper);
            }
            // Reached when NFC is off or the first branch produced no configuration. NFC
            // parameters with screen-off attempts are then set in this path too, so both paths set
            // them.
            if (nfcParametersWrapper == null) {
                NfcConfiguration.Builder nfcBuilder = new NfcConfiguration.Builder();
                nfcBuilder.unsafe_setAttemptNfcWithScreenOff(true);
                nfcBuilder.setAttemptNfcPredicate(new NfcParametersWrapper.AlwaysAttemptNfc());
                NfcConfiguration nfcConfig = nfcBuilder.build();
                if (nfcConfig != null) {
                    nfcParametersWrapper = new NfcParametersWrapper(nfcConfig);
                }
                builder.setNfcParameters(nfcParametersWrapper);
            }
            ApiConfiguration apiConfiguration = builder.build();
            // Handle nfcParameters
            NfcSettings nfcSettings = (NfcSettings) apiConfiguration.nfcParameters();
            EventConfiguration.Builder nativeEventParametersBuilder = new EventConfiguration.Builder();
            nativeEventParametersBuilder.setCustomEventValue(apiConfiguration.eventParameters().customEventValue());
            EventConfiguration nativeEventParameters = (EventConfiguration) nativeEventParametersBuilder.build();
            // The connection and packet timeouts are copied from the built configuration into a
            // new NetworkConfiguration, which is wrapped for the final configuration.
            NetworkConfiguration.Builder nativeNetworkParametersBuilder = new NetworkConfiguration.Builder();
            nativeNetworkParametersBuilder.setConnectionTimeout(apiConfiguration.networkParameters().connectionTimeout());
            nativeNetworkParametersBuilder.setPacketTimeout(apiConfiguration.networkParameters().packetTimeout());
            NetworkConfiguration nativeNetworkParameters = nativeNetworkParametersBuilder.build();
            NetworkParametersAdapter networkParametersProvider = null;
            if (nativeNetworkParameters != null) {
                networkParametersProvider = new NetworkParametersAdapter(nativeNetworkParameters);
            }
            // Append user's triggers
            ArrayList<BaseOpeningSupport> openingSupportList = new ArrayList<>();
            // Triggers are added only when opening triggers are enabled as a whole. Tap defaults
            // to on, as in describeEnabledTriggers.
            if (CoroutineResultKt.areOpeningTriggersEnabled()) {
                if (CoroutineResultKt.getBooleanSetting("tap_enabled", true)) {
                    TapOpeningProvider tap = new TapOpeningProvider(context);
                    openingSupportList.add(tap);
                }
                if (CoroutineResultKt.isTwistAndGoEnabled()) {
                    TwistAndGoProvider twistAndGo = new TwistAndGoProvider(context);
                    openingSupportList.add(twistAndGo);
                }
            }
            // Always scan in low-latency mode
            Integer[] scanModeInChange = new Integer[1];
            scanModeInChange[0] = ScanSettings.SCAN_MODE_LOW_LATENCY;
            ArrayList<OpeningTrigger> triggersToScanFor = new ArrayList<>();
            for (BaseOpeningSupport openingSupport : openingSupportList) {
                triggersToScanFor.add(openingSupport.getTrigger());
            }
            ScanConfiguration config = (new ScanConfiguration.Builder(triggersToScanFor, scanModeInChange)).build();
            ScanConfigHolder scanConfig = null;
            if (config != null) {
                scanConfig = new ScanConfigHolder(config);
            }
            // Pass final application ID here
            String finalApplicationIdValue = CoroutineResultKt.getApplicationId(context);
            manager.context = context;
            manager.preferences = PreferenceManager.getDefaultSharedPreferences(context);
            manager.api.initialize(context, new ApiConfiguration.Builder()
                    .setApplicationId(apiConfiguration.applicationId())
                    .setApplicationDescription(apiConfiguration.applicationDescription())
                    .setEnvironment((DefaultEnvironment) apiConfiguration.environment())
                    .setEventParameters(DefaultEventParameters.INSTANCE)
                    .setNfcParameters(nfcSettings)
                    .setNetworkParameters(networkParametersProvider)
                    .build(), scanConfig.scanConfiguration);
            // Initialize statistics
            try {
                // The tracker takes the API version from the SDK's endpoint info, so it can only
                // be built after initialize has run. The static LorvoTorManager.tracker is set
                // before app info and the app-start event are sent.
                MixpanelTracker newTracker = new MixpanelTracker(context,
                    finalApplicationIdValue,
                    manager.version,
                    LorvoTorManager.deviceInfo(manager.api.getLorvoTor().getEndpointInfo().getLorvoTorAPIVersion()),
                    manager.api.getLorvoTor().getEndpointInfo().getLorvoTorAPIVersion());
                LorvoTorManager.tracker = newTracker;
                MixpanelTracker.class.cast(newTracker).sendAppInfo();
                if (LorvoTorManager.tracker != null) {
                    GenericEvent applicationLaunchEvent = new GenericEvent(StatisticsEvent.EventType.APP_STARTED);
                    MixpanelTracker.class.cast(LorvoTorManager.tracker).track(applicationLaunchEvent);
                }
            } catch (MobileKeysException e) {
                e.printStackTrace();
            }
        }
        // The result is read from the manager again, so a call on a manager that is already
        // initialized returns true without doing any work.
        return manager.isInitialized();
    }

    /**
     * Event coordinates are relative to the view. Adding getLeft and getTop moves them into the
     * parent's coordinate space, which rect must use. Example: view left 40, top 20, touch at (10,
     * 5) → (50, 25) is tested.
     */
    public static boolean isTouchInside(View view, Rect rect, MotionEvent motionEvent) {
        int touchX = view.getLeft() + (int)motionEvent.getX();
        int touchY = view.getTop() + (int)motionEvent.getY();
        return rect.contains(touchX, touchY);
    }

    /**
     * Any failure, including a session that is not a LorvoTorService, gives false. The wrapped
     * exception is caught by the outer handler.
     */
    public static boolean isEndpointSetupComplete(KeySessionListener lorvoTorApp) {
        boolean isCompleted = false;
        try {
            LorvoTorService service = (LorvoTorService) lorvoTorApp.getLorvoTor();
            try {
                isCompleted = service.lorvoTor.isEndpointSetupComplete();
            } catch (MobileKeysException e) {
                throw new OrigoLorvoTorException(e);
            }
        } catch (Exception e) {
            e.toString();
            isCompleted = false;
        }
        return isCompleted;
    }

    /**
     * Ready means the manager exists, is initialized (or can be now), endpoint setup is complete
     * and at least one key is listed. Initialization is tried only when the caller is also a
     * Context; otherwise an uninitialized manager goes straight on to the endpoint check.
     */
    public static boolean isLorvoTorReady(KeySessionListener lorvoTorApp) {
        LorvoTorManager lorvoTorManager = LorvoTorManager.getInstance();
        if (lorvoTorManager == null) {
            return false;
        }
        if (!lorvoTorManager.isInitialized() && lorvoTorApp instanceof Context) {
            boolean isInitialized = initializeLorvoTor((Context)lorvoTorApp, lorvoTorManager);
            if (!isInitialized) {
                return false;
            }
        }
        if (!isEndpointSetupComplete(lorvoTorApp)) {
            return false;
        }
        SessionSetup lorvoTor = lorvoTorApp.getLorvoTor();
        if (lorvoTor != null) {
            try {
                List<KeyCardInfo> keys = ((LorvoTorService) lorvoTor).listKeys();
                // An empty key list counts as not ready, and so does any exception while listing
                // keys.
                return keys.size() >= 1;
            } catch (Exception e) {
                e.toString();
            }
        }
        return false;
    }

    /**
     * Looks up the error code's ordinal in a switch-map table. Table values 1 to 3 count as
     * recoverable; every other value does not.
     */
    public static boolean isRecoverableError(OrigoLorvoTorException error) {
        switch (ErrorCodeSwitchMap.$SwitchMap$com$hid$origo$api$OrigoLorvoTorApiErrorCode[error.a().ordinal()]) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the fragment that currently fills content_frame, the container replaceFragment
     * writes to, or null when the container is empty.
     */
    public static Fragment getCurrentFragment(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Reads versionName from the package manager through the application singleton. Returns null
     * when the package lookup fails or no package info comes back.
     */
    public static String getAppVersionName() {
        try {
            Application application = KurogoApplication.instance;
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * The count is returned as a string. "0" is returned when there is no session or listing
     * throws, so a failure looks the same as having no keys.
     */
    public static String getMobileKeyCount(MainActivity activity) {
        String keyCount = "0";
        SessionSetup sessionSetup = activity.getLorvoTor();
        if (sessionSetup != null) {
            try {
                keyCount = String.valueOf(((LorvoTorService) sessionSetup).listKeys().size());
            } catch (Exception e) {
                e.toString();
            }
        }
        return keyCount;
    }

    /**
     * The tutorial is marked as viewed in MainActivity's plugin preferences before the help path
     * is resolved, so the flag is set even when no route is found. Navigation happens only when
     * renviTroForPath returns a result, which is cast to RenviTroImpl to get its external URL.
     */
    public static void showHelpScreen(MainActivity activity) {
        final String hasViewedTutorialKey = "hasViewedTutorial";
        String clazzName = AppConfig.getPluginName(MainActivity.class);
        AppConfig.setPluginPrefString(clazzName, hasViewedTutorialKey, "true");
        final MutableRenviTro mutableRenviTro = CoroutineResultKt.renviTroForPath(activity, activity.getString(R.string.help_screen_path));
        if (mutableRenviTro != null) {
            RenviTroImpl urlImpl = (RenviTroImpl) mutableRenviTro;
            urlImpl.getExternalUrl();
            UrlNavigator.openModuleActivity(activity, urlImpl.getExternalUrl());
        }
    }

    /**
     * The flag is stored as a string preference and parsed. A missing value defaults to "true",
     * and any value other than "true" (in any letter case) gives false.
     */
    public static boolean shouldPromptToEnableAdapters() {
        String clazzName = AppConfig.getPluginName(MainActivity.class);
        String shouldPromptKey = "shouldPromptToEnableAdapters";
        return Boolean.parseBoolean(AppConfig.getPluginPrefString(clazzName, shouldPromptKey, "true"));
    }
}
