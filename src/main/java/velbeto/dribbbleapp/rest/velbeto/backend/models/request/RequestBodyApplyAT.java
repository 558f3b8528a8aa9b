/*
 * Carries the sign-in data to the backend's applyat call. Gson writes each field under its
 * SerializedName key, so the Java field names can change, but the keys must match what the backend
 * expects.
 */
package velbeto.dribbbleapp.rest.velbeto.backend.models.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of applyat: the Dribbble user id and token, the checksum ("state") and the device.
 */
public class RequestBodyApplyAT implements Serializable {

    /**
     * Holds the Dribbble user id as text, not the app's client id.
     */
    @SerializedName("db_client_id")
    String clientId;

    @SerializedName("state")
    String state;

    @SerializedName("db_auth_token")
    String authToken;

    @SerializedName("device_type")
    String deviceType;

    @SerializedName("device_token")
    String deviceToken;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
