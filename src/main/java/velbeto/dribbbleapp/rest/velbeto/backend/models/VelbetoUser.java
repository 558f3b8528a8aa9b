/*
 * Gson model for a backend user: a client id, an auth token, a coin count and a promotion flag,
 * each bound to a snake_case JSON key. Keys missing from the JSON leave null, 0 and false.
 */
package velbeto.dribbbleapp.rest.velbeto.backend.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VelbetoUser implements Serializable{

    private static final long serialVersionUID = 2837043791191080471L;

    @SerializedName("db_client_id")
    private String dbClientId;

    @SerializedName("db_auth_token")
    private String dbAuthToken;

    @SerializedName("coins")
    private int coins;

    /**
     * The JSON key is spelled promoute, so the annotation value has to stay as it is for Gson to
     * fill this field.
     */
    @SerializedName("promoute")
    private boolean promote;

    public String getDbClientId() {
        return dbClientId;
    }

    public void setDbClientId(String dbClientId) {
        this.dbClientId = dbClientId;
    }

    public String getDbAuthToken() {
        return dbAuthToken;
    }

    public void setDbAuthToken(String dbAuthToken) {
        this.dbAuthToken = dbAuthToken;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public boolean isPromote() {
        return promote;
    }

    public void setPromote(boolean promote) {
        this.promote = promote;
    }
}
