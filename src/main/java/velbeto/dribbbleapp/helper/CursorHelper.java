package velbeto.dribbbleapp.helper;

import velbeto.dribbbleapp.ShotBucketApplication;
import velbeto.dribbbleapp.rest.contracts.ShotContract;
import velbeto.dribbbleapp.rest.contracts.UserContract;
import velbeto.dribbblesdk.domain.Shot;
import velbeto.dribbblesdk.domain.User;

import android.content.ContentUris;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

/**
 * Builds shots from stored rows, the inverse of the values ShotsProcessor stores.
 */
public class CursorHelper {

    /**
     * Reads the row the cursor is on. The shot id is read from idColumn; columns the cursor lacks
     * (the author's name outside the joined query, the dates inside it) stay unset.
     */
    public static Shot getShot(Cursor cursor, String idColumn) {
        Shot shot = new Shot();
        shot.setId(cursor.getLong(cursor.getColumnIndexOrThrow(idColumn)));
        shot.setTitle(getString(cursor, ShotContract.TITLE));
        shot.setDescription(getString(cursor, ShotContract.DESCRIPTION));
        // The counts are stored as TEXT; getInt parses them.
        shot.setLikesCount(getInt(cursor, ShotContract.LIKES_COUNT));
        shot.setCommentsCount(getInt(cursor, ShotContract.COMMENTS_COUNT));
        shot.setViewsCount(getInt(cursor, ShotContract.VIEWS_COUNT));
        shot.setAttachmentsCount(getInt(cursor, ShotContract.ATTACHMENTS_COUNT));
        shot.setHtmlUrl(getString(cursor, ShotContract.HTML_URL));
        shot.setCreatedAt(getDate(cursor, ShotContract.CREATED_AT));
        shot.setUpdatedAt(getDate(cursor, ShotContract.UPDATED_AT));

        Shot.Images images = new Shot.Images();
        images.setHidpi(getString(cursor, ShotContract.IMAGE_HIDPI));
        images.setNormal(getString(cursor, ShotContract.IMAGE_NORMAL));
        images.setTeaser(getString(cursor, ShotContract.IMAGE_TEASER));
        shot.setImages(images);

        User user = new User();
        user.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ShotContract.USER_ID)));
        user.setName(getString(cursor, UserContract.NAME));
        user.setUserName(getString(cursor, UserContract.USERNAME));
        user.setAvatarUrl(getString(cursor, UserContract.AVATAR_URL));
        shot.setUser(user);
        return shot;
    }

    /**
     * The stored shot with this Dribbble id, or null when none is stored.
     */
    public static Shot getShotFromDb(long shotId) {
        Cursor cursor = ShotBucketApplication.getAppContext().getContentResolver().query(
                ContentUris.withAppendedId(ShotContract.CONTENT_URI, shotId), null, null, null, null);
        Shot shot = null;
        if (cursor.moveToFirst()) {
            shot = getShot(cursor, ShotContract.SHOT_ID);
        }
        cursor.close();
        return shot;
    }

    /**
     * Every stored shot of the user.
     */
    public static ArrayList<Shot> getShotsFromDb(long userId) {
        Cursor cursor = ShotBucketApplication.getAppContext().getContentResolver().query(
                ShotContract.CONTENT_URI, null, ShotContract.USER_ID + " = ?",
                new String[]{String.valueOf(userId)}, null);
        ArrayList<Shot> shots = new ArrayList<>();
        while (cursor.moveToNext()) {
            shots.add(getShot(cursor, ShotContract.SHOT_ID));
        }
        cursor.close();
        return shots;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    private static Date getDate(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }
}
