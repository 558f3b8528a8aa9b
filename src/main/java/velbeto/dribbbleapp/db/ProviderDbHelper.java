package velbeto.dribbbleapp.db;

import velbeto.dribbbleapp.rest.contracts.BaseContract;
import velbeto.dribbbleapp.rest.contracts.FollowContract;
import velbeto.dribbbleapp.rest.contracts.FolloweeContract;
import velbeto.dribbbleapp.rest.contracts.FollowerContract;
import velbeto.dribbbleapp.rest.contracts.LikeContract;
import velbeto.dribbbleapp.rest.contracts.ShotCategoryContract;
import velbeto.dribbbleapp.rest.contracts.ShotContract;
import velbeto.dribbbleapp.rest.contracts.UserContract;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: one table per contract.
 */
public class ProviderDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "dribbble.db";
    private static final int DB_VERSION = 1;
    private static final BaseContract[] CONTRACTS = {new ShotContract(), new UserContract(),
            new LikeContract(), new FollowContract(), new FollowerContract(),
            new FolloweeContract(), new ShotCategoryContract()};
    private static final String[] TABLES = {ShotContract.TABLE_NAME, UserContract.TABLE_NAME,
            LikeContract.TABLE_NAME, FollowContract.TABLE_NAME, FollowerContract.TABLE_NAME,
            FolloweeContract.TABLE_NAME, ShotCategoryContract.TABLE_NAME};

    /**
     * Every provider and caller builds its own helper, so all of them share the connection opened
     * first; separate connections would lock each other out and race to create the tables.
     */
    private static SQLiteDatabase sDatabase;

    private final String mPath;

    public ProviderDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mPath = context.getDatabasePath(DB_NAME).getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (BaseContract contract : CONTRACTS) {
            db.execSQL(contract.create());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (ProviderDbHelper.class) {
            // Opened again once closed, or when the context's database file is another one.
            if (sDatabase == null || !sDatabase.isOpen() || !mPath.equals(sDatabase.getPath())) {
                sDatabase = super.getWritableDatabase();
            }
            return sDatabase;
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    public void deleteAllRecordsFromTable(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    public void clearDb() {
        for (String table : TABLES) {
            deleteAllRecordsFromTable(table);
        }
    }
}
