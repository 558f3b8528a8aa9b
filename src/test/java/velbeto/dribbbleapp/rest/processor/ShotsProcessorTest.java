/*
 * Checks ShotsProcessor against the SQLite database opened through ProviderDbHelper. The first
 * test writes rows straight into shot_category, like and shots, runs clearShotsSeen for different
 * users and categories, and reads the seen flags back in _id order. The second test loads one
 * user's likes from the server several times and then checks which users the like table holds for
 * one shot.
 */
package velbeto.dribbbleapp.rest.processor;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import velbeto.dribbbleapp.AppTestCase;

import velbeto.dribbbleapp.db.ProviderDbHelper;
import velbeto.dribbbleapp.enums.ShotCategory;

import static org.junit.Assert.assertEquals;

public class ShotsProcessorTest extends AppTestCase {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** clearShotsSeen leaves unseen only the user's liked (LIKED) or own (USER_SHOTS) shots, in that category only. */
    @Test
    public void clearShotsSeenKeepsOnlyTheUsersShotsUnseen() {
        // Rows are (category, shot, seen). Going by the expected strings, LIKED's rows are those
        // of category 7, USER_SHOTS's those of 8, and FEATURED's those of 0.
        db().execSQL("INSERT INTO shot_category (shot_category_category_id, shot_category_shot_id, shot_category_seen)"
                + " VALUES (7, 11, 1), (7, 12, 0), (8, 11, 0), (8, 13, 1), (0, 11, 0)");
        db().execSQL("INSERT INTO like (like_user_id, like_shot_id, like_is_liked) VALUES (5, 11, 1), (6, 12, 1)");
        db().execSQL("INSERT INTO shots (shots_shot_id, shots_user_id) VALUES (11, 5), (13, 6)");
        ShotsProcessor.clearShotsSeen(mContext, 5, ShotCategory.LIKED);
        ShotsProcessor.clearShotsSeen(mContext, 6, ShotCategory.USER_SHOTS);
        // Trace for user 5 and LIKED: shot 11 carries user 5's like, so 7:11 goes from 1 to 0, and
        // shot 12 is liked only by user 6, so 7:12 goes from 0 to 1. For user 6 and USER_SHOTS:
        // shot 13 is user 6's, so 8:13 goes to 0, while 8:11, owned by user 5, goes to 1. Row 0:11
        // is left alone by both calls.
        assertEquals("7:11=0 7:12=1 8:11=1 8:13=0 0:11=0 ", seen());
        ShotsProcessor.clearShotsSeen(mContext, 5, ShotCategory.FEATURED);
        // FEATURED keeps nothing unseen, so its one row 0:11 becomes seen even though user 5 both
        // owns and likes shot 11.
        assertEquals("7:11=0 7:12=1 8:11=1 8:13=0 0:11=1 ", seen());
    }

    /** Likes load as rows of their user, beside another user's like of the same shot; a like whose shot is gone is passed over. */
    @Test
    public void userLikesStoredPerUser() throws Exception {
        mServer.deleteShot(107);
        // User 3 is loaded a second time after user 1, so a repeated load must neither duplicate
        // user 3's row nor drop user 1's.
        for (long user : new long[]{3, 1, 3}) {
            new ShotsProcessor(mContext).getUserLikesList(user, 1, ShotCategory.LIKED, (outcome, likes) -> { });
            awaitRequests();
        }
        // Exactly one row per user for shot 102, sorted, gives 1,3.
        assertEquals("1,3", DatabaseUtils.stringForQuery(db(),
                "SELECT group_concat(like_user_id) FROM (SELECT like_user_id FROM like WHERE like_shot_id = 102 ORDER BY 1)", null));
    }

    /**
     * Renders each row as category:shot=seen, taking columns 1, 2 and 3 as category id, shot id
     * and seen flag.
     */
    private String seen() {
        StringBuilder seen = new StringBuilder();
        try (Cursor cursor = db().rawQuery("SELECT * FROM shot_category ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                seen.append(cursor.getInt(1)).append(':').append(cursor.getInt(2)).append('=').append(cursor.getInt(3)).append(' ');
            }
        }
        return seen.toString();
    }

    /**
     * A new helper is opened on each call. The test relies on it reaching the same database that
     * the processor writes to.
     */
    private SQLiteDatabase db() {
        return new ProviderDbHelper(mContext).getWritableDatabase();
    }
}
