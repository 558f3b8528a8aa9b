package velbeto.dribbbleapp.rest.provider;

import velbeto.dribbbleapp.rest.contracts.LikeContract;

/**
 * The "like" table; in "like/#" the id is the shot id.
 */
public class LikeProvider extends TableProvider {

    public LikeProvider() {
        super(LikeContract.AUTHORITY, LikeContract.TABLE_NAME, LikeContract.CONTENT_URI, LikeContract.SHOT_ID);
    }
}
