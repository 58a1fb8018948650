/*
 * Static helpers shared by the app's screens: they turn a Retrofit failure into a localized
 * message for the user, give a RecyclerView a linear layout, build absolute API URLs from relative
 * paths, and share a podcast's deep link through an ACTION_SEND intent. The methods keep no state
 * and do not depend on each other.
 */
package br.com.zenrarel.radiodow.util;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.api.ApiError;
import br.com.zenrarel.radiodow.model.Podcast;

import retrofit.RetrofitError;

public class ApplicationUtils {

    /**
     * NETWORK failures get a fixed network message. HTTP failures have their body parsed as
     * ApiError, which then builds the text. Any other kind falls back to the unknown-error string.
     */
    public static String getMessage(Context context, RetrofitError error) {
        switch (error.getKind()) {
            case NETWORK:
                return context.getString(R.string.error_network);
            case HTTP:
                try {
                    ApiError apiError = (ApiError) error.getBodyAs(ApiError.class);
                    return apiError.getMessage(context);
                } catch (Exception ex) {
                    return context.getString(R.string.error_unknown);
                }
            default:
                return context.getString(R.string.error_unknown);
        }
    }

    public static void configureRecyclerViewLinearLayout(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public static String preppendApi(String url) {
        if(url == null)
            return null;
        // The host is read from a system property on every call, with the built-in default used
        // when it is unset. No separator is added, so a url of "/podcasts" becomes the host
        // followed by "/podcasts".
        return System.getProperty(APIClient.API_HOST_PROPERTY, "https://api.podcasts.example") + url;
    }

    public static void sharePodcast(Context context, Podcast podcast) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Only the podcast's deep link is shared, as plain text, and podcast must not be null.
        sendIntent.putExtra(Intent.EXTRA_TEXT, podcast.deepLinkUrl);
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }
}
