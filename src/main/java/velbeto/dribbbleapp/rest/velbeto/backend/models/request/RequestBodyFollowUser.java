/*
 * Gson-mapped body that holds the followed user's id as a string under db_whom_follow_id, with a
 * plain getter and setter.
 */
package velbeto.dribbbleapp.rest.velbeto.backend.models.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestBodyFollowUser implements Serializable {

    @SerializedName("db_whom_follow_id")
    String whomFollowId;

    public String getWhomFollowId() {
        return whomFollowId;
    }

    public void setWhomFollowId(String whomFollowId) {
        this.whomFollowId = whomFollowId;
    }

}
