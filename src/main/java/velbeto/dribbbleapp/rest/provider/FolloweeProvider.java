package velbeto.dribbbleapp.rest.provider;

import velbeto.dribbbleapp.db.ProviderDbHelper;
import velbeto.dribbbleapp.rest.contracts.FolloweeContract;
import velbeto.dribbbleapp.rest.contracts.ShotContract;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * Content provider over the "followees" table (followers and followees both). In "followees/#"
 * the id is the row's _id, the relation's id. Query and update take both uris, insert takes
 * "followees"; nothing deletes. Every write also notifies the joined shot/user uri, as the other
 * providers do.
 */
public class FolloweeProvider extends ContentProvider {

    private static final int FOLLOWEES = 1;
    private static final int FOLLOWEE_ID = 2;

    private UriMatcher mUriMatcher;
    private ProviderDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(FolloweeContract.AUTHORITY, FolloweeContract.TABLE_NAME, FOLLOWEES);
        mUriMatcher.addURI(FolloweeContract.AUTHORITY, FolloweeContract.TABLE_NAME + "/#", FOLLOWEE_ID);
        mDbHelper = new ProviderDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = mDbHelper.getReadableDatabase().query(FolloweeContract.TABLE_NAME, projection,
                selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
        // Registered on the table uri, so a change to the table or to any of its rows reaches it.
        cursor.setNotificationUri(getContext().getContentResolver(), FolloweeContract.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No caller asks for the type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (mUriMatcher.match(uri) != FOLLOWEES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = mDbHelper.getWritableDatabase().insertOrThrow(FolloweeContract.TABLE_NAME, null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(FolloweeContract.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No delete on " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDbHelper.getWritableDatabase().update(FolloweeContract.TABLE_NAME, values,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    /**
     * For "followees/#" the id test comes first, e.g. "_id = ? AND (...)".
     */
    private String selection(Uri uri, String selection) {
        switch (mUriMatcher.match(uri)) {
            case FOLLOWEES:
                return selection;
            case FOLLOWEE_ID:
                return DatabaseUtils.concatenateWhere(FolloweeContract.ID + " = ?", selection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private String[] selectionArgs(Uri uri, String[] selectionArgs) {
        return mUriMatcher.match(uri) == FOLLOWEE_ID ? DatabaseUtils.appendSelectionArgs(
                new String[]{uri.getLastPathSegment()},
                selectionArgs == null ? new String[0] : selectionArgs) : selectionArgs;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(ShotContract.CONTENT_URI_JOIN_USER, null);
    }
}
