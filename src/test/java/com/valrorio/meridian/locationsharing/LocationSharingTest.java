/*
 * Drives LocationSharing's asynchronous API against the map server. Each call is handed a Result
 * callback, and the test polls until the callback reports done. Before each test, any existing
 * singleton is unregistered from its job bus and cleared, Meridian is configured, and a new
 * instance is made for demo_app. await turns one call into a returned value and fails the test on
 * an error. Calls that are expected to fail use a Result directly instead.
 */
package com.valrorio.meridian.locationsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.Uri;

import com.valrorio.meridian.MapTestBase;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The location-sharing API against the map-server stand-in: users, invites, friends, photo, and posting. */
@RunWith(RobolectricTestRunner.class)
public class LocationSharingTest extends MapTestBase {
    private Context context;
    private LocationSharing sharing;

    /**
     * Records whichever callback arrives; done is set after the value or error is stored, and
     * tests read them only once done is true.
     */
    private static class Result<T> implements LocationSharing.Callback<T> {
        T value;
        LocationSharingException error;
        boolean done;

        @Override
        public void onSuccess(T value) {
            this.value = value;
            done = true;
        }

        @Override
        public void onError(LocationSharingException error) {
            this.error = error;
            done = true;
        }
    }

    /**
     * Makes the call through the consumer and pumps the looper until a callback arrives. It fails
     * on an error, using the throwable's text as the message, and otherwise returns the value,
     * which is null for Void calls.
     */
    private static <T> T await(Consumer<Result<T>> call) throws InterruptedException {
        Result<T> result = new Result<>();
        call.accept(result);
        waitFor(() -> result.done);
        // The message is built only when there is an error; with none, both message and value are
        // null and the assertion passes.
        assertNull(result.error == null ? null : String.valueOf(result.error.getThrowable()), result.error);
        return result.value;
    }

    private static User named(String name) {
        User user = new User();
        user.setFullName(name);
        return user;
    }

    @Before
    public void init() throws Exception {
        // The singleton and its job bus are process-wide.
        if (LocationSharing.instance != null) {
            // The old instance is unregistered before being dropped, so the bus holds only the
            // instance made below.
            LocationSharing.RegisterJobAgainEvent.getInstance().unregister(LocationSharing.instance);
            LocationSharing.instance = null;
        }
        context = RuntimeEnvironment.getApplication();
        Meridian.configure(context);
        LocationSharing.initWithAppKey(EditorKey.forApp("demo_app"));
        sharing = LocationSharing.shared();
    }

    @Test
    public void invitedUserBecomesAFriendAndUploadsAPhoto() throws Exception {
        User ada = await(cb -> sharing.createUser(named("Ada Byron"), cb));
        // createUser also makes the new user current: getCurrentUser returns the very object
        // passed to the callback.
        assertSame(ada, sharing.getCurrentUser());
        Invite invite = await(sharing::createInvite);
        // The type argument is given explicitly because the result is used at once, where T cannot
        // be inferred from the method reference alone.
        assertEquals(invite.getKey(), LocationSharingTest.<List<Invite>>await(sharing::getInvites).get(0).getKey());

        // Creating Bob makes Bob current, so the invite is accepted as Bob and the resulting
        // friend is Ada.
        User bob = await(cb -> sharing.createUser(named("Bob"), cb));
        Friend friend = await(cb -> sharing.acceptInvite(invite.getKey(), cb));
        assertEquals(ada.getKey(), friend.getKey());

        File photo = new File(context.getCacheDir(), "photo.png");
        // Copies a PNG from the server's data folder into the cache dir so it can be passed as a
        // file URI; REPLACE_EXISTING lets reruns overwrite it.
        Files.copy(new File("stubs/mapserver/data/floor1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        User withPhoto = await(cb -> sharing.uploadUserPhoto(context, Uri.fromFile(photo), cb));
        // The photo belongs to the current user, Bob, so its URL ends with "/users/" + Bob's key +
        // "/image".
        assertTrue(withPhoto.getPhotoURL().endsWith("/users/" + bob.getKey() + "/image"));

        // With Ada current again, her first friend is Bob, carrying the photo URL just uploaded.
        sharing.setCurrentUser(ada);
        assertEquals(withPhoto.getPhotoURL(), LocationSharingTest.<List<Friend>>await(sharing::getFriends).get(0).getPhotoUrl());
        // removeFriend reports success with a null Void value, after which Ada's friend list is
        // empty.
        assertNull(LocationSharingTest.<Void>await(cb -> sharing.removeFriend(bob.getKey(), cb)));
        assertTrue(LocationSharingTest.<List<Friend>>await(sharing::getFriends).isEmpty());
    }

    @Test
    public void deletedProfileIsGoneFromTheServer() throws Exception {
        User ada = await(cb -> sharing.createUser(named("Ada"), cb));
        // deleteProfile also clears the current user.
        assertNull(LocationSharingTest.<Void>await(cb -> sharing.deleteProfile(context, cb)));
        assertNull(sharing.getCurrentUser());

        // a call made as the deleted user is refused, and the refusal reaches the callback
        sharing.setCurrentUser(ada);
        Result<Void> removed = new Result<>();
        // Result is used directly rather than through await, because await would fail the test on
        // the error this call is expected to produce.
        sharing.removeFriend("nobody", removed);
        waitFor(() -> removed.done);
        assertNotNull(removed.error);
    }

    @Test
    public void postingSchedulesTheUploadJobUntilStopped() throws Exception {
        // a start before there is a user schedules nothing; the start after one is made does
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(sharing.startPostingLocationUpdates(context));
        // 1001 is the job id this test checks throughout; the first start returns true without a
        // job pending.
        assertNull(context.getSystemService(JobScheduler.class).getPendingJob(1001));
        LocationSharingTest.<User>await(cb -> sharing.createUser(named("Ada"), cb));
        List<String> events = new ArrayList<>();
        // The final check expects only "stopped": the second start adds no "started" event to this
        // listener, and no friends update arrives.
        sharing.addListener(new LocationSharing.Listener() {
            @Override
            public void onPostingLocationUpdatesStarted() {
                events.add("started");
            }

            @Override
            public void onPostingLocationUpdatesStopped() {
                events.add("stopped");
            }

            @Override
            public void onFriendsUpdated(List<Friend> friends) {
                events.add("friends");
            }
        });

        assertTrue(sharing.startPostingLocationUpdates(context));
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        assertNotNull(scheduler.getPendingJob(1001));

        // Stopping removes the pending job and notifies the listener once.
        sharing.stopPostingLocationUpdates(context);
        assertNull(scheduler.getPendingJob(1001));
        assertEquals(List.of("stopped"), events);
    }
}
