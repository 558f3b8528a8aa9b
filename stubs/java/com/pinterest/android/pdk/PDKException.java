// Stand-in for the Pinterest SDK (com.pinterest.android.pdk): why a client call failed.
package com.pinterest.android.pdk;

public class PDKException extends Exception {
    public PDKException(String message) {
        super(message);
    }
}
