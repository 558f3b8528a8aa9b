/*
 * Checks how BaseActivity's receiver of the request-result broadcast treats the limit codes, using
 * the JobsHelper singleton's paused queue and a job set to be restored. The helper pauses the
 * queue and sets a job that only flips a flag. It then sends the broadcast with a code and a
 * delay, and moves the main looper's clock one millisecond short of that delay to show the job has
 * not run early. The last millisecond then lets it run. The activity and the latest alert dialog
 * carry over from one code to the next, so the codes are checked in order.
 */
package velbeto.dribbbleapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import host.Host;
import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.queue.JobsHelper;
import velbeto.dribbbleapp.rest.ServiceConstants;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of BaseActivity's receiver of the Dribbble limit broadcast.
 */
public class LimitReceiverTest extends AppTestCase {

    /**
     * Codes 3 and 4 restart the paused queue once their delay has passed, other codes not; code 4 shows the day-limit screen.
     */
    @Test
    public void limitCodesRestartQueueAfterDelay() throws Exception {
        // setup() drives the activity through create, start and resume, so it is live before any
        // broadcast is sent.
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // For this code the job never runs, so Host.pump returns false once its 1000 limit is used
        // up.
        assertFalse(restarted(activity, VelbetoBackendConstants.REQUEST_ERROR_UNAUTHORIZED, 1000));
        assertTrue(restarted(activity, VelbetoBackendConstants.REQUEST_ERROR_LIMIT_PER_MINUTE_ERROR, 90000));
        // This is checked before the day code is sent, because afterwards the latest dialog would
        // be the day-limit one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 7200000 ms is two hours of main looper time; the day-limit dialog it raises is read just
        // below.
        assertTrue(restarted(activity, VelbetoBackendConstants.REQUEST_ERROR_LIMIT_PER_DAY_ERROR, 7200000));
        assertEquals(activity.getString(R.string.day_limit_exceeded),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Pauses the queue with a job to restore, broadcasts the code and delay, and tells whether the job ran after the delay.
     */
    private static boolean restarted(Activity activity, int code, long delay) throws Exception {
        // A one-element array lets the anonymous job set a flag that this method can read
        // afterwards.
        boolean[] ran = new boolean[1];
        JobsHelper.getInstance().pauseQueue();
        // Each call sets a new job with its own flag, so a job left over from an earlier code
        // cannot answer for this one.
        JobsHelper.getInstance().setJobToRestore(new Job(new Params(0)) {
            @Override
            public void onAdded() {
            }

            @Override
            public void onRun() {
                ran[0] = true;
            }

            @Override
            protected void onCancel() {
            }

            @Override
            protected boolean shouldReRunOnThrowable(Throwable throwable) {
                // Returning false means a throw from onRun is not run again.
                return false;
            }
        });
        activity.sendBroadcast(new Intent(VelbetoBackendConstants.ACTION_REQUEST_RESULT)
                .putExtra(VelbetoBackendConstants.EXTRA_RESULT_CODE, code)
                .putExtra(ServiceConstants.DELAY_BEFORE_NEXT_REQUEST, delay));
        // For 90000 this moves the clock to 89999 ms. The pump gives other threads time to act,
        // and the flag must still be false, which proves the restart waits out the full delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 1));
        pumpFor(300);
        assertFalse(ran[0]);
        // The last millisecond reaches the delay; Host.pump then polls the flag until it is true
        // or the limit runs out, and returns what it saw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return Host.pump(() -> ran[0], 1000);
    }
}
