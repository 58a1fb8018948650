package br.com.zenrarel.radiodow;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application; keeps its context for classes that have none at hand.
 */
public class RDApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
