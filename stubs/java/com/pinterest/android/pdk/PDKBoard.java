// Stand-in for the Pinterest SDK (com.pinterest.android.pdk): a board of the signed-in user.
package com.pinterest.android.pdk;

public class PDKBoard {
    private final String mUid;
    private final String mName;

    PDKBoard(String uid, String name) {
        mUid = uid;
        mName = name;
    }

    public String getUid() {
        return mUid;
    }

    public String getName() {
        return mName;
    }
}
