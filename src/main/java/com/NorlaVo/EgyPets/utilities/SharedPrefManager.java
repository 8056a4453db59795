package com.NorlaVo.EgyPets.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.NorlaVo.EgyPets.model.UserModel;
import com.google.gson.Gson;

/**
 * Keeps the signed-in user as Gson JSON in its own SharedPreferences file.
 */
public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "user_session";
    private static final String KEY_USER = "user";

    private SharedPreferences mPreferences;

    private SharedPrefManager(Context context) {
        mPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    // Android caches the preferences file itself, so a fresh wrapper per call holds no state of its own.
    public static SharedPrefManager getInstance(Context context) {
        return new SharedPrefManager(context);
    }

    public void userLogin(UserModel user) {
        mPreferences.edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public boolean isLoggedIn() {
        return mPreferences.contains(KEY_USER);
    }

    // When nobody is signed in this is an empty user whose api token is null.
    public UserModel getUser() {
        return new Gson().fromJson(mPreferences.getString(KEY_USER, "{}"), UserModel.class);
    }

    public void logout() {
        mPreferences.edit().clear().apply();
    }
}
