/*
 * Handles a launch intent and closes at once. onCreate makes the window full-screen and brings the
 * app forward or opens its entry screen. verifyIntentData then looks for a "data" entry in the uri
 * query and in the extras, and passes its value to handlePushData. That method parses the value as
 * a PushBean and acts on its type: 0 opens EV123Activity with the bean's url, 1 posts the bean's
 * code through queryPush, whose PushCallback only logs the outcome, and 2 logs the bean. finish()
 * runs after these steps however they end.
 */
package com.ev123.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import com.base.PushBean
import com.controller.AppHelper
import com.controller.Log
import com.controller.ResponseParser
import com.controller.StringUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

public class MultipleFunctionActivity: BlankActivity() {

    private fun  launchApplication() {
        try {
            // Falls back to AppHelper.openEntryActivity only when bringAppToFront returns false.
            if (!AppHelper.bringAppToFront()) {
                AppHelper.openEntryActivity(this)
            }
        } catch (e: Throwable) {
            Log.i(e)
        }
    }

    private fun  queryPush(state: Boolean, code: String) {
        try {
            OkGo.post<String>("https://www.baidu.com/push").apply {
                // Tagging the request with this activity lets OkGo cancel it by tag.
                tag(this@MultipleFunctionActivity)
                params("code", code)
            }.execute(PushCallback(state))
        } catch (e: Throwable) {
            Log.i(e)
        }
    }

    /**
     * Returns false when the JSON does not parse to a bean, when type is not 0, 1 or 2, or when a
     * step throws. Otherwise it returns true even if nothing was done, such as for type 0 with
     * state false or no url, or type 2 with sound other than 1.
     */
    private fun  handlePushData(state: Boolean, json: String?): Boolean {
        try {
            val bean = ResponseParser.fromJson(json, PushBean::class.java) ?: return false
            when (bean.type) {
                0 -> {
                    if (state) {
                        bean.url?.let { url ->
                            val intent = Intent()
                            try {
                                intent.setClass(this, EV123Activity::class.java)
                                intent.putExtra("url", url)
                                startActivity(intent)
                            } catch (e: Throwable) {
                                Log.i(e)
                            }
                        }
                    }
                }
                1 -> {
                    queryPush(state, bean.code)
                }
                2 -> {
                    if (1 == bean.sound) {
                        Log.i(bean)
                    }

                }
                else -> return false
            }
        } catch (e: Throwable) {
            Log.i(e)
            return false
        }
        return true
    }

    /**
     * Hands a "data" entry of the launch uri's query or of the intent extras to [handlePushData].
     */
    private fun  verifyIntentData(): Boolean {
        intent?.let { intent ->
            try {
                // Uri query parameters are scanned before extras, and both are scanned even when
                // the uri already handled a value, so one intent can trigger two actions. The
                // result is true when the extras matched, otherwise whether the uri did.
                val scheme = intent.scheme
                var handled = false
                try {
                    handled = intent.data?.let { uri ->
                        val host = uri.host
                        val port = uri.port
                        val path = uri.path
                        val names = uri.queryParameterNames
                        // any stops at the first "data" parameter that handlePushData accepts, so
                        // later parameters are neither logged nor checked.
                        names.any {
                            try {
                                val value = uri.getQueryParameter(it)
                                Log.i(StringUtils.format("Uri %s -> %s -> %s -> %s -> %s -> %s", scheme, host, port, path, it, value))
                                return@any TextUtils.equals("data", it) && handlePushData(true, value)
                            } catch (e: Throwable) {
                                Log.i(e)
                            }
                            return@any false
                        }
                    } ?: false
                } catch (e: Throwable) {
                    Log.i(e)
                }
                try {
                    intent.extras?.let { bundle ->
                        val found = bundle.keySet().any {
                            try {
                                // Extras of any type are turned into text with toString before
                                // being parsed as JSON.
                                val value = bundle[it]?.toString()
                                Log.i(StringUtils.format("Scheme %s -> %s -> %s", scheme, it, value))
                                return@any TextUtils.equals("data", it) && handlePushData(true, value)
                            } catch (e: Throwable) {
                                Log.i(e)
                            }
                            return@any false
                        }
                        if (found) {
                            return true
                        }
                    }
                } catch (e: Throwable) {
                    Log.i(e)
                }
                return handled
            } catch (e: Throwable) {
                Log.i(e)
            }
        }
        return false
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            window?.let { win ->
                win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
                win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            }
            try {
                supportActionBar?.hide()
            } catch (e: Throwable) {
                Log.i(e)
            } finally {
                // Placed in finally so the status bar color is set even if hiding the action bar
                // throws; alpha 00 makes the color fully transparent.
                setStatusBar("#00FFFFFF")
            }
            launchApplication()
            verifyIntentData()
        } catch (e: Throwable) {
            Log.i(e)
        }
        // Sits outside the try, so the activity closes even when a step above failed.
        finish()
    }

    class PushCallback(private val state: Boolean) : StringCallback() {

        override fun onError(response: Response<String>?) {
            try {
                super.onError(response)
                Log.i(response)
            } catch (e: Throwable) {
                Log.i(e)
            }
        }

        override fun onSuccess(response: Response<String>?) {
            try {
                // state is only reported here together with the response; the body is not acted
                // on.
                Log.i("$state -> $response")
            } catch (e: Throwable) {
                Log.i(e)
            }
        }
    }
}
