package velbeto.dribbbleapp.rest.provider;

import velbeto.dribbbleapp.db.ProviderDbHelper;
import velbeto.dribbbleapp.rest.contracts.LikeContract;
import velbeto.dribbbleapp.rest.contracts.ShotContract;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * Content provider over the "like" table. In "like/#" the id is the shot id. Query, update and
 * delete take both uris, insert takes "like". Every write also notifies the joined shot/user uri,
 * because the join query reads this table.
 */
public class LikeProvider extends ContentProvider {

    private static final int LIKES = 1;
    private static final int LIKE_SHOT_ID = 2;

    private UriMatcher mUriMatcher;
    private ProviderDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(LikeContract.AUTHORITY, LikeContract.TABLE_NAME, LIKES);
        mUriMatcher.addURI(LikeContract.AUTHORITY, LikeContract.TABLE_NAME + "/#", LIKE_SHOT_ID);
        mDbHelper = new ProviderDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = mDbHelper.getReadableDatabase().query(LikeContract.TABLE_NAME, projection,
                selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
        // Registered on the table uri, so a change to the table or to any of its rows reaches it.
        cursor.setNotificationUri(getContext().getContentResolver(), LikeContract.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No caller asks for the type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (mUriMatcher.match(uri) != LIKES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = mDbHelper.getWritableDatabase().insertOrThrow(LikeContract.TABLE_NAME, null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(LikeContract.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDbHelper.getWritableDatabase().delete(LikeContract.TABLE_NAME,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDbHelper.getWritableDatabase().update(LikeContract.TABLE_NAME, values,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    /**
     * For "like/#" the shot id test comes first, e.g. "like_shot_id = ? AND (like_user_id = ?)".
     */
    private String selection(Uri uri, String selection) {
        switch (mUriMatcher.match(uri)) {
            case LIKES:
                return selection;
            case LIKE_SHOT_ID:
                return DatabaseUtils.concatenateWhere(LikeContract.SHOT_ID + " = ?", selection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private String[] selectionArgs(Uri uri, String[] selectionArgs) {
        return mUriMatcher.match(uri) == LIKE_SHOT_ID ? DatabaseUtils.appendSelectionArgs(
                new String[]{uri.getLastPathSegment()},
                selectionArgs == null ? new String[0] : selectionArgs) : selectionArgs;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(ShotContract.CONTENT_URI_JOIN_USER, null);
    }
}
