/*
 * Defines the "followees" table: prefixed column names, a content URI under the FolloweeProvider
 * authority, and the SQL that create returns.
 */
package velbeto.dribbbleapp.rest.contracts;

import android.net.Uri;

public class FolloweeContract extends BaseContract {

    public static final String TABLE_NAME = "followees";
    public static final String CREATED_AT = getColumnName(TABLE_NAME, "created_at");
    public static final String USER_ID = getColumnName(TABLE_NAME, "user_id");
    public static final String ID_FULL = getFullColumnName(TABLE_NAME, ID);
    public static final String AUTHORITY = "velbeto.dribbbleapp.rest.provider.FolloweeProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    @Override
    public String create() {
        String createdAt = CREATED_AT + " INTEGER, ";
        String userId = USER_ID + " INTEGER";
        // Yields "CREATE TABLE followees (_id INTEGER, followees_created_at INTEGER,
        // followees_user_id INTEGER);", with no primary key declared.
        return "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER, " +  createdAt + userId + ");";
    }
}
