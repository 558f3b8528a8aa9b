// Stand-in for the Pinterest SDK (com.pinterest.android.pdk): receives the outcome of a client call.
package com.pinterest.android.pdk;

public class PDKCallback {
    public void onSuccess(PDKResponse response) {
    }

    public void onFailure(PDKException exception) {
    }
}
