/*
 * A station name and stream URL, mapped from JSON.
 */
package br.com.zenrarel.radiodow.model;

import com.google.gson.annotations.SerializedName;

public class RadioStation {
    @SerializedName("name")
    public String name;

    @SerializedName("url")
    public String url;
}
