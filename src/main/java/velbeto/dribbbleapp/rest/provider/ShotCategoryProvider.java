package velbeto.dribbbleapp.rest.provider;

import velbeto.dribbbleapp.rest.contracts.ShotCategoryContract;

/**
 * The "shot_category" table; in "shot_category/#" the id is the row's _id.
 */
public class ShotCategoryProvider extends TableProvider {

    public ShotCategoryProvider() {
        super(ShotCategoryContract.AUTHORITY, ShotCategoryContract.TABLE_NAME, ShotCategoryContract.CONTENT_URI, ShotCategoryContract.ID);
    }
}
