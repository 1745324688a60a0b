/*
 * Application that keeps a static reference to itself and stores login state, the token and the
 * user id, in PreferenceStore. Each token change re-syncs push settings through PushManager.
 */
package com.ev123.activity;

import android.content.Context;

import androidx.annotation.Nullable;

import com.controller.PushManager;
import com.ev123.util.PreferenceStore;

import xt.crm.mobi.pinyin.util.CrashApplication;

public class MainApplication extends CrashApplication {

    public static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        try {
            // Assigned before super.attachBaseContext runs, so code reached from it can already
            // call getInstance.
            instance = this;
            super.attachBaseContext(base);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String getToken(){
        return PreferenceStore.get("token");
    }

    public String getUserIdString(){
        return PreferenceStore.get("user_id");
    }

    /**
     * Only the no-argument form, or a null array, removes the token. login(null) passes a
     * one-element array holding null, so it takes the put branch instead. Any arguments after the
     * first are ignored.
     */
    public MainApplication setToken(@Nullable final String...args){
        if(null == args || args.length <= 0){
            PreferenceStore.remove("token");
            PushManager.syncPushConfig();
            return this;
        }
        PreferenceStore.put("token", args[0]);
        PushManager.syncPushConfig();
        return this;
    }
    public MainApplication setUserId(@Nullable final String...args){
        if(null == args || args.length <= 0){
            PreferenceStore.remove("user_id");
            return this;
        }
        PreferenceStore.put("user_id", args[0]);
        return this;
    }

    public MainApplication withUser(@Nullable final String userId) {
        return setUserId(userId);
    }

    public MainApplication login(@Nullable final String token) {
        return setToken(token);
    }

    public MainApplication currentUser() {
        return this;
    }

    /**
     * Clears the user id first and then the token, so the push sync inside setToken runs after
     * both are gone.
     */
    public MainApplication logout() {
        return setUserId().setToken();
    }

}
