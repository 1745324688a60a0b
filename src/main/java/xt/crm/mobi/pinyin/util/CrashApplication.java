package xt.crm.mobi.pinyin.util;

import android.app.Application;
import android.content.Context;

/**
 * 应用基类: 保存 Application 实例, 供 getContext() 在任何地方取得.
 */
public class CrashApplication extends Application {

    private static Context context;

    /** @return 本应用的 Application 实例 (尚未创建时为 null) */
    public static Context getContext() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here, not in onCreate, because content providers are created between
        // attachBaseContext and onCreate.
        context = this;
    }
}
