/*
 * A country together with its podcast list, mapped from the "country" and "podcasts" JSON keys.
 */
package br.com.zenrarel.radiodow.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PodcastsRequest implements Serializable {
    private static final long serialVersionUID = 753369146853208881L;
    @SerializedName("country")
    public Country country;
    @SerializedName("podcasts")
    public ArrayList<Podcast> podcasts;
}
