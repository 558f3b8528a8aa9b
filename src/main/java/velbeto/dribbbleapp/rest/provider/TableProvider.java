/*
 * Base for the single-table content providers: a subclass passes in the authority, table, content
 * uri and id column. onCreate builds the UriMatcher and opens the shared database. Query, delete
 * and update all pass the uri through selection and selectionArgs, which add an id filter for a
 * row uri and throw IllegalArgumentException for an unknown one.
 */
package velbeto.dribbbleapp.rest.provider;

import velbeto.dribbbleapp.db.ProviderDbHelper;
import velbeto.dribbbleapp.rest.contracts.ShotContract;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * Content provider over one table, for "table" and "table/#", where the id is matched against the
 * given column. Insert takes "table". Every write also notifies the joined shot/user uri, because
 * the join query reads these tables.
 */
public abstract class TableProvider extends ContentProvider {

    private static final int ROWS = 1;
    private static final int ROW_ID = 2;

    private final String mAuthority;
    private final String mTable;
    private final Uri mContentUri;
    /**
     * The column that the "#" of a row uri is compared with; for the like table it is the shot id,
     * not _id.
     */
    private final String mIdColumn;
    /**
     * Built in onCreate, so no query or write may run before the system has called it.
     */
    private UriMatcher mUriMatcher;
    private ProviderDbHelper mDbHelper;

    protected TableProvider(String authority, String table, Uri contentUri, String idColumn) {
        mAuthority = authority;
        mTable = table;
        mContentUri = contentUri;
        mIdColumn = idColumn;
    }

    @Override
    public boolean onCreate() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(mAuthority, mTable, ROWS);
        // "#" matches digits only, so a uri like "like/abc" matches neither form and is rejected.
        mUriMatcher.addURI(mAuthority, mTable + "/#", ROW_ID);
        mDbHelper = new ProviderDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = mDbHelper.getReadableDatabase().query(mTable, projection,
                selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
        // Registered on the table uri, so a change to the table or to any of its rows reaches it.
        cursor.setNotificationUri(getContext().getContentResolver(), mContentUri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No caller asks for the type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table uri is accepted, so a row uri such as "like/5" throws here instead of
        // inserting.
        if (mUriMatcher.match(uri) != ROWS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // insertOrThrow throws SQLException on a failed insert instead of returning -1, so the uri
        // it returns carries a real rowid.
        long id = mDbHelper.getWritableDatabase().insertOrThrow(mTable, null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(mContentUri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // For a row uri only rows whose id column equals the last path segment are deleted, still
        // narrowed by any caller selection.
        int count = mDbHelper.getWritableDatabase().delete(mTable,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDbHelper.getWritableDatabase().update(mTable, values,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    /**
     * For "table/#" the id test comes first, e.g. "like_shot_id = ? AND (like_user_id = ?)".
     */
    private String selection(Uri uri, String selection) {
        switch (mUriMatcher.match(uri)) {
            case ROWS:
                return selection;
            case ROW_ID:
                // With a null or empty selection concatenateWhere returns just the id test.
                return DatabaseUtils.concatenateWhere(mIdColumn + " = ?", selection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private String[] selectionArgs(Uri uri, String[] selectionArgs) {
        // For example, "like/42" with args {"7"} gives {"42", "7"}, in step with the id test
        // placed first. A null args array is replaced by an empty one so the append has something
        // to add to, and a table uri passes the caller's args through unchanged, even when null.
        return mUriMatcher.match(uri) == ROW_ID ? DatabaseUtils.appendSelectionArgs(
                new String[]{uri.getLastPathSegment()},
                selectionArgs == null ? new String[0] : selectionArgs) : selectionArgs;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        // Sent after the notification for the written uri; observers of the joined query would not
        // hear of the change otherwise.
        getContext().getContentResolver().notifyChange(ShotContract.CONTENT_URI_JOIN_USER, null);
    }
}
