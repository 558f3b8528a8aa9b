/*
 * Turns each incoming GCM message into a local notification whose text is the "alert" field of the
 * JSON in the "payload" extra.
 */
package velbeto.dribbbleapp.notifications.gcm;

import velbeto.dribbbleapp.notifications.NotificationHelper;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONObject;

/**
 * Service for receiving GCM
 */
public class MyGcmListenerService extends GcmListenerService {
  @Override
  public void onMessageReceived(String from, Bundle data) {
    super.onMessageReceived(from, data);
    String payload = data.getString("payload");
    String message = "";
    try {
      // A missing "alert" key gives "", and a payload that isn't valid JSON is caught below;
      // either way an empty message is still posted.
      message = (new JSONObject(payload)).optString("alert");
    } catch (Exception e) {
      e.printStackTrace();
    }

    // A fresh id per message keeps earlier notifications on screen.
    NotificationHelper.sendNotification(message, NotificationHelper.getID());
  }
}
