/*
 * Gson maps the "db_client_id" and "coins" keys of a balance reply onto clientId and coins; unlike
 * AwardResult it is not Serializable.
 */
package velbeto.dribbbleapp.rest.velbeto.backend.models.result;

import com.google.gson.annotations.SerializedName;

public class BalanceResult {

    @SerializedName("db_client_id") String clientId;
    @SerializedName("coins") int coins;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }
}
