/*
 * The tests open the content screen with ContentScreen.open(), take its tab's WebView with
 * ContentScreen.page() and call that WebView's chrome client through Robolectric's shadow, as a
 * page would. File-chooser answers arrive through the callback passed to onShowFileChooser;
 * files::add collects each one, and a null entry means the page got no file. Started activities
 * are read from the activity's shadow and answered with receiveResult. Work posted to the main
 * looper runs only when the test idles it.
 */
package welbemex.kurogo.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.welbemex.imodo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;


/** What a tab's page asks of the screen through its chrome client: fullscreen video, a file to upload (or none). */
@RunWith(RobolectricTestRunner.class)
public class ContentPageFeaturesTest extends ContentServer {
    @Test
    public void fullscreenVideoCoversTheScreenUntilHiddenOrBackPressed() throws Exception {
        KurogoContentActivity activity = ContentScreen.open();
        WebChromeClient chrome = shadowOf(ContentScreen.page(activity)).getWebChromeClient();
        ViewGroup container = activity.findViewById(R.id.screen_view_model_custom_view);
        View video = new View(activity);
        // A one-element array lets the lambda record the call, since a local captured by a lambda
        // must be effectively final.
        boolean[] hidden = {false};

        // The second argument is the custom view callback; the screen is expected to call it when
        // it hides the view.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(video, container.getChildAt(0));
        // Hiding puts the container back to GONE and removes the video view, so the next show
        // starts empty.
        chrome.onHideCustomView();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertEquals(true, hidden[0]);

        chrome.onShowCustomView(new View(activity), () -> { });
        // With a custom view up, Back closes that view and the activity stays open.
        activity.onBackPressed();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fileUploadOffersGalleryAndCameraAndHandsThePickedFileToThePage() throws Exception {
        KurogoContentActivity activity = ContentScreen.open();
        WebView webView = ContentScreen.page(activity);
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // With a camera present, the screen first shows a dialog explaining why it wants the
        // camera permission.
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        List<Uri[]> files = new ArrayList<>();
        // Asked first, the app says why it wants the camera; Cancel, as Back, answers the page with no file.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, files::add, null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's answer is handled through the main looper, so the callback result shows up
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, files.size());
        // remove(0) both checks that the answer was null and empties the list for the next
        // request.
        assertNull(files.remove(0));
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, files::add, null));
        // Back on the dialog is expected to answer the same way as Cancel: one null result.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, files.size());
        assertNull(files.remove(0));

        // Granting the permission and registering an activity for ACTION_IMAGE_CAPTURE gives the
        // camera intent a target, so this request goes to the chooser without the dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "test.camera";
        camera.activityInfo.name = "test.camera.Capture";
        packages.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, files::add, null));
        // Started activities are polled until one arrives that is not a permission request; the
        // screen can ask for location before the chooser appears.
        ShadowActivity.IntentForResult chooser = ContentScreen.await("the chooser", () -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            // past the screen's location permission request (which a device's user answers)
            return next != null && !next.intent.getAction().equals("android.content.pm.action.REQUEST_PERMISSIONS") ? next : null;
        });
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // The capture intent is the chooser's first initial intent, aimed at the package
        // registered above.
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("test.camera", capture.getPackage());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult hands the result to the activity as the answer to the chooser request,
        // which passes the picked URI on to the page's callback.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ContentScreen.await("the file", () -> files.isEmpty() ? null : true);
        // The callback receives an array of URIs; the single picked file is its first element.
        assertEquals(picked, files.get(0)[0]);
    }

    @Test
    public void withoutACameraFileUploadOpensTheGalleryOfImagesAndVideos() throws Exception {
        KurogoContentActivity activity = ContentScreen.open();
        WebView webView = ContentScreen.page(activity);
        // Without a camera feature, no permission dialog and no capture intent are involved.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        List<Uri[]> files = new ArrayList<>();
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, files::add, null));
        // Same wait as with the chooser: permission requests are skipped until the gallery intent
        // appears.
        ShadowActivity.IntentForResult gallery = ContentScreen.await("the gallery", () -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            return next != null && !next.intent.getAction().equals("android.content.pm.action.REQUEST_PERMISSIONS") ? next : null;
        });
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The gallery accepts images and videos, in this order.
        assertArrayEquals(new String[]{"image/*", "video/*"}, gallery.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // A video URI checks that a non-image pick reaches the page unchanged.
        Uri picked = Uri.parse("content://media/external/video/media/3");
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ContentScreen.await("the file", () -> files.isEmpty() ? null : true);
        assertEquals(picked, files.get(0)[0]);
    }
}
