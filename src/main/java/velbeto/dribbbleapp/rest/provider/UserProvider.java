package velbeto.dribbbleapp.rest.provider;

import velbeto.dribbbleapp.db.ProviderDbHelper;
import velbeto.dribbbleapp.rest.contracts.UserContract;
import velbeto.dribbbleapp.rest.contracts.ShotContract;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * Content provider over the "users" table. In "users/#" the id is the user id, kept in _id.
 * Query and update take both uris, insert takes "users"; nothing deletes. Every write also notifies
 * the joined shot/user uri, because the join query reads this table.
 */
public class UserProvider extends ContentProvider {

    private static final int USERS = 1;
    private static final int USER_ID = 2;

    private UriMatcher mUriMatcher;
    private ProviderDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(UserContract.AUTHORITY, UserContract.TABLE_NAME, USERS);
        mUriMatcher.addURI(UserContract.AUTHORITY, UserContract.TABLE_NAME + "/#", USER_ID);
        mDbHelper = new ProviderDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = mDbHelper.getReadableDatabase().query(UserContract.TABLE_NAME, projection,
                selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
        // Registered on the table uri, so a change to the table or to any of its rows reaches it.
        cursor.setNotificationUri(getContext().getContentResolver(), UserContract.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No caller asks for the type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (mUriMatcher.match(uri) != USERS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = mDbHelper.getWritableDatabase().insertOrThrow(UserContract.TABLE_NAME, null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(UserContract.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No delete on " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDbHelper.getWritableDatabase().update(UserContract.TABLE_NAME, values,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    /**
     * For "users/#" the id test comes first, e.g. "_id = ? AND (...)".
     */
    private String selection(Uri uri, String selection) {
        switch (mUriMatcher.match(uri)) {
            case USERS:
                return selection;
            case USER_ID:
                return DatabaseUtils.concatenateWhere(UserContract.ID + " = ?", selection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private String[] selectionArgs(Uri uri, String[] selectionArgs) {
        return mUriMatcher.match(uri) == USER_ID ? DatabaseUtils.appendSelectionArgs(
                new String[]{uri.getLastPathSegment()},
                selectionArgs == null ? new String[0] : selectionArgs) : selectionArgs;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(ShotContract.CONTENT_URI_JOIN_USER, null);
    }
}
