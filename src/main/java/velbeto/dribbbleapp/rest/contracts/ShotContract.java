/*
 * Defines the "shots" table, holding a shot's text, timestamps, counters, image URLs and user id.
 * It has two content URIs under the ShotsProvider authority: one for the table itself and one
 * whose path is "shot_user".
 */
package velbeto.dribbbleapp.rest.contracts;

import android.net.Uri;

public class ShotContract extends BaseContract {

    public static final String TABLE_NAME = "shots";
    /**
     * Only a path segment for CONTENT_URI_JOIN_USER; create builds no table of this name.
     */
    public static final String TABLE_NAME_INNER_JOIN_USER = "shot_user";
    /**
     * A separate INTEGER column from the local _id key.
     */
    public static final String SHOT_ID = getColumnName(TABLE_NAME, "shot_id");
    public static final String TITLE = getColumnName(TABLE_NAME, "title");
    public static final String CREATED_AT = getColumnName(TABLE_NAME, "created_at");
    public static final String UPDATED_AT = getColumnName(TABLE_NAME, "updated_at");
    public static final String DESCRIPTION = getColumnName(TABLE_NAME, "description");
    public static final String LIKES_COUNT = getColumnName(TABLE_NAME, "likes_count");
    public static final String COMMENTS_COUNT = getColumnName(TABLE_NAME, "comments_count");
    public static final String VIEWS_COUNT = getColumnName(TABLE_NAME, "views_count");
    public static final String ATTACHMENTS_COUNT = getColumnName(TABLE_NAME, "attachments_count");
    public static final String IMAGE_HIDPI = getColumnName(TABLE_NAME, "image_hidpi");
    public static final String IMAGE_NORMAL = getColumnName(TABLE_NAME, "image_normal");
    public static final String IMAGE_TEASER = getColumnName(TABLE_NAME, "image_teaser");
    public static final String HTML_URL = getColumnName(TABLE_NAME, "html_url");
    public static final String USER_ID = getColumnName(TABLE_NAME, "user_id");
    public static final String ID_FULL = getFullColumnName(TABLE_NAME, ID);
    public static final String AUTHORITY =
            "velbeto.dribbbleapp.rest.provider.ShotsProvider";
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    public static final Uri CONTENT_URI_JOIN_USER =
            Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME_INNER_JOIN_USER);

    @Override
    public String create() {
        String shotId = SHOT_ID + " INTEGER, ";
        String title = TITLE + " TEXT, ";
        String createdAt = CREATED_AT + " INTEGER, ";
        String updatedAt = UPDATED_AT + " INTEGER, ";
        String description = DESCRIPTION + " TEXT, ";
        // The comment, view, like and attachment counts are declared TEXT, while the ids and
        // timestamps are INTEGER.
        String commentsCount = COMMENTS_COUNT + " TEXT, ";
        String viewsCount = VIEWS_COUNT + " TEXT, ";
        String likesCount = LIKES_COUNT + " TEXT, ";
        String attachmentsCount = ATTACHMENTS_COUNT + " TEXT, ";
        String userId = USER_ID + " INTEGER, ";
        String imageHidpi = IMAGE_HIDPI + " TEXT, ";
        String imageNormal = IMAGE_NORMAL + " TEXT, ";
        String imageTeaser = IMAGE_TEASER + " TEXT, ";
        String htmlUrl = HTML_URL + " TEXT";

        // Columns appear in this order: _id, shot_id, title, created_at, updated_at, description,
        // comments, views, likes, attachments, user_id, the three image URLs, then html_url. Every
        // fragment but htmlUrl ends in ", ", so a new column added at the end must move that
        // comma.
        return "CREATE TABLE " + TABLE_NAME + " (" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                shotId + title + createdAt + updatedAt + description + commentsCount +
                viewsCount + likesCount + attachmentsCount + userId +
                imageHidpi + imageNormal + imageTeaser + htmlUrl + ");";
    }
}
