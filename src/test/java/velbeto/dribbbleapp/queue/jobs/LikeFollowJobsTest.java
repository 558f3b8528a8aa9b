package velbeto.dribbbleapp.queue.jobs;

import android.content.ContentUris;

import org.junit.Before;
import org.junit.Test;

import velbeto.dribbbleapp.jobs.CardTestCase;
import velbeto.dribbbleapp.queue.JobsHelper;
import velbeto.dribbbleapp.rest.ResponseCodes;
import velbeto.dribbbleapp.rest.contracts.FollowContract;
import velbeto.dribbbleapp.rest.contracts.LikeContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the like and follow jobs: what Dribbble answers is what they store.
 */
public class LikeFollowJobsTest extends CardTestCase {

    @Before
    public void signInFirst() throws Exception {
        signInAtDribbble();
    }

    /**
     * Checks store liked for 200, followed for 204, and not for 404.
     */
    @Test
    public void checksStoreLikedFollowedOrNot() throws Throwable {
        new CheckShotLikedJob(102, 0).onRun();
        new CheckShotLikedJob(104, 0).onRun();
        new CheckUserIsFollowedJob(2, 0).onRun();
        new CheckUserIsFollowedJob(3, 0).onRun();
        assertEquals(1, liked(102));
        assertEquals(0, liked(104));
        assertEquals(1, followed(2));
        assertEquals(0, followed(3));
    }

    /**
     * On a 429 a check stores nothing and leaves a copy that the queue's restart runs.
     */
    @Test
    public void checksOnLimitStoreNothingAndRunAgainOnRestart() throws Throwable {
        mServer.setBudget(0, 100000);
        new CheckShotLikedJob(102, 0).onRun();
        assertEquals(-1, liked(102));
        assertTrue(JobsHelper.getInstance().getJobToRestore() instanceof CheckShotLikedJob);
        new CheckUserIsFollowedJob(2, 0).onRun();
        assertEquals(-1, followed(2));
        mServer.setBudget(600, 100000);
        JobsHelper.getInstance().restartQueue();
        pump(() -> followed(2) == 1);
    }

    /**
     * A like (201) and a follow (204) are stored and held at Dribbble; refused (429) nothing is stored.
     */
    @Test
    public void likeAndFollowStoreOnlyWhatDribbbleTook() throws Throwable {
        new LikeShotJob(104).onRun();
        new FollowUserJob(3).onRun();
        assertEquals(1, liked(104));
        assertEquals(ResponseCodes.RESULT_OK, dribbble("shots/104/like"));
        assertEquals(1, followed(3));
        assertEquals(ResponseCodes.NO_CONTENT, dribbble("user/following/3"));
        mServer.setBudget(0, 100000);
        new LikeShotJob(105).onRun();
        new FollowUserJob(1001).onRun();
        assertEquals(-1, liked(105));
        assertEquals(-1, followed(1001));
    }

    private static int liked(long shotId) {
        return stored(ContentUris.withAppendedId(LikeContract.CONTENT_URI, shotId), LikeContract.IS_LIKED);
    }

    private static int followed(long userId) {
        return stored(ContentUris.withAppendedId(FollowContract.CONTENT_URI, userId), FollowContract.IS_FOLLOWING);
    }
}
