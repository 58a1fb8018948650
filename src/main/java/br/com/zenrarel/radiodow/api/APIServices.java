/*
 * Declares the REST endpoints as a Retrofit interface, which APIClient turns into a proxy whose
 * methods send the requests. Every method returns void and delivers the outcome asynchronously to
 * its trailing Callback or ResponseCallback. ResponseCallback receives the raw Response without
 * parsing the body. Paths are relative to the versioned endpoint that APIClient configures. Three
 * getPodcasts overloads hit the same path with different ways of passing query parameters.
 */
package br.com.zenrarel.radiodow.api;

import android.support.annotation.Nullable;

import br.com.zenrarel.radiodow.model.Country;
import br.com.zenrarel.radiodow.model.PodcastsRequest;
import br.com.zenrarel.radiodow.model.RadioStation;
import br.com.zenrarel.radiodow.model.SearchOptions;
import br.com.zenrarel.radiodow.model.User;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface APIServices {

    @GET("/countries")
    void getCountries(Callback<ArrayList<Country>> result);

    @GET("/radios")
    void getRadios(Callback<ArrayList<RadioStation>> result);

    /**
     * Fields travel as a form-encoded POST body. The user is not a parameter; the server can
     * identify them only from the headers the interceptor adds.
     */
    @FormUrlEncoded
    @POST("/users/me/change_country")
    void changeCountry(@Field("country_id") long countryID, ResponseCallback response);

    /**
     * Filters by country through a single query parameter; the response body is parsed into a
     * PodcastsRequest.
     */
    @GET("/podcasts")
    void getPodcasts(@Query("country_id") Long countryId, retrofit.Callback<PodcastsRequest> response);

    @GET("/podcasts")
    void getPodcasts(@Nullable @Query("by_unit") Long unitId,
                     @Nullable @Query("by_editorial") Long editorialId,
                     @Nullable @Query("by_date") String date,
                     @Nullable @Query("by_name") String keyword,
                     Callback<PodcastsRequest> podcastsRequestCallback);

    /**
     * APIClient.getFilteredPodcasts calls this overload. The map decides both the query names and
     * the values, so keys must match the by_ names the server expects.
     */
    @GET("/podcasts")
    void getPodcasts(@QueryMap Map<String, Object> filterQueryParams,
                           Callback<PodcastsRequest> podcastsRequestCallback);

    @GET("/podcasts/filter_options")
    void getFilterOptions(Callback<SearchOptions> searchOptionsCallback);

    @GET("/podcasts/units_and_editorials")
    void getUnitsAndEditorials(Callback<SearchOptions> searchOptionsCallback);

    @FormUrlEncoded
    @POST("/users/me/device_token")
    void registerDevice(@Field("device_token") String token, @Field("platform") String platform, ResponseCallback responseCallback);

    /**
     * Has no body. The device token to remove is identified only through the user headers on the
     * request.
     */
    @DELETE("/users/me/device_token")
    void unregisterDevice(ResponseCallback responseCallback);

    @FormUrlEncoded
    @POST("/users/authenticate")
    void login(@Field("email") String email, @Field("password") String password, Callback<User> callback);

    @FormUrlEncoded
    @POST("/users/forgot_my_password")
    void postForgotPasswordRequest(@Field("email") String email, ResponseCallback responseCallback);

    @FormUrlEncoded
    @POST("/contact")
    void postContact(@Field("name") String name, @Field("email") String email, @Field("topic") String topic, @Field("message") String message, Callback<Response> callback);
}
