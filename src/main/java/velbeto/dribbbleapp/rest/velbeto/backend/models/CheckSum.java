/*
 * Holds the checksum_code string from backend JSON, filled by Gson; the fixed serialVersionUID
 * keeps its Java serialized form stable.
 */
package velbeto.dribbbleapp.rest.velbeto.backend.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckSum implements Serializable{

    private static final long serialVersionUID = 3345502494673105417L;

    @SerializedName("checksum_code")
    private String checksumCode;

    public String getChecksumCode() {
        return checksumCode;
    }

    public void setChecksumCode(String checksumCode) {
        this.checksumCode = checksumCode;
    }
}
