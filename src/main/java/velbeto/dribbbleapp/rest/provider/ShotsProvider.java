/*
 * Serves the shots table, and a joined view of shots with their users, likes and follow state, to
 * other components through Android content uris. onCreate builds the uri matcher and the database
 * helper; every query, insert, update and delete then routes on the matcher's code. Reads tag
 * their cursor with the requested uri. Writes notify both the changed uri and the joined uri, so
 * cursors over the join reload when shots change.
 */
package velbeto.dribbbleapp.rest.provider;

import velbeto.dribbbleapp.db.ProviderDbHelper;
import velbeto.dribbbleapp.rest.contracts.FollowContract;
import velbeto.dribbbleapp.rest.contracts.LikeContract;
import velbeto.dribbbleapp.rest.contracts.ShotCategoryContract;
import velbeto.dribbbleapp.rest.contracts.ShotContract;
import velbeto.dribbbleapp.rest.contracts.UserContract;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Routes each uri through the matcher built in onCreate, so onCreate must run before any other
 * method uses the uriMatcher or dbHelper fields.
 */
public class ShotsProvider extends ContentProvider{

    private static final String CONTENT_TYPE = "dribbble.android.cursor.dir/dribbble.shot";
    private static final String CONTENT_ITEM_TYPE = "dribbble.android.cursor.item/dribbble.shot";
    private static final String TAG = ShotsProvider.class.getSimpleName();
    /**
     * Codes the matcher returns: the whole table, one shot selected by its id, and the category
     * join.
     */
    private static final int SHOTS = 1;
    private static final int SHOT_ID = 2;
    private static final int SHOTS_JOIN_USER = 3;


    private UriMatcher uriMatcher;
    private ProviderDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // All three patterns share this authority string, so a uri with another authority gets
        // NO_MATCH.
        uriMatcher.addURI("velbeto.dribbbleapp.rest.provider.ShotsProvider", "shots", SHOTS);
        uriMatcher.addURI("velbeto.dribbbleapp.rest.provider.ShotsProvider", "shots/#", SHOT_ID);
        uriMatcher.addURI("velbeto.dribbbleapp.rest.provider.ShotsProvider", "shot_user", SHOTS_JOIN_USER);

        dbHelper = new ProviderDbHelper(getContext());
        // Returning true tells Android the provider loaded; the database itself is opened only
        // when a query or write asks the helper for it.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;

