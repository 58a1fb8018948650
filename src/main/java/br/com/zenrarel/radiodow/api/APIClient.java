/*
 * Lazily builds one shared Retrofit proxy for the REST API and provides a builder for podcast
 * filter query maps. The first getServices call sets up Gson with the API date format. It also
 * points the endpoint at the host from a system property plus the version path, and installs an
 * interceptor that adds headers on every request. The proxy is cached in a static field and reused
 * afterwards. PodcastQueryMapBuilder turns optional filters into the map that getFilteredPodcasts
 * passes to the QueryMap variant of getPodcasts.
 */
package br.com.zenrarel.radiodow.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import br.com.zenrarel.radiodow.model.PodcastsRequest;
import br.com.zenrarel.radiodow.model.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class APIClient {


    /**
     * Appended to the host to form the endpoint root, so every service path resolves under it.
     */
    public static final String API_VERSION = "/v1";
    /**
     * System property with the API's scheme and host (e.g. http://127.0.0.1:8080); each address
     * keeps its own default when it is unset.
     */
    public static final String API_HOST_PROPERTY = "radiodow.api.host";
    /**
     * Gson uses this pattern to read and write Date fields: a local date-time to the second, with
     * a literal T and no zone or fraction.
     */
    public final static String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Cached proxy, null until it is first built. Because the field is public, code can also
     * replace it, and getServices will then return the replacement.
     */
    public static APIServices apiServices;

    @NonNull
    public static APIServices getServices() {
        // Returns the cached proxy when one exists; otherwise buildServices creates it, stores it
        // and returns it.
        return apiServices == null ? buildServices() : apiServices;
    }

    /**
     * Forwards the map unchanged to the QueryMap overload of getPodcasts. Retrofit runs the
     * request asynchronously and hands the result or failure to the callback.
     */
    public static void getFilteredPodcasts(@NonNull Map<String, Object> filterParams, @NonNull Callback<PodcastsRequest> podcastsRequestCallback){
        getServices().getPodcasts(filterParams, podcastsRequestCallback);
    }

    private static APIServices buildServices() {

        // Checks the cache again before building, so a second call returns the existing proxy
        // instead of building another.
        if (apiServices == null) {

            Gson gson = new GsonBuilder()
                    .setDateFormat(API_DATE_FORMAT)
                    .create();

            RestAdapter apiClient = new RestAdapter.Builder()
                    .setConverter(new GsonConverter(gson))
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setEndpoint(System.getProperty(API_HOST_PROPERTY, "https://api.podcasts.example") + API_VERSION)
                    .setClient(new OkClient(new OkHttpClient()))
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // The interceptor asks for the current user on each request, so a user
                            // change applies to the next call without rebuilding the proxy.
                            User currentUser = User.getCurrent();

                            // With no current user, no headers are added at all, including Accept.
                            if (currentUser != null) {
                                String token = currentUser.token;
                                String email = currentUser.email;

                                request.addHeader("Accept", "application/json");

                                // Token and email are checked separately; a null or empty value
                                // just leaves out that one header.
                                if (!TextUtils.isEmpty(token)) {
                                    request.addHeader("user_token", token);
                                }

                                if (!TextUtils.isEmpty(email)) {
                                    request.addHeader("user_email", email);
                                }
                            }
                        }
                    })
                    .build();

            apiServices = apiClient.create(APIServices.class);
        }
        return apiServices;
    }

    /**
     * Fluent builder: each setter stores its value and returns this. A null value means the filter
     * is left out of the built map.
     */
    public static class PodcastQueryMapBuilder {
        private Long unitID = null;
        private Long editorialId = null;
        private String date = null;
        private String keyword = null;
        private Long newsLetterId = null;

        public PodcastQueryMapBuilder withKeyWord(@Nullable String keyword) {
            this.keyword = keyword;
            return this;
        }

        public PodcastQueryMapBuilder withEditorialId(@Nullable Long editorialId) {
            this.editorialId = editorialId;
            return this;
        }

        public PodcastQueryMapBuilder withUnitId(@Nullable Long unitId) {
            this.unitID = unitId;
            return this;
        }

        public PodcastQueryMapBuilder withNewsLetterId(@Nullable Long newsLetterId) {
            this.newsLetterId = newsLetterId;
            return this;
        }

        public PodcastQueryMapBuilder withDate(@Nullable String date) {
            this.date = date;
            return this;
        }

        @NonNull
        public Map<String, Object> build() {
            Map<String, Object> map = new HashMap<>();

            // Keyword and date are left out when they are null or empty, so an empty search box
            // adds no by_name key.
            if (!TextUtils.isEmpty(this.keyword)) {
                map.put("by_name", this.keyword);
            }

            if (!TextUtils.isEmpty(this.date)) {
                map.put("by_date", this.date);
            }

            // For ids, null leaves out the key, but 0 sends an empty value. For example,
            // withEditorialId(0L) maps by_editorial to an empty string, while withEditorialId(7L)
            // maps it to 7.
            if (editorialId != null) {
                map.put("by_editorial",
                        editorialId.equals(0L) ? "" : editorialId);
            }

            if (unitID != null) {
                map.put("by_unit",
                        unitID.equals(0L) ? "" : unitID);
            }

            if (newsLetterId != null) {
                map.put("by_newsletter",
                        newsLetterId.equals(0L) ? "" : newsLetterId);
            }

            return map;
        }
    }
}
