package velbeto.dribbbleapp.rest.provider;

import velbeto.dribbbleapp.rest.contracts.FollowContract;

/**
 * The "follow" table; in "follow/#" the id is the followed user's id.
 */
public class FollowProvider extends TableProvider {

    public FollowProvider() {
        super(FollowContract.AUTHORITY, FollowContract.TABLE_NAME, FollowContract.CONTENT_URI, FollowContract.USER_ID);
    }
}
