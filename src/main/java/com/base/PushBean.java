/*
 * Gson model of a push message.
 */
package com.base;

import com.sellebex.Constant;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class PushBean implements Serializable {
    @SerializedName("args")
    public Map<?, ?> args;
    @SerializedName("code")
    public String code;
    @SerializedName("sound")
    public int sound;
    /**
     * This field has no SerializedName, so Gson matches the key "type" by the field name. When the
     * key is absent, the value stays FLAG_DEFAULT (-1).
     */
    public int type = Constant.FLAG_DEFAULT;
    @SerializedName("url")
    public String url;
}
