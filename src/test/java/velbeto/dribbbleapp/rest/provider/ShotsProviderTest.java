/*
 * Tests the shots content provider through the application's ContentResolver after seeding its
 * tables with raw SQL through ProviderDbHelper. The user join is queried for category 0 and each
 * row is flattened to text. An update by shot id is checked against a table in which the updated
 * shot's id is also another row's _id.
 */
package velbeto.dribbbleapp.rest.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import velbeto.dribbbleapp.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import velbeto.dribbbleapp.db.ProviderDbHelper;
import velbeto.dribbbleapp.rest.contracts.ShotContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class ShotsProviderTest extends AppTestCase {
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** The join gives the category's unseen shots only, with like and follow flags (0 without a row). */
    @Test
    public void joinGivesCategoryUnseenShotsWithFlags() {
        // Shot 11 is liked and its author Ada is followed. Shot 12 has neither a like nor a follow
        // row. Shot 13 is in category 0 but already seen, and 14 is in category 2. So only 11 and
        // 12 should come back for category 0.
        sql("INSERT INTO users (_id, users_name) VALUES (1, 'Ada'), (2, 'Boris')",
                "INSERT INTO shots (shots_shot_id, shots_user_id) VALUES (11, 1), (12, 2), (13, 1), (14, 2)",
                "INSERT INTO shot_category (shot_category_shot_id, shot_category_category_id, shot_category_seen)"
                        + " VALUES (11, 0, 0), (12, 0, 0), (13, 0, 1), (14, 2, 0)",
                "INSERT INTO like (like_shot_id, like_is_liked) VALUES (11, 1)",
                "INSERT INTO follow (follow_user_id, follow_is_following) VALUES (1, 1)");
        List<String> rows = new ArrayList<>();
        // The category id goes in as the only selection argument, with a null selection string, so
        // the filter that uses it comes from the provider.
        try (Cursor cursor = mResolver.query(ShotContract.CONTENT_URI_JOIN_USER, null, null, new String[]{"0"}, null)) {
            while (cursor.moveToNext()) {
                // The like and follow flags are joined without a space, so "11" means liked and
                // followed and "00" means neither.
                rows.add(cursor.getLong(cursor.getColumnIndex("shots_shot_id")) + " "
                        + cursor.getString(cursor.getColumnIndex("users_name")) + " "
                        + cursor.getInt(cursor.getColumnIndex("like_is_liked"))
                        + cursor.getInt(cursor.getColumnIndex("follow_is_following")));
            }
        }
        assertEquals(List.of("11 Ada 11", "12 Boris 00"), rows);
        // Without the category argument the join query is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> mResolver.query(ShotContract.CONTENT_URI_JOIN_USER, null, null, null, null));
    }

    /** Updating shots/{id} changes the row of that shot id, not the row whose _id it is. */
    @Test
    public void updateByShotIdReplacesThatShotOnly() {
        // Shot 2 is inserted first, so it takes the lower _id while shot 1 takes the next one. An
        // update matched on _id 1 would therefore change shot 2.
        sql("INSERT INTO shots (shots_shot_id, shots_likes_count) VALUES (2, '3'), (1, '4')");
        ContentValues values = new ContentValues();
        values.put(ShotContract.LIKES_COUNT, "9");
        // One row is reported changed, and the read-back shows which: shot 1's count becomes "9"
        // while shot 2 keeps "3".
        assertEquals(1, mResolver.update(ContentUris.withAppendedId(ShotContract.CONTENT_URI, 1), values, null, null));
        assertEquals("9", likes(1));
        assertEquals("3", likes(2));
    }

    /**
     * Reads shots/{id} and returns the likes-count text of its first row.
     */
    private String likes(long shotId) {
        try (Cursor cursor = mResolver.query(ContentUris.withAppendedId(ShotContract.CONTENT_URI, shotId), null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(ShotContract.LIKES_COUNT));
        }
    }

    /**
     * Runs the statements in the order given, each on a writable database from a new helper.
     */
    private static void sql(String... statements) {
        for (String statement : statements) {
            new ProviderDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(statement);
        }
    }
}
