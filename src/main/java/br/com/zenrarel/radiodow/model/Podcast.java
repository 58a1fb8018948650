/*
 * Describes one podcast episode read from JSON: ids, audio file, text, creation date, image set
 * and duration. The image helpers build full URLs from relative paths, hasThumbnail guards the
 * thumb chain, and getDuration prefers the numeric seconds field, falling back to the raw duration
 * string.
 */
package br.com.zenrarel.radiodow.model;

import android.text.TextUtils;

import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.util.ApplicationUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Podcast implements Serializable {

    private static final long serialVersionUID = -6891801331275887391L;

    @SerializedName("id")
    public long id;
    @SerializedName("country_id")
    public long countryId;
    @SerializedName("unit_id")
    public long unitId;
    @SerializedName("editorial_id")
    public long editorialId;
    @SerializedName("audio_file")
    public AudioFile audioFile;
    @SerializedName("description")
    public String description;
    @SerializedName("title")
    public String title;
    @SerializedName("duration")
    public String duration;
    @SerializedName("created_at")
    public Date createdAt;
    @SerializedName("image")
    public PodcastImage image;
    @SerializedName("deep_link")
    public String deepLinkUrl;
    @SerializedName("duration_in_seconds")
    public long durantionInSeconds;

    public class PodcastImage implements Serializable {
        private static final long serialVersionUID = 7952427201951699918L;
        @SerializedName("url")
        public String url;
        @SerializedName("cover")
        public ImageUrl cover;
        @SerializedName("thumb")
        public ImageUrl thumb;

        /**
         * Unlike ImageUrl.getApiUrl, this goes through ApplicationUtils.preppendApi rather than
         * reading the host property directly.
         */
        public String getApiUrl(){
            return ApplicationUtils.preppendApi(url);
        }
    }

    public class ImageUrl implements Serializable {
        private static final long serialVersionUID = 7898229648271231544L;
        @SerializedName("url")
        public String url;
        public String getApiUrl(){
            return System.getProperty(APIClient.API_HOST_PROPERTY, "http://api.podcasts.example") + url;
        }
    }

    public boolean hasThumbnail() {
        // Checks image, thumb and url in turn so callers can then read image.thumb.url without
        // null checks; an empty url counts as no thumbnail.
        return this.image != null && this.image.thumb != null && !TextUtils.isEmpty(image.thumb.url);
    }

    public String getDuration() {
        // Zero seconds is taken as unset, so the duration string is returned unchanged, possibly
        // null.
        return this.durantionInSeconds == 0 ? duration : formatDuration(durantionInSeconds);
    }

    /*
    * Formats a duration given in seconds as "[HHh ]MMm SSs".
    */
    private String formatDuration(long durantionInSeconds) {
        // Example: 3725 seconds gives 1 hour with 125 left, then 2 minutes and 5 seconds,
        // formatted "01h 02m 05s"; 125 alone gives "02m 05s" because the hour part is skipped at
        // zero.
        long hours = durantionInSeconds / 3600;
        long secondsInHour = durantionInSeconds % 3600;
        long minutes = secondsInHour / 60;
        long seconds = secondsInHour % 60;
        StringBuilder durationBuilder = new StringBuilder();
        if (hours > 0) {
            durationBuilder.append(String.format("%02dh ", hours));
        }
        durationBuilder.append(String.format("%02dm ", minutes));
        durationBuilder.append(String.format("%02ds", seconds));
        return durationBuilder.toString();
    }
}
