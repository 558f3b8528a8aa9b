/*
 * Runs each VelbetoBackendServiceHelper call against the test server and follows the coin count
 * through them in order. call() hands a helper call a ResultReceiver, waits until a result code
 * arrives, requires REQUEST_SUCCESS and returns the bundle. The user's coins live in the
 * UserService singleton and change with each answer, so the steps depend on one another. For
 * example, getCheckSum's state feeds sendAuthToken, and the coin totals build up from 10 to 18.
 * The final client event is found by its position in the server's list of events.
 */
package velbeto.dribbbleapp.jobs;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.enums.ShotCategory;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendConstants;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendServiceHelper;
import velbeto.dribbblesdk.domain.Shot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Every backend call through VelbetoBackendServiceHelper answers its caller.
 */
public class BackendCallsTest extends AppTestCase {

    /** Each call reaches the backend; its result, coins and promotion come back and are stored. */
    @Test
    public void eachCallAnswersAndStores() throws Exception {
        signIn(launchShots(null));
        UserService users = UserService.getInstance();
        // Coins start at 0, so every later total comes from the backend's answers.
        users.setCoins(0);
        String state = call(VelbetoBackendServiceHelper::getCheckSum).getString("state");
        assertNotNull(state);
        call(r -> VelbetoBackendServiceHelper.sendAuthToken("1", users.getAuthToken(), state, r));
        assertEquals(10, users.getCoins());
        assertEquals(11, call(r -> VelbetoBackendServiceHelper.notifyServerShotIsLiked(102, r)).getInt("coins"));
        call(r -> VelbetoBackendServiceHelper.notifyUserIsFollowed(4, r));
        assertEquals(13, users.getCoins());
        // followUs and getAccountBalance together bring the stored coins from 13 to 18.
        call(r -> VelbetoBackendServiceHelper.followUs(1, r));
        call(VelbetoBackendServiceHelper::getAccountBalance);
        assertEquals(18, users.getCoins());
        Shot own = new Shot();
        own.setId(101);
        ArrayList<Shot> shots = new ArrayList<>(List.of(own));
        call(r -> VelbetoBackendServiceHelper.syncShots(shots, r));
        // Promotion needs the synced list that holds shot 101 first; starting it lowers the stored
        // coins from 18 to 13.
        call(VelbetoBackendServiceHelper::startPromotion);
        assertTrue(users.isPromoting());
        assertEquals(13, users.getCoins());
        assertEquals(7, call(r -> VelbetoBackendServiceHelper.fetchFeaturedShots(1, ShotCategory.FEATURED, r))
                .getInt("featured_shots_count"));
        call(VelbetoBackendServiceHelper::stopPromotion);
        assertFalse(users.isPromoting());
        // Coins are cleared again, so the 13 after setProfile must come from the server's answer.
        users.setCoins(0);
        call(VelbetoBackendServiceHelper::setProfile);
        assertEquals(13, users.getCoins());
        assertEquals(13, call(VelbetoBackendServiceHelper::getProfile).getInt("coins"));
        // The count taken before the call is the index of the event it adds, so the event is read
        // by position and not by a search.
        int events = mServer.getClientEvents().size();
        call(r -> VelbetoBackendServiceHelper.clientEvent("like", "gallery", "on", "Featured", "102", null, r));
        assertEquals("like", mServer.getClientEvents().get(events).get("e_type").getAsString());
    }

    /** Runs one helper call and returns the bundle that came back with REQUEST_SUCCESS. */
    private static Bundle call(Consumer<ResultReceiver> helperCall) throws Exception {
        // Slot 0 holds the result code and slot 1 holds the bundle; an array lets the anonymous
        // receiver write both.
        final Object[] result = new Object[2];
        // A ResultReceiver with a null Handler runs onReceiveResult on whichever thread sends the
        // result.
        helperCall.accept(new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // The bundle is stored before the code, because the wait below ends as soon as the
                // code is set.
                result[1] = resultData;
                result[0] = resultCode;
            }
        });
        pump(() -> result[0] != null);
        assertEquals(VelbetoBackendConstants.REQUEST_SUCCESS, result[0]);
        return (Bundle) result[1];
    }
}
