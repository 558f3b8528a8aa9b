/*
 * Drives FollowingProcessor's follow, unfollow and follow-check calls, first before
 * signInAtDribbble and then after it. After each call it compares the outcome handed to the
 * callback with the follow flag stored for that user. Where the server's answer matters, it also
 * asks the server through dribbble(). The helpers turn each asynchronous call into a plain return
 * value by pumping until the callback fires.
 */
package velbeto.dribbbleapp.rest.processor;

import android.content.ContentUris;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import velbeto.dribbbleapp.jobs.CardTestCase;
import velbeto.dribbbleapp.rest.RequestOutcome;
import velbeto.dribbbleapp.rest.ResponseCodes;
import velbeto.dribbbleapp.rest.contracts.FollowContract;
import velbeto.dribbblesdk.domain.User;

import static org.junit.Assert.assertEquals;

/**
 * Rules of FollowingProcessor: the follow state it stores and reports.
 */
public class FollowingProcessorTest extends CardTestCase {

    /**
     * A check stores followed (204, SUCCESS) or not (404, FAILURE); follow and unfollow change Dribbble and the store;
     * refused (401), they and the check report FAILURE and store nothing.
     */
    @Test
    public void followStateFromDribbble() throws Exception {
        FollowingProcessor processor = new FollowingProcessor(RuntimeEnvironment.getApplication());
        // Before sign-in each of the three calls fails. awaitRequests then lets any queued work
        // finish, so the -1 checks below show that nothing was written, not even late.
        assertEquals(RequestOutcome.FAILURE, outcome(callback -> processor.followUser(3, callback)));
        assertEquals(RequestOutcome.FAILURE, outcome(callback -> processor.unfollowUser(2, callback)));
        assertEquals(RequestOutcome.FAILURE, outcome(callback -> processor.checkUserIsFollowed(4, callback)));
        awaitRequests();
        // -1 is what followed gives here when nothing is stored for the user, as against 0 for not
        // followed and 1 for followed.
        assertEquals(-1, followed(3));
        assertEquals(-1, followed(2));
        assertEquals(-1, followed(4));
        signInAtDribbble();
        assertEquals(RequestOutcome.SUCCESS, outcome(callback -> processor.checkUserIsFollowed(2, callback)));
        assertEquals(1, followed(2));
        assertEquals(RequestOutcome.FAILURE, outcome(callback -> processor.checkUserIsFollowed(3, callback)));
        // The 0 for a check that fails may be stored after the callback has already fired, so the
        // test waits for it instead of asserting at once.
        pump(() -> followed(3) == 0);
        assertEquals(RequestOutcome.SUCCESS, outcome(callback -> processor.followUser(3, callback)));
        assertEquals(1, followed(3));
        // The server is asked as well. 204 after the follow and 404 after the unfollow show that
        // the change reached it, not only the local store.
        assertEquals(ResponseCodes.NO_CONTENT, dribbble("user/following/3"));
        assertEquals(RequestOutcome.SUCCESS, outcome(callback -> processor.unfollowUser(3, callback)));
        assertEquals(0, followed(3));
        assertEquals(ResponseCodes.NOT_FOUND, dribbble("user/following/3"));
    }

    /**
     * Runs one request with a callback that records the outcome from either send overload, then
     * pumps until one is set. The one-element array is there because an anonymous class may only
     * capture effectively final locals.
     */
    private static RequestOutcome outcome(Consumer<UserProcessorCallback> request) throws Exception {
        RequestOutcome[] outcome = new RequestOutcome[1];
        request.accept(new UserProcessorCallback() {
            @Override
            public void send(RequestOutcome requestOutcome) {
                outcome[0] = requestOutcome;
            }

            @Override
            public void send(RequestOutcome requestOutcome, User user) {
                outcome[0] = requestOutcome;
            }
        });
        pump(() -> outcome[0] != null);
        return outcome[0];
    }

    /**
     * Reads IS_FOLLOWING from the follow row at FollowContract.CONTENT_URI with the user id
     * appended; for user 3 the URI ends in /3.
     */
    private static int followed(long userId) {
        return stored(ContentUris.withAppendedId(FollowContract.CONTENT_URI, userId), FollowContract.IS_FOLLOWING);
    }
}
