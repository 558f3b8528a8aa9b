/*
 * Adds the "follow_award" integer to the inherited coins and take_award; Gson reads all three from
 * one JSON object.
 */
package velbeto.dribbbleapp.rest.velbeto.backend.models.result;

import com.google.gson.annotations.SerializedName;

public class FollowAwardResult extends AwardResult {

    @SerializedName("follow_award")
    private int followAward;

    public int getFollowAward() {
        return followAward;
    }

    public void setFollowAward(int followAward) {
        this.followAward = followAward;
    }
}
