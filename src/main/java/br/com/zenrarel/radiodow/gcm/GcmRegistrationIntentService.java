/*
 * Obtains a GCM instance-ID token on the IntentService worker thread and registers it with the API
 * for the current user. startRegistration starts the service. onHandleIntent requests the token
 * for the configured sender id, passes it to sendRegistrationToServer, and stores in preferences
 * whether that step completed. The registration call goes out only when User.getCurrent() returns
 * a user.
 */
package br.com.zenrarel.radiodow.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.zenrarel.radiodow.R;
import br.com.zenrarel.radiodow.api.APIClient;
import br.com.zenrarel.radiodow.model.User;
import br.com.zenrarel.radiodow.util.PreferencesUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GcmRegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String PLATFORM = "android";
    /**
     * Preference key. It is set to true once the token is fetched and sendRegistrationToServer has
     * returned. That includes the cases where no request was sent because there is no user, and
     * where the asynchronous request later fails.
     */
    private static final String GCM_TOKEN_SENT_TO_SERVER = "GCM_TOKEN_SENT_TO_SERVER";


    public GcmRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Make a call to Instance API
        InstanceID instanceID = InstanceID.getInstance(this);
        String senderId = getString(R.string.gcm_defaultSenderId);
        String token = null;
        // getToken blocks on network I/O, which is acceptable because onHandleIntent runs off the
        // main thread.
        try {
            // request token that will be used by the server to send push notifications
            token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            // pass along this data
            Log.i(TAG, "Got this token bro");
            sendRegistrationToServer(token);
            PreferencesUtils.set(this, GCM_TOKEN_SENT_TO_SERVER, true);

        } catch ( IOException e) {
            Log.d(TAG, "Token refresh failed -_-", e);
            PreferencesUtils.set(this, GCM_TOKEN_SENT_TO_SERVER, false);
        }
    }

    private void sendRegistrationToServer(String token) {
        // Only register if there's a user logged in
        User currentUser = User.getCurrent();

        // With no current user, nothing is sent and the token is discarded, yet the caller still
        // records true.
        if (currentUser != null) {
            APIClient.getServices().registerDevice(token, PLATFORM, new ResponseCallback() {
                @Override
                public void success(Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * Each call queues another intent, and IntentService handles queued intents one at a time.
     */
    public static void startRegistration(Context ctx) {
        Intent intentService = new Intent(ctx, GcmRegistrationIntentService.class);
        ctx.startService(intentService);
    }

}
