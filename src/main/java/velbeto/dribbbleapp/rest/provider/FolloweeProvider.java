package velbeto.dribbbleapp.rest.provider;

import velbeto.dribbbleapp.rest.contracts.FolloweeContract;

/**
 * The "followees" table (followers and followees both); in "followees/#" the id is the row's _id.
 */
public class FolloweeProvider extends TableProvider {

    public FolloweeProvider() {
        super(FolloweeContract.AUTHORITY, FolloweeContract.TABLE_NAME, FolloweeContract.CONTENT_URI, FolloweeContract.ID);
    }
}
