/*
 * Loads assets/client_config.properties once, as UTF-8, and caches the result in a synchronized
 * singleton. A missing or unreadable file is logged and still cached as an empty configuration, so
 * it is not read again. Only a call made with no context at all returns an empty object that is
 * not cached.
 */
package xt.crm.mobi.c.base;

import android.content.Context;

import com.controller.Log;
import com.ev123.activity.MainApplication;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 应用配置: assets/client_config.properties, 只读取一次.
 */
public class AppConfig {

    public static final String FILE_NAME = "client_config.properties";

    private static AppConfig instance;

    public final Properties properties = new Properties();

    private AppConfig() {
    }

    /**
     * context 为空时使用 MainApplication.getContext(); 两者都没有时返回一个空配置 (不缓存, 下次再读).
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        Context ctx = context != null ? context : MainApplication.getContext();
        AppConfig config = new AppConfig();
        if (ctx == null) {
            return config;
        }
        InputStream in = null;
        try {
            in = ctx.getAssets().open(FILE_NAME);
            // Reading through a UTF-8 reader lets values hold non-ASCII text directly, whereas
            // Properties.load(InputStream) assumes ISO-8859-1.
            config.properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Throwable e) {
            Log.i(e);
        } finally {
            if (in != null) {
                try {
                    // A failure to close is ignored because the values have already been loaded.
                    in.close();
                } catch (Throwable ignored) {
                }
            }
        }
        instance = config;
        return instance;
    }

    /**
     * @return 配置值, 没有该键时为 null
     */
    public String getString(String key) {
        if (key == null) {
            return null;
        }
        return properties.getProperty(key);
    }
}
