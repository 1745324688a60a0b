/*
 * Splash screen that gates entry to the main screen behind a one-time consent to the terms and
 * privacy policy and a one-time permission request. setContent starts checkPolicy, which skips
 * ahead once consent is stored. Otherwise it reads UPO_URL from client_config.properties, fetches
 * both links and shows a dialog whose answer goes to onDialogClick. Most paths then reach
 * checkPermissions, which asks for permissions only on first run and then calls scheduleJump. The
 * jump runs at once or after 3 seconds on a main-thread handler, initialises the SDKs, starts
 * MainService and opens EV123Activity with the incoming "url" extra.
 */
package com.ev123.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.FullScreenActivity;
import com.controller.Log;
import com.controller.PushManager;
import com.controller.SplitUtils;
import com.controller.StringUtils;
import com.controller.ToastUtils;
import com.dravoza.BuildConfig;
import com.dravoza.R;
import com.ev123.customview.DialogUtils;
import com.ev123.customview.MultipleDialog;
import com.ev123.service.MainService;
import com.ev123.service.OnPermissionsListener;
import com.ev123.service.PermissionHelper;
import com.ev123.share.AppUtils;
import com.ev123.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * 应用欢迎页
 *
 */

public class WelcomeActivity extends FullScreenActivity {

    /**
     * Gson target for the response's "data" object: "use" holds the terms-of-use link and "policy"
     * the privacy policy link.
     */
    private static class UsePolicyBean implements Serializable {
        public String use;
        public String policy;
    }

    /**
     * Response envelope; only code 200 leads to the consent dialog.
     */
    private static class UsePolicyRespBean implements Serializable {
        public int code;
        public UsePolicyBean data;
    }

    /**
     * Shared by the permission request and the WebActivity pages opened from bindPolicyClicks, so
     * closing such a page continues the flow through onActivityResult.
     */
    public final static int PERMISSION_REQUEST_CODE = 9;
    /**
     * Holds the pending delayed jump; the same jumpRunnable instance is posted and removed, so
     * removeCallbacks cancels exactly that jump.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPermissionsListener permissionListener;
    private final String unknownErrorMsg = "未知错误，请联系管理员！";
    private final String readerKey = "reader";
    /**
     * Runs initSdks first, so the SDKs are set up before the service and the next screen start. A
     * missing "url" extra is passed on as an empty string. finish removes the splash from the back
     * stack.
     */
    private final Runnable jumpRunnable = () -> {
        try {
            initSdks();
            MainService.launch(mContext);
            Intent intent = getIntent();
            Intent newIntent = new Intent();
            newIntent.setClass(mContext, EV123Activity.class);
            String url = intent.getStringExtra("url");
            url = (url == null) ? "" : url;
            newIntent.putExtra("url", url);
            startActivity(newIntent);
            finish();

        } catch (Throwable e) {
            // On any failure the user gets a toast and the splash closes instead of hanging.
            try {
                ToastUtils.showToast(unknownErrorMsg);
                finish();
                Log.i(e);
            } catch (Throwable err) {
                Log.i(err);
            }
        }
    };

    @Override
    protected void setContent() {
        super.setContent();

        // The layout must be set before checkPolicy, because later steps look up views in it.
        setContentView(R.layout.welcome);
        checkPolicy();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(jumpRunnable); // 离开后不再跳转
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Returning from a page started with PERMISSION_REQUEST_CODE resumes the flow; pages
            // opened with code 8 from the dialog do not.
            if (WelcomeActivity.PERMISSION_REQUEST_CODE == requestCode) {
                checkPermissions();
            }
        } catch (Throwable e) {
            Log.i(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // permissionListener is set in requestPermissions; it is null if no request was made,
            // and the result is then ignored.
            if (WelcomeActivity.PERMISSION_REQUEST_CODE == requestCode && permissionListener != null) {
                if (PermissionHelper.allGranted(grantResults)) {
                    // 所有权限都授权了
                    permissionListener.onPermissionGranted();
                } else {
                    // 有权限没有通过
                    permissionListener.onPermissionDenied();
                }
            }
        } catch (Throwable e) {
            Log.i(e);
        }

    }

