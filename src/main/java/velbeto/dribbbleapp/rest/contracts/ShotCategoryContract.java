/*
 * Defines the "shot_category" table, which pairs shot ids with category ids plus a seen column,
 * and builds a query over it. Category ids are ShotCategory ordinals, and
 * getDeleteShotsFromCategoryQuery selects the rows of one category whose shots belong to no other
 * category.
 */
package velbeto.dribbbleapp.rest.contracts;

import velbeto.dribbbleapp.enums.ShotCategory;

import android.net.Uri;

public class ShotCategoryContract extends BaseContract {

    public static final String TABLE_NAME = "shot_category";
    public static final String CATEGORY_ID = getColumnName(TABLE_NAME, "category_id");
    public static final String SHOT_ID = getColumnName(TABLE_NAME, "shot_id");
    public static final String SEEN = getColumnName(TABLE_NAME, "seen");
    public static final String ID_FULL = getFullColumnName(TABLE_NAME, ID);
    /**
     * Plain aliases "id_shot_category" and "id_shot_category_shot", without the column prefix.
     */
    public static final String ID_AS = "id_" + TABLE_NAME;
    public static final String ID_SHOT_AS = "id_" + TABLE_NAME + "_shot";
    public static final String AUTHORITY =
            "velbeto.dribbbleapp.rest.provider.ShotCategoryProvider";
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    @Override
    public String create() {
        String categoryId = CATEGORY_ID + " INTEGER, ";
        String shotId = SHOT_ID + " INTEGER, ";
        String isSeen = SEEN + " INTEGER";
        // Here _id is an autoincrementing primary key, so SQLite assigns it on insert.
        return "CREATE TABLE " + TABLE_NAME + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + categoryId + shotId + isSeen + ");";
    }

    /**
     * Returns a SELECT of one category's rows whose shot id appears in no other category. For
     * ordinal 2 it reads "SELECT * FROM shot_category WHERE shot_category_category_id = 2 AND
     * shot_category_shot_id NOT IN (SELECT shot_category_shot_id FROM shot_category WHERE
     * shot_category_category_id != 2)". The category must not be null. Because the id is the enum
     * ordinal, reordering the ShotCategory constants changes which rows match.
     */
    public String getDeleteShotsFromCategoryQuery(ShotCategory category) {
        String whereToDelete = " WHERE " + CATEGORY_ID + " = " + category.ordinal();

        String extraClauseWhereShotsExist =  SHOT_ID + " NOT IN " ;
        String selectShotId = "(SELECT " + SHOT_ID;
        String fromShotCategoryWhereNotInCategory = " WHERE " + CATEGORY_ID + " != "
                + category.ordinal() + ")";

        return "SELECT * FROM " + TABLE_NAME + whereToDelete +
                " AND " + extraClauseWhereShotsExist + selectShotId + " FROM " + TABLE_NAME +
                fromShotCategoryWhereNotInCategory;
    }
}
