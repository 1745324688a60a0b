/*
 * Checks the toast helpers. A string resource is shown as its text in a long toast, and plain text
 * is shown with the duration given. Empty or null text shows nothing, which the shadow's toast
 * count proves.
 */
package com.controller;

import android.app.Application;
import android.widget.Toast;

import com.dravoza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void resourceIdShowsItsStringEmptyShowsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        ToastUtils.showToast(R.string.tips);
        assertEquals(app.getString(R.string.tips), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        ToastUtils.showToastWithDuration("上传成功", Toast.LENGTH_SHORT);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        ToastUtils.showToast("");
        ToastUtils.showToast(null);
        // Two toasts means only the resource toast and the text toast were shown; the empty and
        // null calls added none.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
