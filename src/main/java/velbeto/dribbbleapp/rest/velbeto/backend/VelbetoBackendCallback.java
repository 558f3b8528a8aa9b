/*
 * Adapts a Retrofit callback to a ResultReceiver by reducing each reply to a single integer result
 * code, sent along with a caller-supplied bundle. The body's success field chooses the path: 0
 * means success, 401 means unauthorized, and any other value is a custom error. A missing body or
 * a failed call counts as an error, and network failures also tag the bundle. Subclasses override
 * the on* hooks to read the model and use the notify* helpers to report.
 */
package velbeto.dribbbleapp.rest.velbeto.backend;

import static velbeto.dribbbleapp.rest.ServiceConstants.ERROR_KIND;

import velbeto.dribbbleapp.rest.velbeto.backend.models.BaseVelbetoResponseModel;

import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VelbetoBackendCallback<T> implements
        Callback<BaseVelbetoResponseModel<T>> {

    private ResultReceiver callback;
    private Bundle basicBundle;

    public VelbetoBackendCallback(ResultReceiver callback, Bundle basicBundle) {
        this.callback = callback;
        this.basicBundle = basicBundle;
    }

    @Override
    public void onResponse(Call<BaseVelbetoResponseModel<T>> call, Response<BaseVelbetoResponseModel<T>> response) {
        BaseVelbetoResponseModel<T> responseModel = response.body();
        // A non-2xx status or an empty body leaves no model, which is an error.
        if (responseModel == null) {
            notifyError(null);
            return;
        }
        // Example: a success value of 401 goes to onUnauthorized, which sends
        // REQUEST_ERROR_UNAUTHORIZED (2). A value of 12 goes to onCustomError, which sends
        // REQUEST_ERROR (1).
        switch (responseModel.getSuccess()) {
            case 0:
                onSuccess(responseModel, response);
                break;
            case VelbetoBackendConstants.ERROR_CODE_UNAUTHORIZED:
                onUnauthorized(responseModel, response);
                break;
            default:
                onCustomError(responseModel, response);
                break;
        }
    }

    @Override
    public void onFailure(Call<BaseVelbetoResponseModel<T>> call, Throwable t) {
        Integer errorKind = null;
        // Only an IOException marks the failure as a network error. Any other throwable sends
        // REQUEST_ERROR without a kind.
        if (t instanceof IOException) {
            errorKind = VelbetoBackendConstants.ERROR_NETWORK;
        }
        notifyError(errorKind);
    }

    protected void onSuccess(BaseVelbetoResponseModel<T> responseModel, Response response) {
        notifySuccess();
    }

    protected void onUnauthorized(BaseVelbetoResponseModel<T> responseModel, Response response) {
        notifyUnauthorized();
    }

    protected void onCustomError(BaseVelbetoResponseModel<T> responseModel, Response response) {
        notifyError(null);
    }

    protected void notifySuccess() {
        notify(VelbetoBackendConstants.REQUEST_SUCCESS);
    }

    protected void notifyUnauthorized() {
        notify(VelbetoBackendConstants.REQUEST_ERROR_UNAUTHORIZED);
    }

    protected void notifyError(Integer errorKind) {
        if (errorKind != null) {
            // putInt changes the shared bundle, so the key stays there for any later send through
            // this instance.
            basicBundle.putInt(ERROR_KIND, errorKind);
        }
        notify(VelbetoBackendConstants.REQUEST_ERROR);
    }

    protected void notify(int requestCode) {
        // When no receiver is set, the result is silently dropped.
        if (callback != null) {
            callback.send(requestCode, basicBundle);
        }
    }

    public ResultReceiver getCallback() {
        return callback;
    }

    public void setCallback(ResultReceiver callback) {
        this.callback = callback;
    }

    public Bundle getBasicBundle() {
        return basicBundle;
    }

    public void setBasicBundle(Bundle basicBundle) {
        this.basicBundle = basicBundle;
    }

}