        // Uri matching (check provided uri for specified request including path and params)
        switch (uriMatcher.match(uri)) {
            case SHOT_ID:
                // For a uri ending in shots/42 the path segments are shots and 42, so index 1
                // gives 42; the # pattern only matches digits.
                long shotId = Long.parseLong(uri.getPathSegments().get(1));
                // Shot where id matches provided id
                cursor = db.query("shots", projection,
                        appendRowId(selection, shotId), selectionArgs,
                        null, null, sortOrder);

                break;
            case SHOTS_JOIN_USER:

                // Select request args from @selectionArgs, wrong count of selectionArgs throws exception
                // Note, that @selection arg ignored
                String categoryId = "";
                try {
                    // A null or empty selectionArgs array makes this throw, which is turned into
                    // an IllegalArgumentException with a clearer message.
                    categoryId = selectionArgs[0];
                } catch(Exception e) {
                    throw new IllegalArgumentException("You shall provide at least 1 argument in selectionArgs (categoryId)");
                }
                // The inner select narrows shot_category to one category and renames its shot id
                // column so the join condition stays unambiguous. IFNULL turns a missing like or
                // follow row into 0, and the outer WHERE keeps only shots not yet seen. Aliasing
                // the shot id as _id gives Android cursor adapters the column they require.
                String request = "SELECT " + ShotContract.ID_FULL + " AS _id, " +
                        ShotContract.SHOT_ID  + ", " + ShotContract.TITLE + ", " +
                        ShotContract.DESCRIPTION + ", " + ShotContract.LIKES_COUNT + ", " +
                        ShotContract.COMMENTS_COUNT + ", " + ShotContract.VIEWS_COUNT + ", " +
                        ShotContract.ATTACHMENTS_COUNT + ", " + ShotContract.IMAGE_HIDPI + ", " +
                        ShotContract.IMAGE_NORMAL + ", " + ShotContract.IMAGE_TEASER + ", " +
                        ShotContract.HTML_URL + ", " + ShotContract.USER_ID + ", " +
                        UserContract.ID_FULL + " AS id_user_as, " + UserContract.NAME + ", " +
                        UserContract.USERNAME + ", " + UserContract.AVATAR_URL + ", " +
                        ShotCategoryContract.ID_FULL + " AS id_shot_category, " +
                        ShotCategoryContract.CATEGORY_ID + ", " +
                        ShotCategoryContract.SEEN + ", " +
                        " IFNULL (" + LikeContract.IS_LIKED +", 0) " + " AS " + LikeContract.IS_LIKED + ", " +
                        " IFNULL (" + FollowContract.IS_FOLLOWING + ", 0) " + " AS " + FollowContract.IS_FOLLOWING +
                        " FROM shots" +
                        " INNER JOIN ( SELECT  " + ShotCategoryContract.ID_FULL + ", " + ShotCategoryContract.CATEGORY_ID +
                        ", " + ShotCategoryContract.SHOT_ID + " AS id_shot_category_shot, " + ShotCategoryContract.SEEN +
                        " FROM shot_category" +
                        " WHERE " + ShotCategoryContract.CATEGORY_ID + " = ?) AS shot_category" +
                        " ON " + ShotContract.SHOT_ID + " = id_shot_category_shot " +
                        "INNER JOIN users ON " + ShotContract.USER_ID + " = id_user_as " +
                        "LEFT JOIN like ON " + ShotContract.SHOT_ID + " = " + LikeContract.SHOT_ID + " " +
                        "LEFT JOIN follow ON " + ShotContract.USER_ID + " = " + FollowContract.USER_ID +
                        " WHERE " + ShotCategoryContract.SEEN + " = 0";
                cursor = db.rawQuery(request, new String[]{categoryId});
                break;
            // Any other code, including the plain shots path and unmatched uris, reads the shots
            // table with the caller's arguments unchanged.
            default:
                cursor = db.query(
                        "shots",
                            projection, selection, selectionArgs,
                            null, null, sortOrder);
                break;
        }

        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String contentType;
        switch (uriMatcher.match(uri)) {
            case SHOTS:
                contentType = CONTENT_TYPE;
                break;

            case SHOT_ID:
                contentType = CONTENT_ITEM_TYPE;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return contentType;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;

        switch (uriMatcher.match(uri)) {
            case SHOTS:
                // insertOrThrow raises an exception on failure, so no notification is sent and no
                // uri is returned for a failed insert.
                id = db.insertOrThrow("shots", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The returned uri ends in the row id that SQLite assigned to the insert.
        Uri itemUri = ContentUris.withAppendedId(ShotContract.CONTENT_URI, id);

        // Notify user's observers because we made changes in database
        getContext().getContentResolver().notifyChange(itemUri, null);
        // The joined shot/user query reads this table too, so notify its uri as well
        getContext().getContentResolver().notifyChange(ShotContract.CONTENT_URI_JOIN_USER, null);

        return itemUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRowsCount = 0;
        // Deletes are accepted only on the whole-table uri, filtered by the caller's selection; a
        // single-shot uri throws.
        switch (uriMatcher.match(uri)) {
            case SHOTS:
                deletedRowsCount = db.delete("shots", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notify user's observers because we made changes in database
        getContext().getContentResolver().notifyChange(uri, null);
        // The joined shot/user query reads this table too, so notify its uri as well
        getContext().getContentResolver().notifyChange(ShotContract.CONTENT_URI_JOIN_USER, null);

        return deletedRowsCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Updates are accepted only on a single-shot uri; every other uri throws before anything
        // is written.
        int updatedRowsCount = 0;
        String shotId;
        switch (uriMatcher.match(uri)) {
            case SHOT_ID:
                shotId = Long.toString(ContentUris.parseId(uri));
                // The uri's id is the shot id, as in query. The caller's selection is wrapped in
                // parentheses after the id test, so an OR inside it cannot widen the update past
                // this row. For example, id 5 with "seen=0" gives "shots_shot_id=5 AND (seen=0)".
                updatedRowsCount = db.update("shots", values,
                        ShotContract.SHOT_ID + "=" + shotId +
                                (!TextUtils.isEmpty(selection) ? " AND (" +
                                        selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notify user's observers because we made changes in database
        getContext().getContentResolver().notifyChange(uri, null);
        // The joined shot/user query reads this table too, so notify its uri as well
        getContext().getContentResolver().notifyChange(ShotContract.CONTENT_URI_JOIN_USER, null);
        return updatedRowsCount;
    }


    /**
     * Builds the single-shot filter used by query. For id 7 and selection title=? the result is
     * the shot id column, then =7 AND (title=?). With an empty or null selection only the id test
     * remains.
     */
    private String appendRowId(String selection, long id) {
        return ShotContract.SHOT_ID
                + "=" + id
                + (!TextUtils.isEmpty(selection) ?
                " AND (" + selection + ')' : "");
    }
}
