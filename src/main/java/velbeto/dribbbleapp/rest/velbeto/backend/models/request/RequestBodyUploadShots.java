package velbeto.dribbbleapp.rest.velbeto.backend.models.request;

import velbeto.dribbblesdk.domain.Shot;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of v2/shot/sync: the user's shots as id and like count.
 */
public class RequestBodyUploadShots implements Serializable {

    @SerializedName("shot_list")
    List<RequestBodyShotForPromote> shotList = new ArrayList<>();

    /**
     * A null list leaves the body's list empty.
     */
    public void setShotList(List<Shot> shots) {
        shotList = new ArrayList<>();
        if (shots == null) {
            return;
        }
        for (Shot shot : shots) {
            RequestBodyShotForPromote item = new RequestBodyShotForPromote();
            item.setShotId(String.valueOf(shot.getId()));
            item.setShotLikeCount((int) shot.getLikesCount());
            shotList.add(item);
        }
    }
}
