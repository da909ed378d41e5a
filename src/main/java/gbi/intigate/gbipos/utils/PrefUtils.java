/*
 * Reads and writes string settings in the app's default SharedPreferences: saveToPrefs stores one
 * key and commits, and getFromPrefs returns the stored value or the given default when the key is
 * absent.
 */
package gbi.intigate.gbipos.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String values kept in the app's default SharedPreferences, under the key constants below.
 */
public class PrefUtils {

    public static final String s_wait = "wait";
    public static final String s_is_language = "is_language";
    public static final String s_label = "label";
    public static final String s_Language_id = "Language_id";
    public static final String s_AuthKey = "AuthKey";
    public static final String s_Enable = "Enable";
    public static final String s_CompanyName = "CompanyName";
    public static final String s_CurrencyDefaultID = "CurrencyDefaultID";
    public static final String s_CurrencyDefaultName = "CurrencyDefaultName";
    /**
     * Splash treats only the exact value "1" as logged in, so an empty or any other value sends
     * the user to Login.
     */
    public static final String s_is_loged_in = "is_loged_in";
    public static final String s_reload = "reload";

    public static void saveToPrefs(Context context, String key, String value) {
        // commit() writes synchronously, so a value saved just before another activity starts can
        // already be read there.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static String getFromPrefs(Context context, String key, String defaultValue) {
        // getString throws ClassCastException if a non-String value was stored under the same key.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
