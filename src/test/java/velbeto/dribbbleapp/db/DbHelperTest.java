/*
 * Checks that DbHelper.clearShots removes only the shots that the cleared category alone links to.
 * Rows are written straight into the shots and shot_category tables through ProviderDbHelper, and
 * then read back as space-separated strings.
 */
package velbeto.dribbbleapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import velbeto.dribbbleapp.AppTestCase;

import velbeto.dribbbleapp.enums.ShotCategory;

import static org.junit.Assert.assertEquals;

public class DbHelperTest extends AppTestCase {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** clearShots drops the category's links and its shots, but keeps a shot another category holds. */
    @Test
    public void clearShotsKeepsShotOfAnotherCategory() {
        SQLiteDatabase db = new ProviderDbHelper(mContext).getWritableDatabase();
        // Shot 11 is linked to categories 0 and 2, shot 12 to 0 only, and shot 13 to 2 only. The
        // asserts take FEATURED to be category 0.
        db.execSQL("INSERT INTO shots (shots_shot_id) VALUES (11), (12), (13)");
        db.execSQL("INSERT INTO shot_category (shot_category_category_id, shot_category_shot_id)"
                + " VALUES (0, 11), (0, 12), (2, 11), (2, 13)");
        // toBlocking().single() waits for the one value the call emits and fails if there is not
        // exactly one.
        assertEquals(true, DbHelper.clearShots(mContext, ShotCategory.FEATURED).toBlocking().single());
        // 12 is deleted because only category 0 held it; 11 survives through its link to category
        // 2.
        assertEquals("11 13 ", column("SELECT shots_shot_id FROM shots ORDER BY 1"));
        assertEquals("2 2 ", column("SELECT shot_category_category_id FROM shot_category"));
    }

    private String column(String query) {
        StringBuilder values = new StringBuilder();
        // The cursor is closed by try-with-resources. A space follows every value, including the
        // last, which is why the expected strings end in one.
        try (Cursor cursor = new ProviderDbHelper(mContext).getWritableDatabase().rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                values.append(cursor.getString(0)).append(' ');
            }
        }
        return values.toString();
    }
}
