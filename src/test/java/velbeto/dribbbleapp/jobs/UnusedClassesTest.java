/*
 * Exercises classes that no screen uses, through their public API. A two-column RecyclerView with
 * ProfileShotsAdapter gets a two-row MatrixCursor, and the bound cells' texts are read back. Two
 * SimpleBackgroundTask instances run on the thread pool while one owning activity is destroyed,
 * and a shared log records where onRun ran and which onSuccess fired. Four job types are queued on
 * JobsHelper's private JobManager, each carrying a DribbbleService intent for the authenticated
 * user, and the test waits until the user table holds four rows.
 */
package velbeto.dribbbleapp.jobs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.path.android.jobqueue.JobManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.profile.ProfileShotsAdapter;
import velbeto.dribbbleapp.queue.JobsHelper;
import velbeto.dribbbleapp.queue.jobs.FetchFeaturedShots;
import velbeto.dribbbleapp.queue.jobs.FetchShotsJob;
import velbeto.dribbbleapp.queue.jobs.GetUserJob;
import velbeto.dribbbleapp.queue.jobs.GetUserShotsJob;
import velbeto.dribbbleapp.queue.tasks.SimpleBackgroundTask;
import velbeto.dribbbleapp.rest.contracts.ShotContract;
import velbeto.dribbbleapp.rest.contracts.UserContract;
import velbeto.dribbbleapp.rest.service.DribbbleService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Classes no screen uses yet, each working when used.
 */
public class UnusedClassesTest extends AppTestCase {

    /** ProfileShotsAdapter shows each shot row's counts and image in a grid cell. */
    @Test
    public void profileShotsAdapterBindsGridCells() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only _id and the columns the adapter reads are given; each row is id, image URL, likes,
        // comments and views.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", ShotContract.IMAGE_NORMAL,
                ShotContract.LIKES_COUNT, ShotContract.COMMENTS_COUNT, ShotContract.VIEWS_COUNT});
        cursor.addRow(new Object[]{1, mServer.url() + "/images/shot101.png", 3, 4, 840});
        cursor.addRow(new Object[]{2, mServer.url() + "/images/shot106.png", 5, 6, 1200});
        RecyclerView grid = new RecyclerView(activity);
        // Two spans put both rows side by side, so child 1 is the second row: 5, 6 and 1200.
        grid.setLayoutManager(new GridLayoutManager(activity, 2));
        grid.setAdapter(new ProfileShotsAdapter(activity, cursor, Glide.with(activity)));
        activity.setContentView(grid);
        pump(() -> grid.getChildCount() == 2);
        View cell = grid.getChildAt(1);
        assertEquals("5", text(cell, R.id.cell_shot_profile_likes_count));
        assertEquals("6", text(cell, R.id.cell_shot_profile_comments_count));
        assertEquals("1200", text(cell, R.id.cell_shot_profile_views_count));
        assertEquals("3", text(grid.getChildAt(0), R.id.cell_shot_profile_likes_count));
        assertNotNull(((ImageView) cell.findViewById(R.id.cell_shot_profile_image)).getDrawable());
    }

    /** SimpleBackgroundTask works off the main thread and reports only while its activity lives. */
    @Test
    public void backgroundTaskReportsOnlyWhileActivityLives() throws Exception {
        ActivityController<Activity> live = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
        // Synchronized because onRun appends from a pool thread while onSuccess appends on the
        // main thread.
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        AsyncTask<?, ?, ?> first = task(live.get(), "live", log).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        AsyncTask<?, ?, ?> second = task(gone.get(), "gone", log).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The second activity is finished and destroyed right after its task starts, so that task
        // ends with its activity gone.
        gone.get().finish();
        gone.pause().stop().destroy();
        pump(() -> first.getStatus() == AsyncTask.Status.FINISHED && second.getStatus() == AsyncTask.Status.FINISHED);
        // Sorted because the two tasks finish in no fixed order. Both onRun entries must say off
        // main, and only the live task may report.
        List<String> sorted = new ArrayList<>(log);
        Collections.sort(sorted);
        assertEquals(List.of("gone ran off main", "live ran off main", "live reported"), sorted);
    }

    /** BaseJob subclasses start their service intent from the app's job queue. */
    @Test
    public void jobsStartTheirServiceFromQueue() throws Exception {
        // jobManager is private, so it is read by reflection to add jobs to the queue directly.
        Field field = JobsHelper.class.getDeclaredField("jobManager");
        field.setAccessible(true);
        JobManager queue = (JobManager) field.get(JobsHelper.getInstance());
        // Each job gets a different user_id, and the wait for four rows expects each of the four
        // to store its own user.
        queue.addJobInBackground(new FetchFeaturedShots(userRequest(1)));
        queue.addJobInBackground(new FetchShotsJob(userRequest(2)));
        queue.addJobInBackground(new GetUserJob(userRequest(3)));
        queue.addJobInBackground(new GetUserShotsJob(userRequest(4)));
        pump(() -> {
            try (Cursor users = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(UserContract.CONTENT_URI, null, null, null, null)) {
                return users.getCount() == 4;
            }
        });
    }

    /**
     * onRun logs whether it ran on the main looper, and onSuccess logs a report and ignores its
     * Integer result.
     */
    private static SimpleBackgroundTask task(Activity activity, String name, List<String> log) {
        return new SimpleBackgroundTask(activity) {
            @Override
            protected void onRun() {
                log.add(name + (Looper.myLooper() == Looper.getMainLooper() ? " ran on main" : " ran off main"));
            }

            @Override
            protected void onSuccess(Integer result) {
                log.add(name + " reported");
            }
        };
    }

    /**
     * Every request asks for the authenticated-user resource; only the literal user_id extra
     * differs between jobs.
     */
    private static Intent userRequest(long userId) {
        return new Intent(RuntimeEnvironment.getApplication(), DribbbleService.class)
                .putExtra(DribbbleService.RESOURCE_TYPE_EXTRA, DribbbleService.RESOURCE_TYPE_AUTHENTICATED_USER)
                .putExtra("user_id", userId);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }
}
