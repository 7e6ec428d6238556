package com.dalrodex.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrodex.utils.AppContextHolder;
import com.dalrodex.utils.FilePref;
import com.dalrodex.utils.ISharedPreferencesHelper;
import com.dalrodex.utils.L;

/**
 * Share preferences storage for ads
 */
public class AdsPreferencesStorage implements ISharedPreferencesHelper {

    private static final String TAG = AdsPreferencesStorage.class.getSimpleName();

    /**
     * The file name and key are shared by the setter and the getter. Renaming either orphans flags
     * already stored on devices, and they read back as false.
     */
    private static final String ADS_PREFERENCES = "ads_preferences";
    private static final String ADS_DISABLED = "ads_disabled";
    /**
     * The instance is created eagerly when the class loads and holds no state, so every caller
     * shares it.
     */
    private static final AdsPreferencesStorage sInstance = new AdsPreferencesStorage();

    private AdsPreferencesStorage() {
        // do nothing
    }

    public static AdsPreferencesStorage getInstance() {
        return sInstance;
    }


    /**
     * Save ads status "is app disable ads"
     * @param isDisable true to disable ads
     */
    public void setAdsDisabled(boolean isDisable){

        // get app context
        Context context = AppContextHolder.getApplicationContext();

        // Without a context the value is dropped, not kept for later.
        if (context != null){

            // get share preferences from context
            SharedPreferences pref = context.getSharedPreferences(ADS_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            // put flag that tells whether ads are disabled in application
            apply(editor.putBoolean(ADS_DISABLED, isDisable));

            L.d("%s - set enable ads state to %s.", TAG, isDisable + "");

        } else {

            // if context is null
            L.d("%s - can't set enable ads state to %s. Context is null.", TAG, isDisable + "");
        }
    }


    /**
     * Check is ads disabled
     * @return return true if ads disabled, false by default
     */
    public boolean isAdsDisabled(){

        // This stays false when no context exists, so ads count as enabled.
        boolean result = false;

        // get app context
        Context context = AppContextHolder.getApplicationContext();

        if (context != null){

            // get share preferences from context
            SharedPreferences pref = context.getSharedPreferences(ADS_PREFERENCES, Context.MODE_PRIVATE);

            // get 'ADS_DISABLED' flag
            result = pref.getBoolean(ADS_DISABLED, false);

            L.d("%s - return enable ads state: %s.", TAG, result + "");

        } else {
            L.d("%s - can't get %s. return default: %s. Context is null.", TAG, ADS_DISABLED, result + "");
        }

        return result;
    }


    @Override
    public void apply(SharedPreferences.Editor editor) {
        // commit() writes synchronously on the calling thread, and its success result is not
        // returned.
        editor.commit();
    }

    @Override
    public void apply(FilePref.Editor editor) {
        editor.commit();
    }
}
