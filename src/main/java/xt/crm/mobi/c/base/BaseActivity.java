/*
 * Base activity that stores itself in mContext, gets the shared ActionManager in onCreate, and
 * then calls setContent so subclasses can build their layout. On every resume it binds itself as
 * ActionManager's current activity, so the static activity field follows the most recently resumed
 * screen.
 */
package xt.crm.mobi.c.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 界面基类: mContext (本 Activity), ctrler (ActionManager); 创建时调用 setContent().
 */
public class BaseActivity extends AppCompatActivity {

    public Activity mContext;

    public ActionManager ctrler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ctrler = ActionManager.getInstance(this);
        // setContent runs after ctrler is assigned, so subclasses can already use the controller
        // while building their layout.
        setContent();
    }

    /** 子类在这里设置布局 */
    protected void setContent() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ctrler == null) {
            ctrler = ActionManager.getInstance(this);
        }
        ctrler.bindActivity(this);
    }
}
