/*
 * Defines the "follow" table: its prefixed column names, its content URI under the FollowProvider
 * authority, and the CREATE TABLE statement that create builds from those names.
 */
package velbeto.dribbbleapp.rest.contracts;

import android.net.Uri;

public class FollowContract extends BaseContract {

    public static final int USER_IS_NOT_FOLLOWING = 0;
    public static final String TABLE_NAME = "follow";
    public static final String IS_FOLLOWING = getColumnName(TABLE_NAME, "is_following");
    public static final String USER_ID = getColumnName(TABLE_NAME, "user_id");
    public static final String ID_FULL = getFullColumnName(TABLE_NAME, ID);
    public static final String AUTHORITY = "velbeto.dribbbleapp.rest.provider.FollowProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    @Override
    public String create() {
        String followingUserId = USER_ID + " INTEGER, ";
        String followingUserIdIsFollowing= IS_FOLLOWING + " INTEGER";
        // Produces three INTEGER columns, _id, follow_user_id and follow_is_following, with no
        // primary key, so rows with the same _id are accepted.
        return "CREATE TABLE " + TABLE_NAME + " (" +
                ID + " INTEGER, " + followingUserId + followingUserIdIsFollowing + ");";
    }
}
