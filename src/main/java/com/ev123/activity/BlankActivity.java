/*
 * Abstract base activity that adds a single helper, setStatusBar, which tints the status bar from
 * a colour string such as "#3F51B5".
 */
package com.ev123.activity;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.controller.AppHelper;
import com.controller.Log;

/**
 * 空壳
 **/
public abstract class BlankActivity extends FullScreenActivity {

    /**
     * On Lollipop and later, the window's own status bar colour is set. White or transparent bars
     * also get the light-status-bar flag so that their icons stay visible; for example, "#FFFFFF"
     * parses to Color.WHITE and takes that branch. Older versions get a plain view in that colour,
     * as tall as the status bar, added to the decor view. An unparseable string throws in
     * parseColor and is only logged.
     */
    public void setStatusBar(String statusBarColor){
        try{
            int color = Color.parseColor(statusBarColor);
            View decorView = this.getWindow().getDecorView() ;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if( Color.WHITE != color && Color.TRANSPARENT != color) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }else {
                    //light status bar elements on white or transparent bars
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                this.getWindow().setStatusBarColor(color);
            }else {
                View statusBar = new View(this);
                statusBar.setBackgroundColor(color);
                ((ViewGroup) decorView).addView(statusBar,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        AppHelper.getStatusBarHeight()));
            }
        }catch (Throwable t){
            Log.i(t);
        }
    }



}
