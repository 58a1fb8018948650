/*
 * Gson-mapped login failure body holding a numeric code and the errors text as a single string.
 */
package br.com.zenrarel.radiodow.api;

import com.google.gson.annotations.SerializedName;

public class LoginError {

    @SerializedName("code")
    public int code;

    @SerializedName("errors")
    public String errorDetails;
}
