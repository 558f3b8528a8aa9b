/*
 * Describes one client event sent to the backend, built by calling just the setters that suit the
 * event. The JSON keys come from the SerializedName annotations, and nothing here reads the fields
 * back except Gson.
 */
package velbeto.dribbbleapp.rest.velbeto.backend.models.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One client event. Unset fields are left out of the JSON.
 */
public class RequestBodyClientEvent implements Serializable {

    @SerializedName("e_type")
    String eType;

    @SerializedName("navigation")
    String navigation;

    @SerializedName("auth")
    String auth;

    @SerializedName("device")
    String device;

    @SerializedName("selected_category")
    String selectedCategory;

    /**
     * liked and followed are Strings like every other field, so their JSON values are text
     * whatever they encode.
     */
    @SerializedName("liked")
    String liked;

    @SerializedName("followed")
    String followed;

    @SerializedName("unique_device_id")
    String uniqueDeviceId;

    public void seteType(String eType) {
        this.eType = eType;
    }

    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setSelectedCategory(String selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public void setFollowed(String followed) {
        this.followed = followed;
    }

    public void setUniqueDeviceId(String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId;
    }
}
