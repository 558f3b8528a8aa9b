/*
 * Reads the backend profile, with coins and two flags, through Gson; keys missing from the JSON
 * leave 0 and false.
 */
package velbeto.dribbbleapp.rest.velbeto.backend.models.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The backend profile. Put whole into a Bundle by startPromotion, hence Serializable.
 */
public class ProfileResult implements Serializable {

    /**
     * Kept fixed so that a profile serialized into a Bundle reads back after the class changes.
     */
    private static final long serialVersionUID = 4110263873126459402L;

    @SerializedName("coins")
    private int coins;

    /**
     * The key is spelled "promoute" in the JSON and must stay that way to match it.
     */
    @SerializedName("promoute")
    private boolean promote;

    @SerializedName("follow_us_special")
    private boolean followUsSpecial;

    public int getCoins() {
        return coins;
    }

    public boolean isPromote() {
        return promote;
    }

    public boolean isFollowUsSpecial() {
        return followUsSpecial;
    }
}
