// Stand-in for the app maker's Dribbble SDK (velbeto.dribbblesdk), written from its callers.
package velbeto.dribbblesdk.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A Dribbble API v1 follower entry: the user who follows.
 */
public class Follower implements IFollower, Serializable {
    @SerializedName("id") private long mId;
    @SerializedName("created_at") private Date mCreatedAt;
    @SerializedName("follower") private User mUser;

    @Override
    public long getId() { return mId; }

    @Override
    public Date getCreatedAt() { return mCreatedAt; }

    @Override
    public User getUser() { return mUser; }
}
