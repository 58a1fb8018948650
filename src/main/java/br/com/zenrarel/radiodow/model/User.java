/*
 * Keeps the current user's email and authentication token, cached once in memory and persisted as
 * JSON in private shared preferences. getCurrent reads preferences only while the cache is empty;
 * setCurrent writes first, then updates the cache.
 */
package br.com.zenrarel.radiodow.model;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zenrarel.radiodow.RDApplication;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {
    private static final long serialVersionUID = -7711552054778087332L;
    private static final String USER_PREFERENCES = "USER_PREFERENCES";
    private static final String CURRENT_USER = "CURRENT_USER";

    @SerializedName("email")
    public String email;

    @SerializedName("authentication_token")
    public String token;

    /**
     * Has no SerializedName, so Gson uses the field name selectedCountry as its JSON key.
     */
    public Country selectedCountry;

    private static User currentUser;

    private static SharedPreferences getUserPreferences() {
        return RDApplication.getContext().getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static User getCurrent() {
        if (currentUser == null) {
            String json = getUserPreferences().getString(CURRENT_USER, null);
            // If nothing was stored, json is null and Gson returns null, so the lookup repeats on
            // later calls.
            currentUser = new Gson().fromJson(json, User.class);
        }
        return currentUser;
    }

    public static void setCurrent(User user) {
        getUserPreferences().edit().putString(CURRENT_USER, new Gson().toJson(user)).commit();
        currentUser = user;
    }

}
