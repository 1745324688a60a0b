// Small working replacement for the OkGo http library (not served by any registry): download progress.
package com.lzy.okgo.model;

public class Progress {

    // 已完成的比例 0..1
    public float fraction;
}
