package velbeto.dribbbleapp.rest.velbeto.backend.models;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every backend answer: "success" is 0 on success, otherwise an error code, and
 * "result" holds the payload.
 */
public class BaseVelbetoResponseModel<T> {

    @SerializedName("success")
    private int success;

    @SerializedName("result")
    private T result;

    public int getSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }
}
