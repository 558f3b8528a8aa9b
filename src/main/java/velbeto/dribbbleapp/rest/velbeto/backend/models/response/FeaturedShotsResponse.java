package velbeto.dribbbleapp.rest.velbeto.backend.models.response;

import velbeto.dribbblesdk.domain.Shot;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of promoted shots, in the Dribbble shot JSON. Past the last page the list is empty.
 */
public class FeaturedShotsResponse {

    @SerializedName("shots")
    private ArrayList<Shot> shots;

    public ArrayList<Shot> getShots() {
        return shots;
    }
}
