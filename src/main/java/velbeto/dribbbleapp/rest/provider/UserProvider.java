package velbeto.dribbbleapp.rest.provider;

import velbeto.dribbbleapp.rest.contracts.UserContract;

/**
 * The "users" table; in "users/#" the id is the user id, kept in _id.
 */
public class UserProvider extends TableProvider {

    public UserProvider() {
        super(UserContract.AUTHORITY, UserContract.TABLE_NAME, UserContract.CONTENT_URI, UserContract.ID);
    }
}
