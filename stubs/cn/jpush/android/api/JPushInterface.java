// Plain stand-in for the JPush push SDK (not served by any registry): no network; keeps the registration id, alias and
// tags in the app's SharedPreferences file "jpush_stub".
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The sequence argument appears only in debug logs, and no tag or alias result is ever delivered,
 * whereas the real SDK answers each of these calls asynchronously through its message receiver.
 */
public class JPushInterface {

    private static final String PREFERENCES_NAME = "jpush_stub";

    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static final String KEY_ALIAS = "alias";

    private static final String KEY_TAGS = "tags";

    private static boolean debugMode;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void debug(String text) {
        if (debugMode) {
            android.util.Log.d("JPush", text);
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * 初始化: 第一次时生成并保存注册id
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = preferences(context);
        if (preferences.getString(KEY_REGISTRATION_ID, "").isEmpty()) {
            // The id is a random UUID made on the device, unlike the real SDK, where the push
            // server assigns the id after registration.
            preferences.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString()).apply();
        }
        debug("init -> " + preferences.getString(KEY_REGISTRATION_ID, ""));
    }

    /**
     * 注册id, 未初始化时为 ""
     */
    public static String getRegistrationID(Context context) {
        return context == null ? "" : preferences(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void getAllTags(Context context, int sequence) {
        if (context == null) {
            return;
        }
        debug("getAllTags -> " + sequence + " -> " + preferences(context).getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    public static void setAlias(Context context, int sequence, String alias) {
        if (context == null) {
            return;
        }
        preferences(context).edit().putString(KEY_ALIAS, alias).apply();
        debug("setAlias -> " + sequence + " -> " + alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        if (context == null) {
            return;
        }
        preferences(context).edit().remove(KEY_ALIAS).apply();
        debug("deleteAlias -> " + sequence);
    }

    /**
     * 设置标签 (覆盖原有的全部标签)
     */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        if (context == null) {
            return;
        }
        Set<String> copy = tags == null ? new HashSet<String>() : new HashSet<>(tags);
        preferences(context).edit().putStringSet(KEY_TAGS, copy).apply();
        debug("setTags -> " + sequence + " -> " + copy);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = preferences(context);
        Set<String> saved = new HashSet<>(preferences.getStringSet(KEY_TAGS, new HashSet<String>()));
        if (tags != null) {
            saved.removeAll(tags);
        }
        preferences.edit().putStringSet(KEY_TAGS, saved).apply();
        debug("deleteTags -> " + sequence + " -> " + tags);
    }
}
