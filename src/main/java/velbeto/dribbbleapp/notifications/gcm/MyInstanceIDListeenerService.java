/*
 * On a token refresh, marks the stored token as unsent and starts GcmRegisterIntentService to
 * register the new one.
 */
package velbeto.dribbbleapp.notifications.gcm;

import velbeto.dribbbleapp.rest.service.UserService;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListeenerService extends InstanceIDListenerService {
  @Override
  public void onTokenRefresh() {
    super.onTokenRefresh();
    UserService.getInstance().setGcmRegisterTokenWasSent(false);
    Intent intent = new Intent(this, GcmRegisterIntentService.class);
    startService(intent);
  }

}
