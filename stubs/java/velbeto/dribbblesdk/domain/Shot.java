// Stand-in for the app maker's Dribbble SDK (velbeto.dribbblesdk), written from its callers.
package velbeto.dribbblesdk.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A Dribbble API v1 shot.
 */
public class Shot implements Serializable {
    @SerializedName("id") private long mId;
    @SerializedName("title") private String mTitle;
    @SerializedName("description") private String mDescription;
    @SerializedName("images") private Images mImages;
    @SerializedName("views_count") private int mViewsCount;
    @SerializedName("likes_count") private int mLikesCount;
    @SerializedName("comments_count") private int mCommentsCount;
    @SerializedName("attachments_count") private int mAttachmentsCount;
    @SerializedName("html_url") private String mHtmlUrl;
    @SerializedName("created_at") private Date mCreatedAt;
    @SerializedName("updated_at") private Date mUpdatedAt;
    @SerializedName("user") private User mUser;

    public long getId() { return mId; }
    public void setId(long id) { mId = id; }
    public String getTitle() { return mTitle; }
    public void setTitle(String title) { mTitle = title; }
    public String getDescription() { return mDescription; }
    public void setDescription(String description) { mDescription = description; }
    public Images getImages() { return mImages; }
    public void setImages(Images images) { mImages = images; }
    public int getViewsCount() { return mViewsCount; }
    public void setViewsCount(int viewsCount) { mViewsCount = viewsCount; }
    public int getLikesCount() { return mLikesCount; }
    public void setLikesCount(int likesCount) { mLikesCount = likesCount; }
    public int getCommentsCount() { return mCommentsCount; }
    public void setCommentsCount(int commentsCount) { mCommentsCount = commentsCount; }
    public int getAttachmentsCount() { return mAttachmentsCount; }
    public void setAttachmentsCount(int attachmentsCount) { mAttachmentsCount = attachmentsCount; }
    public String getHtmlUrl() { return mHtmlUrl; }
    public void setHtmlUrl(String htmlUrl) { mHtmlUrl = htmlUrl; }
    public Date getCreatedAt() { return mCreatedAt; }
    public void setCreatedAt(Date createdAt) { mCreatedAt = createdAt; }
    public Date getUpdatedAt() { return mUpdatedAt; }
    public void setUpdatedAt(Date updatedAt) { mUpdatedAt = updatedAt; }
    public User getUser() { return mUser; }
    public void setUser(User user) { mUser = user; }

    /**
     * The shot's image URLs; hidpi may be null.
     */
    public static class Images implements Serializable {
        @SerializedName("hidpi") private String mHidpi;
        @SerializedName("normal") private String mNormal;
        @SerializedName("teaser") private String mTeaser;

        public String getHidpi() { return mHidpi; }
        public void setHidpi(String hidpi) { mHidpi = hidpi; }
        public String getNormal() { return mNormal; }
        public void setNormal(String normal) { mNormal = normal; }
        public String getTeaser() { return mTeaser; }
        public void setTeaser(String teaser) { mTeaser = teaser; }
    }
}
