/*
 * Holds an audio file's relative path; getApiUrl prefixes it with the host from the API host
 * system property, or a built-in default when that property is unset.
 */
package br.com.zenrarel.radiodow.model;

import br.com.zenrarel.radiodow.api.APIClient;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AudioFile implements Serializable {

    private static final long serialVersionUID = -2087561111511499961L;
    @SerializedName("url")
    public String url;

    public String getApiUrl() {
        return System.getProperty(APIClient.API_HOST_PROPERTY, "http://api.podcasts.example") + url;
    }
}
