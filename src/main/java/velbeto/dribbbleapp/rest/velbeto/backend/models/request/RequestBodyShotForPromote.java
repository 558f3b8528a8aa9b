/*
 * Gson-mapped pair of a shot id, kept as a string under db_shot_id, and its like count under
 * db_shot_like_count; both fields are package-private, so code in the same package can set them
 * directly.
 */
package velbeto.dribbbleapp.rest.velbeto.backend.models.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestBodyShotForPromote implements Serializable {

    @SerializedName("db_shot_id")
    String shotId;

    @SerializedName("db_shot_like_count")
    int shotLikeCount;


    public String getShotId() {
        return shotId;
    }

    public void setShotId(String shotId) {
        this.shotId = shotId;
    }

    public int getShotLikeCount() {
        return shotLikeCount;
    }

    public void setShotLikeCount(int shotLikeCount) {
        this.shotLikeCount = shotLikeCount;
    }
}
