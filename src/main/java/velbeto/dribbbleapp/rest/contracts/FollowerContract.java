/*
 * Defines the "followers" table: prefixed column names, a content URI under the FollowerProvider
 * authority, and the SQL that create returns.
 */
package velbeto.dribbbleapp.rest.contracts;

import android.net.Uri;

public class FollowerContract extends BaseContract {

    public static final String TABLE_NAME = "followers";
    public static final String CREATED_AT = getColumnName(TABLE_NAME, "created_at");
    public static final String USER_ID = getColumnName(TABLE_NAME, "user_id");
    /**
     * Gives "followers._id", naming the key unambiguously when several tables share the "_id"
     * column.
     */
    public static final String ID_FULL = getFullColumnName(TABLE_NAME, ID);
    public static final String AUTHORITY = "velbeto.dribbbleapp.rest.provider.FollowerProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    @Override
    public String create() {
        String createdAt = CREATED_AT + " INTEGER, ";
        String userId = USER_ID + " INTEGER";
        // Yields "CREATE TABLE followers (_id INTEGER, followers_created_at INTEGER,
        // followers_user_id INTEGER);", with no primary key.
        return "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER, "
                + createdAt + userId + ");";
    }
}
