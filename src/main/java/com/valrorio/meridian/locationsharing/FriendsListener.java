/*
 * Passes each friends list returned by a request to the shared LocationSharing instance through
 * notifyFriendsUpdated.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.requests.MeridianRequest;

import java.util.List;

public class FriendsListener implements MeridianRequest.Listener<List<Friend>> {
    @Override
    public void onResponse(List<Friend> response) {
        LocationSharing.shared().notifyFriendsUpdated(response);
    }
}
