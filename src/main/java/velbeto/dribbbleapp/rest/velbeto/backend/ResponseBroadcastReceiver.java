/*
 * Turns each broadcast into a call to the three-argument onReceive, handing over the request id so
 * that subclasses can tell which request a response answers. The base three-argument version does
 * nothing.
 */
package velbeto.dribbbleapp.rest.velbeto.backend;

import velbeto.dribbbleapp.rest.service.DribbbleServiceHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ResponseBroadcastReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Long requestId = null;
        // Without the EXTRA_REQUEST_ID extra, requestId stays null and the overload still runs.
        if (extras.containsKey(DribbbleServiceHelper.EXTRA_REQUEST_ID)) {
            requestId = (Long) extras.get(DribbbleServiceHelper.EXTRA_REQUEST_ID);
        }
        onReceive(context, intent, requestId);
    }

    /**
     * @param requestID the id of request used to identify relevant response, may be <code>null</code>.
     */
    public void onReceive(Context context, Intent intent, Long requestID) {

    }
}
