/*
 * Base activity with two jobs. It works around the Android 8.0 rule that a translucent or floating
 * activity with a fixed orientation fails in onCreate, and it owns one loading dialog. onCreate
 * clears the orientation by reflection before calling super. setRequestedOrientation ignores
 * requests on that version for such windows. createLoading runs in onCreate, so later showLoading
 * and dismissLoading calls act on that dialog.
 */
package com.ev123.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.controller.Log;
import com.controller.StringUtils;
import com.dravoza.R;
import com.wrapper.LoadingDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class FullScreenActivity extends AppCompatActivity {

    /**
     * Null until createLoading succeeds. If creation throws, it stays null, and showLoading then
     * only returns null.
     */
    @Nullable
    protected LoadingDialog loadingDialog;

    /**
     * Writes SCREEN_ORIENTATION_UNSPECIFIED into Activity's private mActivityInfo field. Returns
     * false if the field is missing or reflection is refused.
     */
    private boolean unlockOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(this);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Throwable e) {
            Log.i(e);
            return false;
        }
    }

    /**
     * Reads the framework's Window style attributes for this activity's theme. It then asks the
     * hidden ActivityInfo.isTranslucentOrFloating whether the window is translucent or floating.
     * Any reflection failure yields false, and the TypedArray is recycled in every case.
     */
    private boolean isTranslucentWindow(){
        boolean result = false;
        TypedArray ta = null;
        try {
            Class windowClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = windowClass.getDeclaredField("Window");
            windowField.setAccessible(true);
            int[] ids = (int[]) windowField.get(null);
            ta = this.obtainStyledAttributes(ids);
            Method isTranslucentOrFloating = ActivityInfo.class.getDeclaredMethod("isTranslucentOrFloating",
                    new Class[]{TypedArray.class});
            isTranslucentOrFloating.setAccessible(true);
            result = (Boolean) isTranslucentOrFloating.invoke(null, ta);
            isTranslucentOrFloating.setAccessible(false);
        } catch (Throwable e) {
            Log.i(e);
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }
        return result;
    }

    public LoadingDialog dismissLoading(){
        try {
            if(null != this.loadingDialog && this.loadingDialog.isShowing()){
                this.loadingDialog.dismiss();
            }
            return this.loadingDialog;
        }catch (Throwable t){
            Log.i(t);
        }
        return this.loadingDialog;
    }
    public LoadingDialog createLoading(){
        try {
            this.loadingDialog = new LoadingDialog.Builder(this)
                    .setMessage(this.getResources().getString(R.string.loading))
                    .setCancelable(true)
                    .create();
            return this.loadingDialog;
        }catch (Throwable t){
            Log.i(t);
        }
        return this.loadingDialog;
    }
    /**
     * params go to updateContent before the dialog is shown. A dialog that is already visible is
     * updated without a second show call.
     */
    public <T> LoadingDialog showLoading(T... params) {
        try{

            if (null != this.loadingDialog){
                this.loadingDialog.updateContent(params);
                if(!this.loadingDialog.isShowing()){
                    this.loadingDialog.show();
                }
            }
            return this.loadingDialog;

        }catch (Throwable e){

            Log.i(e);

        }

        return this.loadingDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate, because the orientation check that fails happens
        // inside it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentWindow()) {
            Log.i(StringUtils.format("Orientation fix when Oreo, result -> %s",unlockOrientation()));
        }
        super.onCreate(savedInstanceState);
        createLoading();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        try{
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentWindow()) {
                Log.i("Avoid calling setRequestedOrientation when Oreo.");
            } else {
                super.setRequestedOrientation(requestedOrientation);
            }
        }catch (Throwable t){
            Log.i(t);
        }
    }

}
