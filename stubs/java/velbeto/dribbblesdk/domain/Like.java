// Stand-in for the app maker's Dribbble SDK (velbeto.dribbblesdk), written from its callers.
package velbeto.dribbblesdk.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A Dribbble API v1 like; the user's likes list carries the liked shot.
 */
public class Like implements Serializable {
    @SerializedName("created_at") private Date mCreatedAt;
    @SerializedName("shot") private Shot mShot;

    public Date getCreatedAt() { return mCreatedAt; }
    public Shot getShot() { return mShot; }
}
