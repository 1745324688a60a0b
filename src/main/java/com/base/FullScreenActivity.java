/*
 * Base activity that works around an orientation restriction on Android 8.0 (API 26) only. When
 * the theme is translucent or floating, onCreate first sets the orientation in this activity's own
 * ActivityInfo to unspecified, using reflection. Any later orientation requests are dropped. Both
 * steps rely on isWindowTranslucent, which reads the theme through hidden framework members. If
 * that reflection fails, the window counts as opaque and the platform behaves as usual.
 */
package com.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.controller.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import xt.crm.mobi.c.base.BaseActivity;

public abstract class FullScreenActivity extends BaseActivity {

    /**
     * Overwrites the private mActivityInfo of this activity with an unspecified orientation.
     * Returns false if the field is missing or cannot be accessed.
     */
    private boolean resetScreenOrientation() {
        boolean result = false;
        try {
            final Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            final ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            result = true;
        } catch (Throwable e) {
            Log.i(e);
        }
        return result;
    }

    /**
     * Looks up the hidden Window attribute array, resolves it against this activity's theme, and
     * passes the result to the hidden static isTranslucentOrFloating. Any failure leaves the
     * result false, and the attributes are recycled either way.
     */
    private boolean isWindowTranslucent() {
        boolean result = false;
        TypedArray typedArray = null;
        try {
            final Class<?> cls = Class.forName("com.android.internal.R$styleable");
            final Field field = cls.getDeclaredField("Window");
            field.setAccessible(true);
            typedArray = obtainStyledAttributes((int[]) field.get(null));
            final Method method = ActivityInfo.class.getDeclaredMethod("isTranslucentOrFloating", TypedArray.class);
            method.setAccessible(true);
            result = (boolean) method.invoke(null, typedArray);
            method.setAccessible(false);
        } catch (Throwable e) {
            Log.i(e);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The reset has to run before super.onCreate, because that is where the platform
            // checks the requested orientation.
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
                if (isWindowTranslucent()) {
                    Log.i(String.format("Orientation fix when Oreo, result -> %s", resetScreenOrientation()));
                }
            }
        } catch (Throwable e) {
            Log.i(e);
        }
        try {
            super.onCreate(savedInstanceState);
        } catch (Throwable e) {
            Log.i(e);
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        try {
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
                if (isWindowTranslucent()) {
                    Log.i("Avoid calling setRequestedOrientation when Oreo.");
                    return;
                }
            }
            super.setRequestedOrientation(requestedOrientation);
        } catch (Throwable e) {
            Log.i(e);
        }
    }

}
