/*
 * Registers the device's GCM token with the backend on a worker thread. Only when the user is
 * authorized with the backend does it build a request from the stored user id, state and auth
 * token plus the device type and a freshly fetched GCM token, and enqueue it. A successful
 * response marks the token as sent in UserService; MyInstanceIDListeenerService clears that mark
 * and starts this service again when the token is refreshed.
 */
package velbeto.dribbbleapp.notifications.gcm;

import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendCallback;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendProcessor;
import velbeto.dribbbleapp.rest.velbeto.backend.models.VelbetoUser;
import velbeto.dribbbleapp.rest.velbeto.backend.models.BaseVelbetoResponseModel;
import velbeto.dribbbleapp.rest.velbeto.backend.models.request.RequestBodyApplyAT;
import velbeto.dribbbleapp.rest.service.UserService;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import retrofit2.Response;

public class GcmRegisterIntentService extends IntentService {
  public GcmRegisterIntentService() {
    super("GcmRegisterIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    InstanceID instanceID = InstanceID.getInstance(this);
    try {
      // Without backend authorization nothing is fetched or sent, and the sent flag keeps its
      // value.
      if (UserService.getInstance().isUserAuthorizedVelbeto()){
        RequestBodyApplyAT bodyApplyAT = new RequestBodyApplyAT();
        bodyApplyAT.setClientId(String.valueOf(UserService.getInstance().getCurrentUserId()));
        bodyApplyAT.setState(UserService.getInstance().getState());
        bodyApplyAT.setAuthToken(UserService.getInstance().getAuthToken());
        bodyApplyAT.setDeviceType("android");

        // getToken blocks on the network; an IOException skips the request and is only printed
        // below.
        String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        bodyApplyAT.setDeviceToken(token);
        // The call runs asynchronously; only onSuccess is handled, so a failed request leaves the
        // flag false.
        VelbetoBackendProcessor.getVelbetoService().applyAuthToken(bodyApplyAT).enqueue(new VelbetoBackendCallback<VelbetoUser>(null, null) {
          @Override
          protected void onSuccess(BaseVelbetoResponseModel<VelbetoUser> responseModel, Response response) {
            UserService.getInstance().setGcmRegisterTokenWasSent(true);
          }
        });
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
