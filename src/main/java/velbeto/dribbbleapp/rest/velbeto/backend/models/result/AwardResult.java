/*
 * Holds a backend reply that Gson maps from the JSON keys "coins" and "take_award". It is
 * Serializable and is the base of the follow and like award results.
 */
package velbeto.dribbbleapp.rest.velbeto.backend.models.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AwardResult implements Serializable{

    @SerializedName("coins")
    private int coins;

    @SerializedName("take_award")
    boolean takeAward;

    public boolean isTakeAward() {
        return takeAward;
    }

    public void setTakeAward(boolean takeAward) {
        this.takeAward = takeAward;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

}
