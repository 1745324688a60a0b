/*
 * Holds three string constants in the nested interface permission, each a dotted name under
 * com.ev123.broadcast. As interface fields, they are implicitly public static final.
 */
package com.quaneren;

public interface Manifests {

    public interface permission{
        String GetMessageReceiver = "com.ev123.broadcast.GetMessageReceiver";
        //位置广播
        String GetLocationReceiver = "com.ev123.broadcast.GetLocationReceiver";

        String VersionCheckReceiver = "com.ev123.broadcast.VersionCheckReceiver";
    }

}