    /**
     * 初始化第三方sdk
     *
     * @return MainApplication
     */
    private MainApplication initSdks() {
        // Each SDK is set up in its own try, so one failure does not skip the rest; the
        // application instance is returned either way.
        MainApplication app = MainApplication.getInstance();
        // Image loader: 5 threads, a 2 MB LRU memory cache (2 * 1024 * 1024 = 2,097,152 bytes), at
        // most 10 disk files and LIFO order so the newest requests load first. The disk cache uses
        // the external cache dir, or the internal one when that is null.
        try {
            // 配置图片加载器
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).threadPoolSize(5).denyCacheImageMultipleSizesInMemory().memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).diskCacheFileCount(10).diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(getExternalCacheDir() == null ? getCacheDir() : getExternalCacheDir())).tasksProcessingOrder(QueueProcessingType.LIFO).build());
        } catch (Throwable e) {
            Log.i(e);
        }

        try {
            // 初始化bugly
            try {
                CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            } catch (Throwable e) {
                Log.i(e);
            }

            // 保存版本号和版本名称
            try {
                // Version name and code are stored as strings; the code goes through
                // String.valueOf.
                PreferenceStore.putString("version_name", BuildConfig.VERSION_NAME);
                PreferenceStore.putString("version_code", String.valueOf(BuildConfig.VERSION_CODE));
            } catch (Throwable e) {
                Log.i(e);
            }

            // 初始化推送、网络库等
            try {
                PushManager.initPush(app);
                OkGo.getInstance().init(app);
                AppUtils.init(app);
            } catch (Throwable e) {
                Log.i(e);
            }
        } catch (Throwable e) {
            Log.i(e);
        }

        return app;
    }

    /**
     * 安排跳转
     *
     */
    private void scheduleJump(Boolean... immediate) {
        // The optional flag picks the timing: a first value of true runs the jump now on the
        // calling thread; no value or false posts it with a 3000 ms delay. Any pending jump is
        // removed first, so at most one stays queued.
        try {
            try {
                handler.removeCallbacks(jumpRunnable);
            } catch (Throwable e) {
                Log.i(e);
            }
            if (immediate.length > 0 && immediate[0]) {
                jumpRunnable.run();
            } else {
                handler.postDelayed(jumpRunnable, 3000);
            }
        } catch (Throwable e) {
            try {
                ToastUtils.showToast(unknownErrorMsg);
                finish();
                Log.i(e);
            } catch (Throwable err) {
                Log.i(err);
            }
        }
    }

    /**
     * 请求服务协议和隐私政策
     *
     * @param url url
     */
    private void requestPolicy(String url) {
        try {
            // The request is tagged with the activity. A network or HTTP error skips consent and
            // goes on to checkPermissions, so the user is never stuck on the splash.
            OkGo.<String>get(url).tag(mContext).execute(new StringCallback() {
                @Override
                public void onError(Response<String> response) {
                    try {
                        checkPermissions();
                        super.onError(response);
                    } catch (Throwable e) {
                        Log.i(e);
                    }
                }

                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        String body = response.body();
                        Gson gson = new Gson();
                        UsePolicyRespBean usePolicyRespBean = gson.fromJson(body, new TypeToken<UsePolicyRespBean>() {}.getType());
                        // An empty or unparsable body gives null; that, or any code other than
                        // 200, skips the dialog and continues with the default delayed jump.
                        if (usePolicyRespBean == null || 200 != usePolicyRespBean.code) {
                            checkPermissions();
                            return;
                        }

                        // 显示服务协议和隐私政策的弹框
                        int i = showPolicyDialog(usePolicyRespBean.data);
                        // showPolicyDialog returns 1 on each of its paths, including those that
                        // already called checkPermissions, so the method stops here.
                        if (1 == i) {
                            Log.i("Show UPO Dialog...");
                            return;
                        }

                        // 绑定服务协议和隐私政策弹框之外的其他元素的点击事件
                        i = bindPolicyClicks(usePolicyRespBean.data);
                        // 1 from bindPolicyClicks means the on-screen links are bound; both
                        // branches schedule the jump with the 3 second delay.
                        if (1 == i) {
                            checkPermissions(false);
                        } else {
                            checkPermissions();
                        }
                    } catch (Throwable e) {
                        checkPermissions();
                        Log.i(e);
                    }
                }
            });
        } catch (Throwable e) {
            checkPermissions();
            Log.i(e);
        }
    }

    /**
     * 检查是否需要提示服务和隐私政策
     *
     */
    private void checkPolicy() {
        try {
            // "reader" becomes "true" once the user agrees in onDialogClick; after that no request
            // is made and only the permission step and delayed jump remain.
            String reader = PreferenceStore.getString(readerKey);
            if (StringUtils.equalsNonEmpty("true", reader)) {
                checkPermissions(false);
                return;
            }

            // 解析client_config.properties文件获取当前客户端的服务协议和隐私政策地址
            Properties properties = new Properties();
            // try-with-resources closes the asset stream; a missing file throws, and the catch
            // below falls back to checkPermissions.
            try (InputStream in = mContext.getAssets().open("client_config.properties")) {
                properties.load(in);
            }
            String url = properties.getProperty("UPO_URL");

            // 如果服务和隐私政策地址为空直接跳转到首页
            if (StringUtils.isBlank(url)) {
                checkPermissions(false);
                return;
            }

            // 请求服务和隐私政策地址信息
            requestPolicy(url);
        } catch (Throwable e) {
            checkPermissions();
            Log.i(e);
        }

    }

    /**
     * 绑定提示服务协议和隐私政策弹框之外的元素点击事件
     *
     * @param bean 服务协议和隐私政策数据
     * @return 成功绑定1；失败-1
     */
    private int bindPolicyClicks(UsePolicyBean bean) {
        // Returns -1 for a null bean, a blank link or any failure, and 1 after binding. A failure
        // on a single view is only logged, so the other views are still bound and shown.
        if (bean == null) {
            return -1;
        }
        try {
            String use = bean.use;
            String policy = bean.policy;
            if (StringUtils.anyBlank(use, policy)) {
                return -1;
            }
            // Every click first cancels the pending jump. tv_two opens the terms link and tv_three
            // the privacy link in WebActivity, and closing that page resumes the flow through
            // onActivityResult. Any other bound view disables itself against repeat taps and jumps
            // at once.
            View.OnClickListener listener = view -> {
                try {
                    handler.removeCallbacks(jumpRunnable);
                    int viewId = view.getId();
                    if (R.id.tv_three == viewId || R.id.tv_two == viewId) {
                        String targetUrl = (R.id.tv_two == viewId) ? use : policy;
                        if (!WebActivity.start(mContext, targetUrl, PERMISSION_REQUEST_CODE)) {
                            ToastUtils.showToast(unknownErrorMsg);
                        }
                        return;
                    }

                    view.setEnabled(false);
                    checkPermissions(true);
                } catch (Throwable err) {
                    Log.i(err);
                }
            };
            Integer[] viewIds = new Integer[]{
                    R.id.iv_image, // 欢迎界面图片
                    R.id.tv_home, // 进入首页
                    R.id.multiple_container, // 服务条款和隐私政策弹框
                    R.id.tv_two, // 服务协议
                    R.id.tv_three // 隐私政策
            };
            for (Integer v : Arrays.asList(viewIds)) {
                try {
                    View view = findViewById(v);
                    view.setOnClickListener(listener);
                    view.setVisibility(View.VISIBLE);
                } catch (Throwable e) {
                    Log.i(e);
                }
            }
            return 0x01;
        } catch (Throwable e) {
            Log.i(e);
            return -1;
        }
    }

    /**
     * 构建服务协议和隐私政策文字样式
     *
     * @param bean 服务协议和隐私政策数据
     * @return Spanned
     */
    private Spanned buildPolicyText(UsePolicyBean bean, Dialog dialog) {
        // Fills the dialog's container with one text view per fixed line; the line containing
        // 《服务协议》 becomes a horizontal row in which both bracketed titles are blue and clickable.
        final Context context = dialog.getContext();
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        try {
            ViewGroup group = dialog.findViewById(R.id.container);
            group.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // 提取颜色值
            final int blueColor = Color.parseColor("#0264D3");
            final int blackColor = Color.parseColor("#333333");

            // 计算实际dp对应的像素值
            float density = getResources().getDisplayMetrics().density;

            // Sizes are converted from dp to pixels by density, e.g. density 3.0 gives a 9 px top
            // margin and 39 px text.
            params.topMargin = (int) (density * 3);
            float textSize = 13 * density;
            List<String> texts = Arrays.asList("请你务必审慎阅读，充分理解“服务协议”", "和“隐私政策”的涉及条款，包括但不限于：", "为了向你提供服务，需要收集你的设备信", "息、操作日志等个人信息。您可仔细阅读", "《服务协议》和《隐私政策》了解详细信", "息。如你同意，请点击“同意”开始接受我", "们的服务。");
            for (String text : texts) {
                if (!text.contains("《服务协议》")) {
                    group.addView(createTextView(context, textSize, blackColor, text), params);
                    continue;
                }

                // Maps each clickable title to its link and request code 8. Because 8 differs from
                // PERMISSION_REQUEST_CODE, closing these pages does not rerun checkPermissions
                // while the dialog is still open.
                HashMap<String, SplitUtils.Splitter.Pair<String, Integer>> clicks = new HashMap<String, SplitUtils.Splitter.Pair<String, Integer>>() {{
                    put("《服务协议》", new SplitUtils.Splitter.Pair<>(bean.use, 8));
                    put("《隐私政策》", new SplitUtils.Splitter.Pair<>(bean.policy, 8));
                }};

                Set<String> set = clicks.keySet();
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                List<String> split = SplitUtils.Splitter.split(text, set.toArray(new String[0]));
                for (String splitKey : split) {
                    // Pieces equal to a title key get the link color and a click handler; all
                    // other pieces stay black.
                    boolean match = set.contains(splitKey);
                    TextView textView = createTextView(context, textSize, match ? blueColor : blackColor, splitKey);
                    if (match) {
                        textView.setOnClickListener(view -> {
                            try {
                                SplitUtils.Splitter.Pair<String, Integer> pair = clicks.get(splitKey);
                                if (pair != null) {
                                    WebActivity.start(mContext, pair.getKey(), pair.getValue());
                                }
                            } catch (Throwable e) {
                                Log.i(e);
                            }
                        });
                    }
                    linearLayout.addView(textView);
                }
                group.addView(linearLayout, params);
            }
        } catch (Throwable e) {
            Log.i(e);
        }

        return builder;
    }

    /**
     * The size is applied in raw pixels because callers pass values already multiplied by density.
     */
    private TextView createTextView(Context context, float textSize, int textColor, String text) {
        TextView textView = new TextView(context);
        try {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);
            textView.setText(text);
        } catch (Throwable throwable) {
            Log.i(throwable);
        }
        return textView;
    }

    /**
     * 显示服务协议和隐私政策弹框
     *
     * @param bean 服务协议和隐私政策数据
     * @return 固定返回1
     */
    private int showPolicyDialog(UsePolicyBean bean) {
        // Returns 1 on every path. With a null bean or a blank link it skips the dialog and goes
        // straight to checkPermissions with the default delay.
        try {
            if (bean == null) {
                checkPermissions();
                return 0x01;
            }

            if (StringUtils.anyBlank(bean.use, bean.policy)) {
                checkPermissions();
                return 0x01;
            }

            MultipleDialog dialog = new MultipleDialog(mContext);
            TextView titleTextView = dialog.findViewById(R.id.tv_title);
            TextView tipsTextView = dialog.findViewById(R.id.tv_tips);
            TextView leftBtn = dialog.findViewById(R.id.btn_left);
            TextView rightBtn = dialog.findViewById(R.id.btn_right);

            float fontSize = getResources().getDimension(R.dimen.sp_14);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            leftBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            rightBtn.setTextColor(Color.parseColor("#0264D3"));
            // LinkMovementMethod lets spans in the tips text take clicks; the transparent
            // highlight hides the tap color.
            tipsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            int dp13 = (int) getResources().getDimension(R.dimen.dp_13);
            tipsTextView.setPadding(dp13, tipsTextView.getPaddingTop(), dp13, tipsTextView.getPaddingBottom());
            tipsTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            tipsTextView.setHighlightColor(Color.TRANSPARENT);

            // The left button reads "暂不使用" (not now) and the right one "同意" (agree); both are
            // routed to onDialogClick.
            dialog.showTitledButtons("服务协议和隐私政策", buildPolicyText(bean, dialog), "暂不使用", "同意", this::onDialogClick);
            return 0x01;
        } catch (Throwable e) {
            checkPermissions();
            Log.i(e);
            return 0x01;
        }
    }

    /**
     * 检查动态权限授予情况
     *
     * @param immediate 是否立即跳转
     */
    private void checkPermissions(Boolean... immediate) {
        try {
            // "perm_state" is set to "true" before the first request, so the system prompt appears
            // at most once through this path, even if the user denies; later launches go straight
            // to scheduleJump.
            String permState = PreferenceStore.getString("perm_state");
            if (StringUtils.equalsNonEmpty("true", permState)) {
                scheduleJump(immediate);
            } else {
                PreferenceStore.putString("perm_state", "true");
                requestPermissions(immediate);
            }
        } catch (Throwable e) {
            Log.i(e);
        }
    }

    /**
     * 请求必要权限
     *
     */
    private void requestPermissions(Boolean... immediate) {
        String message = getResources().getString(R.string.tips_permission);
        // A denial is handled like a grant, so the jump happens either way with the same timing
        // flag.
        permissionListener = new OnPermissionsListener() {
            @Override
            public void onPermissionGranted() {
                scheduleJump(immediate);
            }

            @Override
            public void onPermissionDenied() {
                onPermissionGranted();
            }
        };
        // Seven permissions are requested under PERMISSION_REQUEST_CODE; the result arrives in
        // onRequestPermissionsResult, which calls this listener.
        PermissionHelper.checkAndRequest(mContext, message, PERMISSION_REQUEST_CODE, permissionListener, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * dialog弹框点击回调
     *
     * @param which 点击类型
     * @param object objects
     */
    public void onDialogClick(int which, Object[] object) {
        // The dialog is dismissed first. Any which other than 1 finishes the splash with a toast.
        // A value of 1 stores consent under "reader", so later launches skip the dialog, and then
        // jumps at once.
        try {
            DialogUtils.dismissDialog(object);
            if (1 != which) {
                // disagree with policy
                ToastUtils.showToast("同意条款才能下一步操作");
                mContext.finish();
            } else {
                // accept policy
                PreferenceStore.putString(readerKey, "true");
                checkPermissions(true);
            }
        } catch (Throwable e) {
            try {
                Log.i(e);
            } catch (Throwable err) {
                Log.i(err);
            }
        }
    }
}
