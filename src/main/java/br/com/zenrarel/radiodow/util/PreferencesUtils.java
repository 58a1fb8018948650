/*
 * Stores arbitrary objects as Gson JSON strings in one private SharedPreferences file, keyed by
 * name. set serializes and writes; the get overloads read the string back and deserialize it into
 * a Class, or into a Type for generic types such as lists. hasKey and clear check for and remove
 * single entries.
 */
package br.com.zenrarel.radiodow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

@SuppressWarnings("unused")
public class PreferencesUtils {

    private static final String PREFERENCES_NAME = "RADIO_DOW_PREFERENCES";

    public static void set(Context context, String name, Object object) {
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        getPreferences(context).edit().putString(name, new Gson().toJson(object)).apply();
    }

    public static <T> T get(Context context, String name, Type classType) {
        // A missing key yields a null string, which Gson turns into a null result.
        return new Gson().fromJson(getPreferences(context).getString(name, null), classType);
    }

    public static <T> T get(Context context, String name, Class<T> classType) {
        return new Gson().fromJson(getPreferences(context).getString(name, null), classType);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean hasKey(Context context, String name) {
        return getPreferences(context).contains(name);
    }

    public static void clear(Context context, String name) {
        getPreferences(context).edit().remove(name).apply();
    }
}
