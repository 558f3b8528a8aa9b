// Stand-in for the app maker's Dribbble SDK (velbeto.dribbblesdk), written from its callers.
package velbeto.dribbblesdk.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * A Dribbble API v1 user.
 */
public class User implements Serializable {
    @SerializedName("id") private long mId;
    @SerializedName("name") private String mName;
    @SerializedName("username") private String mUserName;
    @SerializedName("avatar_url") private String mAvatarUrl;
    @SerializedName("bio") private String mBio;
    @SerializedName("location") private String mLocation;
    // Link name to URL, e.g. "web", "twitter".
    @SerializedName("links") private Map<String, String> mLinks;
    @SerializedName("followers_count") private int mFollowersCount;
    @SerializedName("followings_count") private int mFollowingCount;
    @SerializedName("likes_count") private int mLikesCount;
    @SerializedName("shots_count") private int mShotsCount;
    @SerializedName("teams_count") private int mTeamsCount;
    @SerializedName("teams_url") private String mTeamsUrl;
    @SerializedName("pro") private boolean mPro;

    public long getId() { return mId; }
    public void setId(long id) { mId = id; }
    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public String getUserName() { return mUserName; }
    public void setUserName(String userName) { mUserName = userName; }
    public String getAvatarUrl() { return mAvatarUrl; }
    public void setAvatarUrl(String avatarUrl) { mAvatarUrl = avatarUrl; }
    public String getBio() { return mBio; }
    public String getLocation() { return mLocation; }
    public Map<String, String> getLinks() { return mLinks; }
    public int getFollowersCount() { return mFollowersCount; }
    public int getFollowingCount() { return mFollowingCount; }
    public int getLikesCount() { return mLikesCount; }
    public int getShotsCount() { return mShotsCount; }
    public int getTeamsCount() { return mTeamsCount; }
    public String getTeamsUrl() { return mTeamsUrl; }
    public boolean isPro() { return mPro; }
}
