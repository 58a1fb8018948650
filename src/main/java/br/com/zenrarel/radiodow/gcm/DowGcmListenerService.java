/*
 * Receives GCM push messages and shows them as notifications. onMessageReceived reads message,
 * title and url from the payload and drops pushes whose message is empty. When no user is current,
 * it asks the server to remove the device token instead of notifying. Otherwise sendNotification
 * builds a notification that opens either the given url or MainActivity when tapped, using the app
 * name as the fallback title.
 */
package br.com.zenrarel.radiodow.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.model.User;
import br.com.zenrarel.radiodow.ui.MainActivity;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Random;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DowGcmListenerService extends GcmListenerService {

    private static final String TAG = "DowGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Any key missing from the payload yields null.
        String message = data.getString("message");
        String title = data.getString("title");
        String url = data.getString("url");

        Log.d(TAG, "from: " + from);
        Log.d(TAG, "message: " + message);

        // The empty-message check comes before the user check, so an empty push is ignored without
        // making any API call.
        if(TextUtils.isEmpty(message)) {
            Log.d(TAG, "push received, but empty");
            return;
        }
        else if (User.getCurrent() == null) {
            // No user is logged in, so the device should not be receiving pushes
            Log.d(TAG, "push received, but not logged in, let's try to unregister again!");
            // Both callbacks are empty, so the outcome is never checked; each later push that
            // arrives with no current user sends the request again.
            APIClient.getServices().unregisterDevice(new ResponseCallback() {
                @Override
                public void success(Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });

            return;
        }

        sendNotification(this, title, message, url);

    }

    /**
     * The caller has already rejected an empty message, so message is non-empty here.
     */
    private void sendNotification(@NonNull Context ctx, String title, @NonNull String message, @Nullable String url) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each PendingIntent gets a random request code, so notifications that share an identical
        // intent, such as the MainActivity one, get separate PendingIntents unless the random
        // codes collide.
        PendingIntent contentIntent = null;

        // Only a null url selects MainActivity. An empty url string still takes the ACTION_VIEW
        // branch.
        if (url == null) {
            // Create empty intent to open app
            contentIntent = PendingIntent.getActivity(ctx, new Random().nextInt(), new Intent(ctx, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else {
            contentIntent = PendingIntent.getActivity(ctx, new Random().nextInt(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // A null or empty title falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }

        // The notification plays the default sound and lights, dismisses itself when tapped, and
        // shows the full message in big-text style when expanded.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(ctx, R.color.bg_1))
                .setSmallIcon(R.drawable.ic_stat_notify)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(title));

        mBuilder.setContentIntent(contentIntent);
        // A random id gives each push its own notification instead of replacing the previous one;
        // only a colliding id would replace it.
        notificationManager.notify(new Random().nextInt(), mBuilder.build());
    }

}
