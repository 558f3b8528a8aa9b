package velbeto.dribbbleapp.rest.velbeto.backend.models.result;

import com.google.gson.annotations.SerializedName;

/**
 * Adds the "like_award" integer to the inherited coins and take_award; Gson fills all three from
 * one JSON object.
 */
public class LikeAwardResult extends AwardResult {

    @SerializedName("like_award")
    private int likeAward;


    public int getLikeAward() {
        return likeAward;
    }

    public void setLikeAward(int likeAward) {
        this.likeAward = likeAward;
    }
}
