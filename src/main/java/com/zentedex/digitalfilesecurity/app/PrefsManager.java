/*
 * Singleton wrapper around one private SharedPreferences file that caches the stored password and
 * the initial-load flag in fields. init or loadPreferences must receive a Context before any
 * getter or setter that touches preferences. Setters update the cache and write with apply, so
 * later reads are served from the cache. getActivationKey instead reads the account JSON through
 * PrefUtils and decrypts the key.
 */
package com.zentedex.digitalfilesecurity.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalrodex.android.security.shredderenterprise.model.AccountDetailsModel;
import com.jalrodex.android.security.shredderenterprise.utils.CryptoUtil;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;

public class PrefsManager {

	public static PrefsManager instance;
    public SharedPreferences preferences;
	public String cachedPassword;
    public boolean initialLoadDone;

	public static PrefsManager getInstance() {
		if(instance == null) instance = new PrefsManager(); 
		return instance;
	}

	/**
	 * Only the first context is used; later calls return the same preferences object.
	 */
	public final SharedPreferences loadPreferences(Context context) {
		if(preferences == null) {
			this.preferences = context.getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);
		}
		
		return preferences;
	}

	public String getActivationKey() {
        PrefUtils prefUtils = new PrefUtils();
            String details = prefUtils.getUserDetails();
            Gson gson = new Gson();
            AccountDetailsModel accountDetailsModel = gson.
                    fromJson(details, AccountDetailsModel.class);
        String activationKey;
        // Gson returns null for missing details, and getSecret then throws inside this try. That
        // case and any decryption failure both produce "Free".
        try {
            activationKey = CryptoUtil.decrypt(accountDetailsModel.getSecret(),
                    accountDetailsModel.getEncrypted());
        }catch (Exception e) {
            activationKey = "Free";
        }
		return activationKey;
	}
    
    /**
     * Once true, the flag is not read again. While false it is reloaded on each call, so a true
     * value written elsewhere is picked up.
     */
    public boolean getInitialDataLoadProgressState() {
        if (!initialLoadDone)
            initialLoadDone = preferences.getBoolean("KEY_INTIAL_LOAD",false);
        return initialLoadDone;
    }

	public String getPassword() {
		// A missing password keeps the cache null, so each call reads preferences again.
		if(cachedPassword == null) {
			cachedPassword = preferences.getString("KEY_PASS", null);
		}
		
		return cachedPassword;
	}

    public SharedPreferences getPreferences() {
        return preferences;
    }

	public void init(Context context) {
		loadPreferences(context);
	}

    public void setInitialDataLoadProgressState(boolean loadComplete) {
        this.initialLoadDone = loadComplete;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_INTIAL_LOAD", loadComplete);
        editor.apply();
    }

	public void setPassword(String password) {
		this.cachedPassword = password;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("KEY_PASS", password);
		editor.apply();
	}
}
