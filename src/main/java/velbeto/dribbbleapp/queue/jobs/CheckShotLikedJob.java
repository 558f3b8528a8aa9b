package velbeto.dribbbleapp.queue.jobs;

import velbeto.dribbbleapp.ShotBucketApplication;
import velbeto.dribbbleapp.queue.JobsHelper;
import velbeto.dribbbleapp.queue.QueueTitle;
import velbeto.dribbbleapp.queue.Tags;
import velbeto.dribbbleapp.queue.events.CheckShotIsLikedEvent;
import velbeto.dribbbleapp.rest.contracts.LikeContract;
import velbeto.dribbbleapp.rest.service.DribbbleServiceHelper;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbblesdk.domain.Like;
import velbeto.dribbblesdk.service.retrofit.services.DribbbleShotsService;

import android.content.ContentValues;
import android.provider.BaseColumns;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Run by the queue to ask the server whether the current user likes one shot.
 */
public class CheckShotLikedJob extends Job {

    private long shotId;
    private int priority;

    /**
     * Requiring network holds the job until a connection exists. The tag lets
     * JobsHelper.cancelCheckLikeJob find it, and the SHOTS group runs it serially with the other
     * check and delay jobs. The priority is kept so a 429 can rebuild an identical job.
     */
    public CheckShotLikedJob(long shotId, int priority) {
        super(new Params(priority).requireNetwork()
                .addTags(Tags.SHOT_LIKE + String.valueOf(shotId))
                .groupBy(QueueTitle.SHOTS));

        this.shotId = shotId;
        this.priority = priority;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        DribbbleShotsService shotsService = UserService.getInstance().getAuthorizedDribbbleShotsService();
        Response<ResponseBody> response = shotsService.checkShotIsLiked1(shotId).execute();

        switch (response.code()) {
            case 200:
                // Lines are joined with the platform separator, since readLine strips line
                // endings; the JSON parser ignores that whitespace.
                InputStream inputStream = response.body().byteStream();

                final StringBuilder out = new StringBuilder();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String newLine = System.getProperty("line.separator");
                    String line;
                    while ((line = reader.readLine()) != null) {
                        out.append(line);
                        out.append(newLine);
                    }
                    System.out.println(out);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Parsed into a tree first and then mapped onto Like, whose creation date is kept
                // in the stored row.
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(out.toString());

                Like like = new Gson().fromJson(jsonElement, Like.class);
                updateLikedShots(like, shotId, true);
                notifyShotIsLiked(true);
                break;
            case 404:
                updateLikedShots(null, shotId, false);
                notifyShotIsLiked(false);
                break;
            case 429:
                DribbbleServiceHelper.getInstance().handleRetrofitLimitError(response);
                Log.i("TestQueueLogs", "CHECK_LIKE_JOB. ERROR 429, shotId = " + shotId);
                // A new instance is parked rather than this one, and only one can be held, so a
                // later 429 replaces it.
                JobsHelper.getInstance().setJobToRestore(new CheckShotLikedJob(shotId, priority));
                break;
        }
    }

    private void notifyShotIsLiked(boolean isLiked) {
        EventBus.getDefault().post(new CheckShotIsLikedEvent(shotId, isLiked));
        Log.i("TestQueueLogs", "CHECK_LIKE_SHOT_JOB. NOTIFY_UI, shotId = " + shotId + ", " + isLiked);
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Exceptions from the request, for example a network failure during execute, make the
        // queue run the job again.
        return true;
    }

    /**
     * Deletes every like row for the shot, with no user filter, and then inserts one row with _ID
     * set to the shot id. For example, shot 42 with a 404 becomes _id 42, shot_id 42, is_liked 0,
     * user_id of the current user, and no created_at. created_at is stored as epoch milliseconds
     * only when a Like was parsed.
     */
    private void updateLikedShots(Like response, long shotId, boolean isLiked) {
        ContentValues values = new ContentValues();
        if (response != null) {
            values.put(LikeContract.CREATED_AT, response.getCreatedAt().getTime());
        }
        values.put(BaseColumns._ID, shotId);
        values.put(LikeContract.SHOT_ID, shotId);
        values.put(LikeContract.IS_LIKED, isLiked ? 1 : 0);
        values.put(LikeContract.USER_ID, UserService.getInstance().getCurrentUserId());

        ShotBucketApplication.getAppContext().getContentResolver().delete(LikeContract.CONTENT_URI,
                LikeContract.SHOT_ID + " = " + shotId, null
        );
        ShotBucketApplication.getAppContext().getContentResolver().insert(LikeContract.CONTENT_URI,
                values
        );
        Log.i("TestQueueLogs", "CHECK_LIKE_JOB. insert shot like. shotId = " + shotId + ", " + isLiked);
    }
}
