/*
 * Defines the "like" table linking a shot, a user and a liked flag, with a content URI under the
 * LikeProvider authority and the SQL that create returns.
 */
package velbeto.dribbbleapp.rest.contracts;

import android.net.Uri;

public class LikeContract extends BaseContract {

    /**
     * Flag values 0 and 1, matching the integer type of the IS_LIKED column.
     */
    public static final int SHOT_IS_NOT_LIKED = 0;
    public static final int SHOT_IS_LIKED = 1;
    public static final String TABLE_NAME = "like";
    public static final String CREATED_AT = getColumnName(TABLE_NAME, "created_at");
    public static final String SHOT_ID = getColumnName(TABLE_NAME, "shot_id");
    public static final String IS_LIKED = getColumnName(TABLE_NAME, "is_liked");
    public static final String USER_ID = getColumnName(TABLE_NAME, "user_id");
    public static final String ID_FULL = getFullColumnName(TABLE_NAME, ID);
    public static final String AUTHORITY = "velbeto.dribbbleapp.rest.provider.LikeProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    @Override
    public String create() {
        String createdAt = CREATED_AT + " INTEGER, ";
        String shotId = SHOT_ID + " INTEGER, ";
        String isLiked = IS_LIKED + " INTEGER, ";
        String userId = USER_ID + " INTEGER";
        // Builds five INTEGER columns in this order: _id, like_created_at, like_shot_id,
        // like_is_liked, like_user_id; each fragment but the last carries its own trailing comma,
        // so a new column must keep that pattern.
        return "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER, "
                + createdAt + shotId + isLiked + userId + ");";
    }
}
