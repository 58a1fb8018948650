/*
 * Describes a country read from JSON, with nested background image URLs, and exposes the Android
 * background address through ApplicationUtils.preppendApi. Equality and hashing use only id, name
 * and language, so two countries that differ only in background images compare equal.
 */
package br.com.zenrarel.radiodow.model;

import br.com.zenrarel.radiodow.util.ApplicationUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Country implements Serializable {

    private static final long serialVersionUID = 8276663048964261101L;
    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("language")
    public String language;

    @SerializedName("background_image")
    public BackGroundUrls backgroundImages;

    /**
     * Non-static inner class, so each instance keeps a reference to an enclosing Country.
     */
    public class BackGroundUrls implements Serializable {
        private static final long serialVersionUID = -1870910085937853788L;
        @SerializedName("url")
        public String url;
        @SerializedName("android")
        public DeviceUrl androidBackgroundUrl;
        @SerializedName("cover")
        public DeviceUrl coverBackgroundUrl;
    }

    public class DeviceUrl implements Serializable {
        private static final long serialVersionUID = -6199437802134326101L;
        @SerializedName("url")
        public String url;
    }

    public String getRadioImageBackgroundUrl() {
        // Returns null when the background block or its android entry is missing, so callers must
        // check before loading; the cover entry is not used here.
        return (backgroundImages == null || backgroundImages.androidBackgroundUrl == null) ? null :
                ApplicationUtils.preppendApi(backgroundImages.androidBackgroundUrl.url);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Country country = (Country) o;

        if (id != country.id) return false;
        if (name != null ? !name.equals(country.name) : country.name != null) return false;
        return !(language != null ? !language.equals(country.language) : country.language != null);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, then mixes in name
        // and language with the usual 31 multiplier.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        return result;
    }
}
