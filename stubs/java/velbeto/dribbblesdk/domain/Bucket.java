// Stand-in for the app maker's Dribbble SDK (velbeto.dribbblesdk), written from its callers.
package velbeto.dribbblesdk.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A Dribbble API v1 bucket.
 */
public class Bucket implements Serializable {
    @SerializedName("id") private long mId;
    @SerializedName("name") private String mName;
    @SerializedName("description") private String mDescription;

    public long getId() { return mId; }
    public void setName(String name) { mName = name; }
    public void setDescription(String description) { mDescription = description; }

    // The bucket chooser lists buckets through an ArrayAdapter, which shows toString().
    @Override
    public String toString() { return mName; }
}
