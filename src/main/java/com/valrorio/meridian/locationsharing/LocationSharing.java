package com.valrorio.meridian.locationsharing;

import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.android.volley.VolleyError;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.util.Strings;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import sharing.internal.requests.listeners.DeleteProfileErrorListener;
import sharing.internal.requests.listeners.DeleteProfileListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This is a singleton class that acts as the entry point to the features provided by the Location
 * Sharing service.
 * <p>Use {@link #initWithAppKey(EditorKey)} to initialize this singleton.
 * <p>Use {@link #shared()} to access the only instance of this class.
 */
public class LocationSharing {

    /**
     * Simple success/error callback.
     *
     * @param <T> The type of data expected to be returned with a successful response from this callback.
     */
    public interface Callback<T> {
        /**
         * Successful response.
         *
         * @param responseObject The response object.
         */
        void onSuccess(T responseObject);

        /**
         * Error response.
         *
         * @param throwable The throwable from the response.
         */
        void onError(LocationSharingException throwable);
    }

    /**
     * Listener class for LocationSharing events.
     */
    public interface Listener {
        /**
         * The service has started posting the location updates.
         */
        void onPostingLocationUpdatesStarted();
        /**
         * The service has stopped posting the location updates.
         */
        void onPostingLocationUpdatesStopped();
        /**
         * The service has retrieved the friends list successfully.
         * @param friends The updated list of friends.
         */
        void onFriendsUpdated(List<Friend> friends);
    }

    /**
     * Mode for LocationSharing.
     */
    public enum Mode {
        FOREGROUND,
        BACKGROUND
    }

    /**
     * The singleton, created on the first initWithAppKey call; shared() throws
     * IllegalStateException while it is still null.
     */
    public static LocationSharing instance;
    /**
     * These three exceptions are built once per instance, so every call that fails the same check
     * hands callbacks the same object.
     */
    public LocationSharingException noUserException = new LocationSharingException(new IllegalStateException("There is no logged in user"));
    public LocationSharingException invalidUserException = new LocationSharingException(new IllegalArgumentException("User is null or doesn't have a name"));
    public LocationSharingException noAppKeyException = new LocationSharingException(new IllegalStateException("You need to set the appKey before start uploading location updates"));

    public User currentUser;
    public EditorKey appKey;
    public Mode mode = Mode.FOREGROUND;
    public boolean postingActive;

    /**
     * Copy-on-write lets a listener remove itself while being notified, as the one-shot listener
     * in deleteProfile does from inside pausePosting's loop.
     */
    public CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    
    /**
     * Carries a request to schedule the upload job over the static bus below; the LocationSharing
     * instance receives it in onRegisterJobAgainEvent.
     */
    public static class RegisterJobAgainEvent extends Bus {

        public static final Bus bus = new Bus(ThreadEnforcer.MAIN);
        public Context context;
        public boolean resume;

        public RegisterJobAgainEvent(Context context, boolean resume) {
            this.context = context;
            this.resume = resume;
        }

        public static Bus getInstance() {
            return bus;
        }

        public Context getContext() {
            return context;
        }
    }

    /**
     * Set once the job has been handed to JobScheduler, so further events do not schedule it
     * twice; stopPostingLocationUpdates and restartJobRegistration reset it.
     */
    public boolean jobScheduled = false;

    /**
     * Initializes the LocationSharing singleton that will use this API Key.
     *
     * @param appKey The editor key
     */
    public static void initWithAppKey(EditorKey appKey) {

        // Calling this again keeps the same instance and only replaces the key.
        if (instance == null) {
            instance = new LocationSharing();
        }
        instance.setAppKey(appKey);

        if (instance == null) {
            throw new IllegalStateException("You need to call init() before using Location Sharing");
        }
        // Registering only where jobs are used (API 26 and up); older devices never post or
        // receive this event.
        if (supportsJobScheduling()) {
            // Register to the bus so the event to re-register the job can be delivered.
            try {
                RegisterJobAgainEvent.getInstance().register(instance);
            } catch (IllegalArgumentException ignore) {
                // Ignored: the instance is already registered.
            }
        }
    }

    /**
     * Returns an instance of LocationSharing
     *
     * @return The LocationSharing singleton
     */
    public static LocationSharing shared() {

        if (instance == null) {
            throw new IllegalStateException("You need to call init() before using Location Sharing");
        }
        return instance;
    }


    /**
     * Adds a {@link Listener}
     *
     * @param listener The listener
     */
    public void addListener(Listener listener) {
        // Duplicates are ignored, so each listener is notified at most once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    /**
     * Removes the {@link Listener}
     *
     * @param listener The listener
     */
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets the API Key that is necessary to interact with the Location Sharing service.
     * See {@link EditorKey} for more details.
     *
     * @param appKey The API Key
     */
    public void setAppKey(EditorKey appKey) {

        this.appKey = appKey;

        // A null key clears appKey but leaves the analytics location id from an earlier key in
        // place.
        if (appKey != null) {
            MeridianAnalytics.setLocationId(appKey.getId());
        }
    }

    /**
     * Returns the API Key.
     * See {@link EditorKey} for more details.
     */
    public EditorKey getAppKey() {
        return appKey;
    }

    /**
     * Sets the current logged in user.
     * @param user The user
     */
    public void setCurrentUser(User user) {

        currentUser = user;
    }

    /**
     * Returns the current logged in user.
     *
     * @return The user
     */
    public User getCurrentUser() {
        return currentUser;

    }

    /**
     * Updates the name and/or the password of the currently logged in user.
     *
     * @param user     A User object containing the necessary properties to update on the remote user
     * @param callback The callback, to be called with the updated user object.
     */
    public void updateUser(User user, final Callback<User> callback) {

        // A null user or an empty full name is rejected before any request is sent.
        if (user == null || Strings.isNullOrEmpty(user.getFullName())) {
            if (callback != null) {
                callback.onError(invalidUserException);
            }
            return;
        }

        UpdateUserRequest updateUserRequest = new UpdateUserRequest.Builder()
            .setUser(user)
            .setListener(new UpdateUserListener(callback))
            .setErrorListener(new MeridianRequest.ErrorListener() {
                @Override
                public void onError(Throwable throwable) {
                    if (callback != null) {
                        callback.onError(wrapError(LocationSharing.this, throwable));
                    }
                }
            }).build();

        updateUserRequest.sendRequest();
    }

    /**
     * Creates a user on the remote server and sets it as the current user. Applications can use
     * {@link #startPostingLocationUpdates(Context context)} and {@link #stopPostingLocationUpdates(Context context)} to
     * enable/disable location sharing without having to pass the User information again.
     *
     * @param user     A User object containing the necessary properties to create the remote user.
     * @param callback The callback, expecting the newly registered user object in case of success.
     */
    public void createUser(User user, final Callback<User> callback) {
        if (user == null || Strings.isNullOrEmpty(user.getFullName())) {
            if (callback != null) {
                callback.onError(invalidUserException);
            }
            return;
        }
        CreateUserRequest.Builder builder = new CreateUserRequest.Builder()
            .setFullName(user.getFullName());

        // The password is sent only when non-empty; otherwise the user is created with the name
        // alone.
        if (!Strings.isNullOrEmpty(user.getPassword())) {
            builder.setPassword(user.getPassword());
        }

        CreateUserRequest createUserRequest = builder
            .setListener(new CreateUserListener(callback))
            .setErrorListener(new CreateUserErrorListener(callback))
            .build();
        //noinspection unchecked
        createUserRequest.sendRequest();
    }

    /**
     * Creates an invitation that can be shared with friends, and that will allow them to be part
     * of the current user's circle of friends.
     *
     * @param callback The {@link Callback}. On success, the callback will return an {@link Invite} object.
     */
    public void createInvite(final Callback<Invite> callback) {

        // Besides startPostingLocationUpdates, this is the only call that checks the app key
        // first.
        if (appKey == null) {
            if (callback != null) {
                callback.onError(noAppKeyException);
            }
            return;
        }

        if (shared().getCurrentUser() == null) {
            if (callback != null) {
                callback.onError(noUserException);
            }
            return;
        }

        CreateInviteRequest createInviteRequest = new CreateInviteRequest.Builder()
            .setListener(new CreateInviteListener(callback))
            .setErrorListener(new CreateInviteErrorListener(callback))
            .build();
        //noinspection unchecked
        createInviteRequest.sendRequest();
    }

    /**
     * Request to retrieve all the pending invites for a given user and app key.
     *
     * @param callback Callback with an {@link Invite} list, or an exception in case of failure.
     */
    public void getInvites(final Callback<List<Invite>> callback) {

        if (shared().getCurrentUser() == null) {
            if (callback != null) {
                callback.onError(noUserException);
            }
            return;
        }

        GetInvitesRequest getInvitesRequest = new GetInvitesRequest.Builder()
            .setListener(new GetInvitesListener(callback))
            .setErrorListener(new MeridianRequest.ErrorListener() {
                @Override
                public void onError(Throwable throwable) {
                    if (callback != null) {
                        callback.onError(wrapError(LocationSharing.this, throwable));
                    }
                }
            }).build();

        getInvitesRequest.sendRequest();

    }

    /**
     * Revokes all the active invites.
     *
     * @param callback The callback. On success, this method will return null.
     */
    public void revokeAllInvites(final Callback<Void> callback) {

        if (shared().getCurrentUser() == null) {
            if (callback != null) {
                callback.onError(noUserException);
            }
            return;
        }

        RevokeAllInvitesRequest revokeAllInvitesRequest = new RevokeAllInvitesRequest.Builder()
            .setListener(new RevokeAllInvitesListener(callback))
            .setErrorListener(new MeridianRequest.ErrorListener() {
                @Override
                public void onError(Throwable throwable) {
                    if (callback != null) {
                        callback.onError(wrapError(LocationSharing.this, throwable));
                    }
                }
            }).build();
        //noinspection unchecked
        revokeAllInvitesRequest.sendRequest();
    }

    /**
     * Deletes the current user's profile, stopping the location updates first if they are running.
     *
     * @param callback The callback.
     */
    public void deleteProfile(final Context context, final Callback<Void> callback) {

        if (shared().getCurrentUser() == null) {
            if (callback != null) {
                callback.onError(noUserException);
            }
            return;
        }

        // While posting, the delete request is sent only once listeners get the stop notification,
        // via a listener that removes itself after one use.
        if (isUploadingServiceRunning()) {
            addListener(new Listener() {
                @Override
                public void onPostingLocationUpdatesStarted() { }

                @Override
                public void onPostingLocationUpdatesStopped() {
                    new DeleteProfileRequest.Builder()
                        .setListener(new DeleteProfileListener(LocationSharing.this, context, callback))
                        .setErrorListener(new DeleteProfileErrorListener(LocationSharing.this, callback))
                        .build()
                        .sendRequest();

                    // Stop listening to ourselves.
                    removeListener(this);
                }

                @Override
                public void onFriendsUpdated(List<Friend> friends) { }
            });

            stopPostingLocationUpdates(context);
        } else {
            // Not posting: any pending job is stopped, then the delete request is sent; its
            // listener reports the result, as in the posting case.
            stopPostingLocationUpdates(context);

            new DeleteProfileRequest.Builder()
                .setListener(new DeleteProfileListener(LocationSharing.this, context, callback))
                .setErrorListener(new DeleteProfileErrorListener(LocationSharing.this, callback))
                .build()
                .sendRequest();
        }
    }

    /**
     * Request to retrieve the friends list of a given user.
     *
     * @param callback Callback with the Friend list or an exception in case of failure.
     */
    public void getFriends(final LocationSharing.Callback<List<Friend>> callback) {

        if (shared().getCurrentUser() == null) {
            if (callback != null) {
                callback.onError(noUserException);
            }
            return;
        }

        GetFriendsRequest getFriendsRequest = new GetFriendsRequest.Builder()
            .setListener(new GetFriendsListener(callback))
            .setErrorListener(new MeridianRequest.ErrorListener() {
                @Override
                public void onError(Throwable throwable) {
                    if (callback != null) {
                        callback.onError(wrapError(LocationSharing.this, throwable));
                    }
                }
            }).build();

        getFriendsRequest.sendRequest();
    }

    /**
     * Accepts an invite.
     *
     * @param key      The invite key associated with the Invite object
     * @param callback The callback.
     */
    public void acceptInvite(final String key, final Callback<Friend> callback) {

        if (shared().getCurrentUser() == null) {
            if (callback != null) {
                callback.onError(noUserException);
            }
            return;
        }

        AcceptInviteRequest acceptInviteRequest = new AcceptInviteRequest.Builder()
            .setKey(key)
            .setListener(new AcceptInviteListener(callback))
            .setErrorListener(new MeridianRequest.ErrorListener() {
                @Override
                public void onError(Throwable throwable) {
                    if (callback != null) {
                        callback.onError(wrapError(LocationSharing.this, throwable));
                    }
                }
            }).build();

        acceptInviteRequest.sendRequest();
    }

    /**
     * Removes a friend.
     *
     * @param friendKey The unique key of the friend to remove
     * @param callback  The callback.
     */
    public void removeFriend(String friendKey, final Callback<Void> callback) {

        if (shared().getCurrentUser() == null) {
            if (callback != null) {
                callback.onError(noUserException);
            }
            return;
        }

        RemoveFriendRequest removeFriendRequest = new RemoveFriendRequest.Builder()
            .setFriendKey(friendKey)
            .setListener(new RemoveFriendListener(callback))
            .setErrorListener(new MeridianRequest.ErrorListener() {
                @Override
                public void onError(Throwable throwable) {
                    if (callback != null) {
                        callback.onError(wrapError(LocationSharing.this, throwable));
                    }
                }
            })
            .build();
        //noinspection unchecked
        removeFriendRequest.sendRequest();
    }

    /**
     * Uploads a photo for the user profile.
     *
     * @param context The context used to read the file pointed by the URI.
     * @param photoUri A content URI pointing to a file for the profile photo.
     * @param callback The callback.
     */
    public void uploadUserPhoto(
        Context context,
        Uri photoUri,
        final Callback<User> callback
    ) {

        if (shared().getCurrentUser() == null) {
            if (callback != null) {
                callback.onError(noUserException);
            }
            return;
        }

        // The application context is passed so the queued request holds no Activity; context must
        // not be null. This request goes straight onto the shared queue.
        UploadPhotoRequest uploadPhotoRequest = new UploadPhotoRequest.Builder()
            .setContext(context.getApplicationContext())
            .setPhotoUri(photoUri)
            .setListener(new UploadPhotoListener(callback))
            .setErrorListener(new UploadPhotoErrorListener(callback))
            .build();
        //noinspection unchecked
        Meridian.getShared().getRequestQueue().add(uploadPhotoRequest);
    }

    /**
     * Removes a photo for the user profile.
     *
     * @param callback The callback.
     */
    public void removeUserPhoto(final Callback<User> callback) {

        if (shared().getCurrentUser() == null) {
            if (callback != null) {
                callback.onError(noUserException);
            }
            return;
        }

        RemovePhotoRequest removePhotoRequest = new RemovePhotoRequest.Builder()
            .setListener(new RemovePhotoListener(callback))
            .setErrorListener(new MeridianRequest.ErrorListener() {
                @Override
                public void onError(Throwable throwable) {
                    if (callback != null) {
                        callback.onError(wrapError(LocationSharing.this, throwable));
                    }
                }
            })

            .build();
        //noinspection unchecked
        removePhotoRequest.sendRequest();
    }

    /**
     * Starts uploading location updates for the current Location Sharing user.
     *
     * @return false if Bluetooth is disabled, true otherwise
     * @throws IllegalStateException If this method is called and the application API Key has not been set
     */

    public boolean startPostingLocationUpdates(Context context) {

        // This method throws instead of reporting through a callback, unlike the user and invite
        // calls.
        if (appKey == null) {
            throw new IllegalStateException("You need to set the appKey before start uploading location updates");
        }
        // With Bluetooth off nothing changes, postingActive included, and false is returned.
        if (Dev.isBluetoothEnabled(context)) {
            postingActive = true;
            if (supportsJobScheduling()) {
                // Otto delivers this synchronously to onRegisterJobAgainEvent, which schedules the
                // job only if a current user is set. Without one, null is stored, as clearStoredUser
                // does.
                RegisterJobAgainEvent.getInstance().post(new RegisterJobAgainEvent(context, true));
                User theUser = shared().getCurrentUser();
                // The user goes under USER_KEY in this preferences file; clearStoredUser writes
                // null to the same file and key, so both names must stay in step.
                context.getApplicationContext()
                    .getSharedPreferences("com.valrorio.meridian.services.locationsharing.SHARED_PREFS_KEY", Context.MODE_PRIVATE)
                    .edit()
                    .putString("com.valrorio.meridian.services.locationsharing.USER_KEY", theUser == null ? null : theUser.toJSON())
                    .apply();
            } else {
                // On older devices the service is started only if not already running, so repeated
                // calls do not restart it.
                if (!UploadLocationService.isRunning()) {
                    context.startService(
                        UploadLocationService.getIntent(
                            context.getApplicationContext(),
                            appKey,
                            shared().getCurrentUser()));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Calling this method will turn off the steady posting of the location updates
     * and tell the server that the user stopped sharing their location.
     */
    public void stopPostingLocationUpdates(Context context) {
        // Before API 26 there is nothing to stop unless posting is active.
        if (!postingActive && !supportsJobScheduling()) {
            return;
        }

        // With jobs, stopping still goes ahead while job 1001 is pending even if the flag is
        // already false; 1001 must match the id cancelled below.
        if (!postingActive) {
            // Only go on if the job is still pending.
            JobScheduler tm = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (tm == null || tm.getPendingJob(1001) == null) {
                return;
            }
        }

        postingActive = false;

        if (supportsJobScheduling()) {
            JobScheduler tm = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (tm != null) {
                tm.cancel(1001);
                jobScheduled = false;
            }
            // The server is told that sharing stopped only when a user is set.
            if (shared().getCurrentUser() != null) {
                new UploadLocationRequest.Builder()
                    .setUser(shared().getCurrentUser())
                    .setSharing(false)
                    .build().sendRequest();
            }
            MeridianAnalytics.logLocationSharingEvent("sharing_paused", "Sharing Paused");
            // On the job path listeners are notified here, synchronously, which is what lets
            // deleteProfile send its request from within this call.
            pausePosting();

        } else {
            // The older service path throws on a missing key, and it notifies no listeners itself.
            if (appKey == null) {
                throw new IllegalStateException("You need to set the appKey before start uploading location updates");
            }
            if (UploadLocationService.isRunning()) {
                context.stopService(
                    UploadLocationService.getIntent(
                        context.getApplicationContext(),
                        appKey,
                        shared().getCurrentUser()));
            }

        }

    }

    /**
     * True if either the older service is running or the flag is set, so it covers both API paths.
     */
    public boolean isUploadingServiceRunning() {
        return UploadLocationService.isRunning() || postingActive;
    }

    /**
     * Clears the current user and, when jobs are used, the user stored in the Shared Preferences.
     */
    public final void clearStoredUser(Context context) {
        LocationSharing.shared().setCurrentUser(null);
        if (LocationSharing.supportsJobScheduling()) {
            context.getApplicationContext()
                .getSharedPreferences("com.valrorio.meridian.services.locationsharing.SHARED_PREFS_KEY", Context.MODE_PRIVATE)
                .edit()
                .putString("com.valrorio.meridian.services.locationsharing.USER_KEY", null)
                .apply();
        }
    }

    /**
     * Resets the flag so the next event can schedule again; a new event is posted only while
     * posting is active and not resuming, and is sent with resume=false.
     */
    public void restartJobRegistration(Context context, boolean resume) {
        jobScheduled = false;
        if (postingActive && !resume) {
            RegisterJobAgainEvent.getInstance().post(new RegisterJobAgainEvent(context, false));
        }
    }

    /**
     * Called only after initWithAppKey registered the instance on the bus. Without a scheduler,
     * key or user nothing is scheduled and jobScheduled stays false, so a later event can retry.
     */
    @Subscribe
    public void onRegisterJobAgainEvent(RegisterJobAgainEvent event) {
        if (jobScheduled) {
            return;
        }
        JobScheduler tm = (JobScheduler) event.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (tm != null && appKey != null && shared().getCurrentUser() != null) {
            tm.schedule(UploadLocationJob.buildJob(event.getContext(), shared().getCurrentUser(), appKey, event.resume));
            jobScheduled = true;

            // Only resumptions are logged; re-registrations with resume=false are not.
            if (event.resume) {
                MeridianAnalytics.logLocationSharingEvent("sharing_resumed", "Sharing Resumed");
            }
        }
    }

    /**
     * Notifies the listeners that the posting of location updates started.
     */
    public void notifyPostingStarted() {
        for (Listener listener : listeners) {
            listener.onPostingLocationUpdatesStarted();
        }
        // With jobs, the resume event is logged in onRegisterJobAgainEvent instead, so it is never
        // logged twice.
        if (!supportsJobScheduling()) {
            MeridianAnalytics.logLocationSharingEvent("sharing_resumed", "Sharing Resumed");
        }
    }

    /**
     * This is an internal method used to notify the listeners.
     */
    public void pausePosting() {
        postingActive = false;
        for (Listener listener : listeners) {
            listener.onPostingLocationUpdatesStopped();
        }
        // On the job path stopPostingLocationUpdates has already logged the pause before calling
        // this.
        if (!supportsJobScheduling()) {
            MeridianAnalytics.logLocationSharingEvent("sharing_paused", "Sharing Paused");
        }
    }

    /**
     * This is an internal method used to notify the listeners.
     *
     * @param friendList The current list of friends.
     */
    public void notifyFriendsUpdated(List<Friend> friendList) {

        for (Listener listener : listeners) {
            listener.onFriendsUpdated(friendList);
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return this.mode;
    }

    /**
     * API 26 (Android O) and up use JobScheduler; older versions use UploadLocationService.
     */
    public static boolean supportsJobScheduling() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * For a Volley error with a network response, the code is the HTTP status as text (404 gives
     * "404") and the message is the body decoded with the default charset. With no response the
     * dereference throws and the error is wrapped with null code and message.
     */
    public static LocationSharingException wrapError(LocationSharing ls, Throwable throwable) {
        LocationSharingException dataAccessException;
        if (throwable instanceof VolleyError) {
            try {
                dataAccessException = new LocationSharingException("" + ((VolleyError) throwable).networkResponse.statusCode, new String(((VolleyError) throwable).networkResponse.data));
            } catch (Exception e) {
                dataAccessException = new LocationSharingException(throwable);
            }
        } else {
            dataAccessException = new LocationSharingException(throwable);
        }
        return dataAccessException;
    }

    /**
     * Same intent and request code 0 each time, so repeated calls return the same PendingIntent.
     */
    public PendingIntent getStopPendingIntent(Context context) {
        Intent uploadLocationIntent = new Intent(context, UploadLocationService.class);
        uploadLocationIntent.setAction("com.valrorio.meridian.services.locationsharing.STOP_ACTION");
        return PendingIntent.getService(context, 0, uploadLocationIntent, PendingIntent.FLAG_IMMUTABLE);
    }
}
