/*
 * Defines the "users" table and its content URI under the UserProvider authority. Part of the
 * column constants carry the "users_" prefix and the rest are bare names. create combines the
 * prefixed profile columns with five of the bare ones.
 */
package velbeto.dribbbleapp.rest.contracts;

import android.net.Uri;

public class UserContract extends BaseContract {

    public static final String TABLE_NAME = "users";
    public static final String NAME = getColumnName(TABLE_NAME, "name");
    public static final String USERNAME = getColumnName(TABLE_NAME, "username");
    public static final String AVATAR_URL = getColumnName(TABLE_NAME, "avatar_url");
    public static final String FOLLOWERS_COUNT = getColumnName(TABLE_NAME, "followers_count");
    public static final String FOLLOWEES_COUNT = getColumnName(TABLE_NAME, "followees_count");
    public static final String LIKES_COUNT = getColumnName(TABLE_NAME, "likes_count");
    public static final String SHOTS_COUNT = getColumnName(TABLE_NAME, "shots_count");
    /**
     * Alias "id_user_as", outside the prefix scheme.
     */
    public static final String ID_AS = "id_user_as";
    public static final String ID_FULL = getFullColumnName(TABLE_NAME, ID);
    public static final String AUTHORITY = "velbeto.dribbbleapp.rest.provider.UserProvider";
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * Constants from here on are bare names without the "users_" prefix; only BIO, LOCATION,
     * TEAMS_URL, TEAMS_COUNT and PRO among them become columns in create.
     */
    public static final String TYPE = "type";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String BIO = "bio";
    public static final String LOCATION = "location";
    public static final String LIKES_URL = "likes_url";
    public static final String BUCKETS_URL = "buckets_url";
    public static final String TEAMS_URL = "teams_url";
    public static final String SHOTS_URL = "shots_url";
    public static final String CAN_UPLOAD_SHOT = "can_upload_shot";
    public static final String TEAMS_COUNT = "teams_count";
    public static final String PROJECTS_COUNT = "projects_count";
    public static final String REBOUNDS_RECEIVED_COUNT = "rebounds_received_count";
    public static final String LIKES_RECEIVED_COUNT = "likes_received_count";
    public static final String PRO = "pro";
    public static final String FOLLOWERS_URL = "followers_url";
    public static final String FOLLOWING_URL = "following_url";

    @Override
    public String create() {
        String name = NAME + " TEXT, ";
        String username = USERNAME + " TEXT, ";
        String followersCount = FOLLOWERS_COUNT + " TEXT, ";
        String followeesCount = FOLLOWEES_COUNT + " TEXT, ";
        String likesCount = LIKES_COUNT + " TEXT, ";
        String shotsCount = SHOTS_COUNT + " TEXT, ";
        String avatarUrl = AVATAR_URL + " INTEGER";

        // Gives, in order: _id, name, username, the four counts, bio, location, teams_url,
        // teams_count, pro, then the avatar URL. _id has no primary key here, so duplicate ids are
        // accepted.
        return "CREATE TABLE " + TABLE_NAME + " (" +
                ID + " INTEGER, " + name + username +
                followersCount + followeesCount + likesCount +
                shotsCount + BIO + " TEXT, " +
                LOCATION + " TEXT, " + TEAMS_URL + " TEXT, " +
                TEAMS_COUNT + " INTEGER, " +
                PRO + " INTEGER, " +
                avatarUrl + ");";
    }
}
