/*
 * Clears one shot category from the local database in a single transaction, then notifies
 * observers of the shot uris so that lists reading them reload.
 */
package velbeto.dribbbleapp.db;

import velbeto.dribbbleapp.enums.ShotCategory;
import velbeto.dribbbleapp.rest.contracts.ShotCategoryContract;
import velbeto.dribbbleapp.rest.contracts.ShotContract;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

public class DbHelper {

    /**
     * Drops the category's shot_category rows and the shots no other category holds. Nothing runs
     * until it is subscribed; the caller picks the schedulers.
     */
    public static Observable<Boolean> clearShots(final Context context, final ShotCategory category) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                SQLiteDatabase db = new ProviderDbHelper(context).getWritableDatabase();

                List<String> shotIds = new ArrayList<>();
                // The ids are read into a list and the cursor is closed before the transaction
                // begins, so no delete runs while the query cursor is still open.
                Cursor cursor = db.rawQuery(
                        new ShotCategoryContract().getDeleteShotsFromCategoryQuery(category), null);
                while (cursor.moveToNext()) {
                    shotIds.add(cursor.getString(cursor.getColumnIndex(ShotCategoryContract.SHOT_ID)));
                }
                cursor.close();

                // The shot deletes and the category delete commit together. If any of them throws,
                // endTransaction runs without setTransactionSuccessful and rolls everything back,
                // and the exception reaches the subscriber as onError.
                db.beginTransaction();
                try {
                    for (String shotId : shotIds) {
                        db.delete(ShotContract.TABLE_NAME, ShotContract.SHOT_ID + " = ?",
                                new String[]{shotId});
                    }
                    db.delete(ShotCategoryContract.TABLE_NAME, ShotCategoryContract.CATEGORY_ID + " = ?",
                            new String[]{String.valueOf(category.ordinal())});
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // These writes go straight to SQLite rather than through the content providers, so
                // these notifications are what tell observers of the shot uri and of the joined
                // shot/user uri to reload.
                context.getContentResolver().notifyChange(ShotContract.CONTENT_URI, null);
                context.getContentResolver().notifyChange(ShotContract.CONTENT_URI_JOIN_USER, null);
                return true;
            }
        });
    }
}
