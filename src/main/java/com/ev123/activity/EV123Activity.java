/*
 * Hosts the app's full-screen WebView and connects the loaded site to native features: camera and
 * QR scanning, file and image download, sharing, location, QQ, WeChat and Weibo login, and WeChat
 * and Alipay payment. setContent builds the views, registers receivers and handlers, calls
 * initWebView, then loads either the url from the launch intent or the configured URL. Most
 * navigation passes through loadUrlOrIntent, which sends special schemes to other apps or native
 * code and loads the rest. Page script calls JsBridge under the name "android" on a WebView
 * background thread, and most bridge methods switch to the UI thread before they touch views or
 * shared fields. Results come back through onActivityResult, broadcast receivers and the
 * uiHandler, payHandler and ctrler.handler message handlers, and usually reach the page as a
 * loaded javascript: URL.
 */
package com.ev123.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.base.FullScreenActivity;
import com.melsatia.RCallback;
import com.controller.HttpHeaders;
import com.controller.Log;
import com.controller.PushManager;
import com.controller.StringUtils;
import com.controller.ToastUtils;
import com.dravoza.R;
import com.dravoza.wxapi.WXPayEntryActivity;
import com.ev123.broadcast.BaseReceiver;
import com.ev123.broadcast.GetLocationReceiver;
import com.ev123.broadcast.GetMessageReceiver;
import com.ev123.broadcast.VersionCheckReceiver;
import com.ev123.customview.LoadingDialog;
import com.ev123.service.OnPermissionsListener;
import com.ev123.service.PermissionHelper;
import com.ev123.share.ShareContent;
import com.ev123.share.ShareDialogClickListener;
import com.ev123.share.ShareManager;
import com.ev123.share.SharePopupHelper;
import com.ev123.util.ConfigHelper;
import com.ev123.util.FileUtils;
import com.ev123.util.NetworkUtils;
import com.ev123.util.PathUtils;
import com.ev123.util.PayResult;
import com.ev123.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.MD5;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.wrapper.SimpleWebChromeClient;

import app.common.location.LocationHelper;
import app.common.share.ShareImageList;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import xt.crm.mobi.c.base.ActionManager;
import xt.crm.mobi.o.util.SessionStatus;

/**
 * 主activity
 */
public class EV123Activity extends FullScreenActivity implements OnRefreshLoadMoreListener,
		OnPermissionsListener, WbShareCallback {

	/**
	 * Registered in initWebView and unregistered in onDestroy; it opens the network screen
	 * whenever the connection state becomes none.
	 */
	private NetworkChangedReceiver networkReceiver; // 网络变化的广播接收者

	private ProgressBar progressBar; // progress Bar
	private WebView webView;
	private ValueCallback<Uri> uploadCallback;
	/**
	 * Set by openIntentUrl and by the bridge's exit call; when true, a back press with no WebView
	 * history left exits instead of going to the system.
	 */
	boolean exitFlag = false;
	String baseHost; // 网站地址
	volatile String pageUrl; // webView 当前页面的地址 (onPageStarted 记下, 桥接线程读取)
	private RelativeLayout webTopLayout;// webView 上层RelativeLayout
	private RelativeLayout headBackLayout; // 返回按钮的布局
	private TextView titleView; // web界面Title
	/**
	 * Address the no-network dialog retries when the WebView has no url yet; set to the configured
	 * start URL or to a url carried by a launch or new intent.
	 */
	String pendingUrl = "";
	private RelativeLayout rootLayout; // 全屏时候的ViewGroup
	/**
	 * Static, so the one-second double-press window in handleBackPress is shared by all instances
	 * of this activity.
	 */
	private static Boolean exitConfirmed = false; // 双击退出
	public static final int QRCODE_TYPE = 8; // 二维码
	public static final int CAMERA_TYPE = 9; // 调用相机
	static Handler uiHandler;
	public static final String CALLBACK_KEY = "callback";
	public static final String TYPE_KEY = "type";
	/**
	 * Stored as a WebView tag by handleDoubleBackExit; the tag holds this very object, so the
	 * identity comparison there finds it, and clearBackTagRunnable overwrites it to reset the
	 * window.
	 */
	public static final Object BACK_PRESSED_TAG = -1; // 后退键已按下一次的标记
	/**
	 * Script that the back key runs while backCallbackEnabled is true; both are set by the
	 * bridge's updateBackupType, e.g. callback "onBack()" makes the back key load
	 * javascript:onBack().
	 */
	private String callbackName;
	private boolean backCallbackEnabled;

	// file upload
	private static final int REQUEST_IMAGE_CAPTURE = 2;
	private static final int REQUEST_THREE = 3;
	Uri imageUri; // 拍照输出的Uri
	File cameraFile; // camera
	String tempDir = Environment.getExternalStorageDirectory() + File.separator + "ev123/temp";
	/**
	 * Camera output path; openCamera and openCameraDirect point the camera here, and
	 * handleCapturedImage compresses this file into tempDir before the upload.
	 */
	String tempImagePath = Environment.getExternalStorageDirectory() + File.separator + "ev123/temp/new.jpg";

	// 微信点击登陆按钮时的地址
	String wxPreUrl = "";
	/**
	 * Filled by the bridge's wxPay from the optional notify_url field, empty otherwise, and loaded
	 * into the WebView when the "wx_pay_success" broadcast arrives.
	 */
	String wxPayNotifyUrl = "";

	private FrameLayout maskContainer; // 蒙层框架
	private SmartRefreshLayout refreshLayout; // 刷新面板
	/**
	 * setContent appends the second segment of the package name, e.g. package "a.b.c" gives the
	 * storage root plus "/b"; non-image downloads are saved here.
	 */
	private String downloadDir = PathUtils.getStorageRoot() + "/";
	private String cameraDir = PathUtils.getStorageRoot() + "/DCIM/Camera";
	private PopupWindow sharePopup; // 分享的弹出框

	/**
	 * QQ登陆请求的全部权限
	 */
	private final String qqScope = "all";

	private LoadingDialog loadingDialog;

	private ShareImageList shareData; // 从前端接收到的分享的图片列表对象
	/**
	 * processedCount counts finished image downloads of the current shareImgList batch;
	 * permissionRequestCode is the code of the pending permission request, read by
	 * onRequestPermissionsResult and onPermissionGranted.
	 */
	private int processedCount, permissionRequestCode;
	private ArrayList<Uri> shareImageUris = new ArrayList<Uri>(); // 图片缓存的uri集合
	/**
	 * Guards shareImgList so a second call is ignored until the batch completes in the uiHandler
	 * or one download fails.
	 */
	private boolean shareInProgress; // 分享是否正在进行中
	private boolean lazyLoad = false; // 是否延迟加载图片，主要是引用配置项isLazyLoad
	private OnPermissionsListener permissionListener;
	private OWebChromeClient chromeClient;
	LocationHelper locationHelper; // 定位

	// 微博分享
	private SsoHandler ssoHandler;
	private WbShareHandler wbShareHandler;

	/**
	 * <h1> QQ登陆监听 <h1/>
	 */
	private final IUiListener qqListener = new IUiListener() {

		@Override
		public void onCancel() {
			ToastUtils.showToast("用户取消");
		}

		@Override
		public void onComplete(Object o) {
			try {
				if (null != o && null != webView) {

					// Posted to the UI thread because WebView methods must run on the thread that
					// owns the view.
					runOnUiThread(() -> {

						try {
							// Example: a result printing as {"openid":"x"} becomes
							// javascript:loginQQ('{"openid":"x"}').
							String script = String.format("javascript:loginQQ('%s')", o);
							webView.loadUrl(script);
							Log.i(String.format("JavaScript -> %s", script));
						} catch (Throwable e) {
							Log.i(e);
						}

					});

				}
				Log.i(o);
			} catch (Throwable e) {
				Log.i(e);
			}

		}

		@Override
		public void onError(UiError uiError) {

			if (null != uiError) {

				try {

					String message = String.format("Code:%s Message:%s Detail:%s", uiError.errorCode, uiError.errorMessage, uiError.errorDetail);
					ToastUtils.showToast(message);

					Log.i(message);

				} catch (Throwable e) {
					Log.i(e);
				}

			}

		}
	};

	/**
	 * <h1> 微信用户登陆返回信息的广播接收者 <h1/>
	 */
	private class WxLoginReceiver extends BroadcastReceiver {

		/**
		 * 构造get请求参数
		 *
		 * @param name  参数名称
		 * @param value 参数值
		 * @return
		 */
		private String buildParam(String name, String value) {

			// Example: buildParam("city", "Paris") returns "&city=Paris"; no encoding happens
			// here, the JSON values are already percent-encoded by getJsonString.
			return "&" + name + "=" + value;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// Two actions share this receiver: "com.ev123.wxLogin" carries a WeChat auth code and
			// starts a two-step exchange, "wx_pay_success" loads the notify URL saved by wxPay.
			if ("com.ev123.wxLogin".equals(intent.getAction())) {

				// The code is traded for an access token and openid at the WeChat OAuth endpoint
				// using the APPID and SECRET values from ActionManager; the second request then
				// fetches the user profile with that token.
				String code = intent.getStringExtra("code");

				// 获取关于登陆用户的其他信息
				OkGo.<String>get("https://api.weixin.qq.com/sns/oauth2/access_token?").
						tag(this).
						params("appid", ActionManager.getInstance(context).getValue("APPID")).
						params("secret", ActionManager.getInstance(context).getValue("SECRET")).
						params("code", code).
						params("grant_type", "authorization_code").
						execute(new StringCallback() {

							@Override
							public void onSuccess(Response<String> response) {
								try {

									JSONObject jsonObject = new JSONObject(response.body());
									final String accessToken = jsonObject.getString("access_token");

									// 获取用户的详细信息
									OkGo.<String>get("https://api.weixin.qq.com/sns/userinfo?").
											tag(this).
											params("access_token", jsonObject.getString("access_token")).
											params("openid", jsonObject.getString("openid")).
											params("lang", "zh_CN").
											execute(new StringCallback() {

												@Override
												public void onSuccess(Response<String> response) {

													try {

														JSONObject jsonObject = new JSONObject(response.body());

														// The nested buildParam calls still concatenate in
														// order: the sendURL value followed by &openid,
														// &nickname, &token, &icon, &preurl, &sex, &city,
														// &unionid, &province and &country; a missing JSON
														// key contributes an empty value because
														// getJsonString returns "".
														final String url = ActionManager.from(EV123Activity.this).getValue("sendURL") + buildParam("openid", getJsonString(jsonObject, "openid")) + buildParam("nickname", getJsonString(jsonObject, "nickname") + buildParam("token", accessToken) + buildParam("icon", getJsonString(jsonObject, "headimgurl")) + buildParam("preurl", wxPreUrl)) + buildParam("sex", getJsonString(jsonObject, "sex")) + buildParam("city", getJsonString(jsonObject, "city")) + buildParam("unionid", getJsonString(jsonObject, "unionid")) + buildParam("province", getJsonString(jsonObject, "province")) + buildParam("country", getJsonString(jsonObject, "country"));

														// Loading this URL passes the profile fields to the
														// site as query parameters.
														webView.loadUrl(url);

													} catch (Throwable e) {
														e.printStackTrace();
													}

												}
											});

								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						});

			} else if ("wx_pay_success".equals(intent.getAction())) { // 微信支付成功

				webView.loadUrl(wxPayNotifyUrl);
			}

		}
	}

	/**
	 * <h1> 位置监听 <h1/>
	 */
	private class LocationCallback implements BDLocationListener {

		/**
		 * Caller-supplied tag, echoed back unchanged as the first argument of the page's qddk
		 * function.
		 */
		private final String locationTag;

		public LocationCallback(String locationTag) {
			super();
			this.locationTag = locationTag;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {

			try {

				runOnUiThread(() -> {

					try {

						// Example: tag "sign" and a fix at 31.2, 121.4 load
						// javascript:qddk('sign','31.2,121.4').
						webView.loadUrl(String.format("javascript:qddk('%s','%s')", locationTag,
								String.format("%s,%s", location.getLatitude(), location.getLongitude())));

						// One fix per request: the helper stops after the first result, and
						// getMapPosition starts a new one when asked again.
						locationHelper.stop();

					} catch (Throwable e) {
						e.printStackTrace();
					}

				});

			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
	}

	// 支付宝支付结果处理
	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Receives the PayResult posted from the payment thread in loadUrlOrIntent; msg.what
			// is not checked, so any message here is read as a payment result.
			PayResult result = (PayResult) msg.obj;
			Log.i(String.format("%s - %s - %s - %s", result.getMemo(), result.getResult(), result.getResultStatus(), result));
			// 判断resultStatus 为9000则代表支付成功
			if ("9000".equals(result.getResultStatus())) {

				String info = result.getResult();
				// The result string is key=value pairs joined by "&"; split with limit 2 keeps any
				// "=" inside a value, e.g. "sign=ab==" gives key "sign" and value "ab==". Pieces
				// without "=" are dropped.
				String[] values = info.split("&");
				HashMap<String, String> map = new HashMap<String, String>();

				for (String s : values) {
					String[] temp = s.split("=", 2); // 值里可以有"=" (如签名的补位)

					if (temp.length >= 2) {
						map.put(temp[0], temp[1]);
						Log.i(String.format("%s -> %s", temp[0], temp[1]));
					}

				}

				// The rebuilt return URL is loaded so the site receives the payment outcome.
				webView.loadUrl(buildPayReturnUrl(map));

			} else {

				// Other status codes only produce a toast: 4000 failure, 6001 cancel, 6002 network
				// error, 8000 processing; any other status shows nothing.
				if ("4000".equals(result.getResultStatus())) {
					ToastUtils.showToast("支付失败");
				} else if ("6001".equals(result.getResultStatus())) {
					ToastUtils.showToast("取消");
				} else if ("6002".equals(result.getResultStatus())) {
					ToastUtils.showToast("网络错误");
				} else if ("8000".equals(result.getResultStatus())) {
					ToastUtils.showToast("处理中...");
				}

			}

		}

	};

	/**
	 * <h1> 网络变化的后台广播接收动作 <h1/>
	 */
	public class NetworkChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only NETWORK_NONE reacts, by starting NetActivity for result 999; onActivityResult
			// reloads the page when that returns RESULT_OK.
			int netWorkState = NetworkUtils.getNetworkState(context);
			Log.i("getNetWorkState -> " + netWorkState);
			if (netWorkState == NetworkUtils.NETWORK_NONE) {

				openNetSettings(EV123Activity.this);
			}
		}
	}

	/**
	 * 构建下载对话框
	 *
	 * @param cancelable 是否可取消
	 * @return
	 */
	private ProgressDialog createDownloadDialog(Boolean... cancelable) {

		// The varargs act as an optional flag: createDownloadDialog() is not cancelable,
		// createDownloadDialog(true) is. The 0-100 range matches downloadProgress, which sends the
		// fraction times 100.
		boolean isCancelable = !Objects.isNull(cancelable) && cancelable.length > 0 ? cancelable[0] : false;
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("文件下载");
		progressDialog.setMessage("正在下载中,请稍后...");
		progressDialog.setCancelable(isCancelable);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);

		return progressDialog;

	}

	/**
	 * 打开网络链接
	 */
	private void openNetActivity() {
		Intent intent = new Intent(this, NetActivity.class);
		// Request code 999 is matched in onActivityResult, where RESULT_OK reloads the WebView.
		startActivityForResult(intent, 999);
	}

	/**
	 * 关闭定位
	 */
	private void stopLocationUpdates() {

		try {

			// A null helper means no location request was ever started, so there is nothing to
			// stop.
			if (Objects.isNull(locationHelper)) {

				return;
			}

			locationHelper.stop();

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * 后退Js处理
	 *
	 * @param keyCode
	 * @param event
	 * @return
	 */
	private boolean handleBackKeyJs(int keyCode, KeyEvent event) {

		// Runs first in onKeyDown; returning true consumes the back key so no history navigation
		// or exit happens.
		try {

			if (KeyEvent.KEYCODE_BACK != keyCode) {

				return false;
			}

			// Active only after the page registered a callback through updateBackupType with type
			// true; returning false lets the other back handlers run.
			if (Objects.isNull(webView) || !backCallbackEnabled || StringUtils.isBlank(callbackName)) {

				return false;
			}

			webView.loadUrl(StringUtils.format("javascript:%s", callbackName));

			return true;

		} catch (Throwable e) {
			Log.i(e);
		}

		return false;
	}

	/**
	 * 对象转json
	 *
	 * @param entity
	 * @return
	 */
	private <T> String toJson(T entity) {

		// A null entity or a serialization failure yields "{}", so the page receives a JSON object
		// either way.
		String json = "{}";

		try {

			if (!Objects.isNull(entity)) {

				Gson gson = new Gson();
				json = gson.toJson(entity);
			}

		} catch (Throwable e) {
			Log.i(e);
		}

		return json;
	}

	/**
	 * 准备文件
	 *
	 * @param file
	 * @return
	 */
	public static File prepareFile(File file) {

		// Prepares a fresh target path: an existing file is deleted and returned at once;
		// otherwise the parent directory is created, first deleting a plain file that holds its
		// name. A file with no parent throws on dir.exists() at the second check and the outer
		// catch returns the file unchanged.
		try {

			if (Objects.isNull(file)) {

				return file;
			}

			if (file.exists()) {

				file.delete();

				return file;
			}

			File dir = file.getParentFile();

			try {

				if (dir.exists() && dir.isFile()) {
					dir.delete();
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}

			if (!dir.exists()) {

				dir.mkdirs();
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * 插入到相册
	 *
	 * @param file
	 */
	private void insertImageToGallery(File file) {

		// Registers an existing file with the media store by path so gallery apps list it as a
		// JPEG image.
		ContentValues contentValues = new ContentValues();
		contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); // 图片类型

		// 外部存储的uri
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
	}

	/**
	 * after opening camera
	 */
	private void handleCapturedImage() {

		Log.i("afterOpenCamera");

		// The photo at tempImagePath is compressed into tempDir/compress.jpg, creating the folder
		// and file first, then handed to ctrler as action.doUpFile; the upload result returns
		// through ctrler.handler set up in setContent.
		if (!FileUtils.dirExists(tempDir)) {

			FileUtils.makeDir(tempDir);
		}

		final String compressImg = tempDir + "/compress.jpg";

		if (!FileUtils.fileExists(compressImg)) {

			FileUtils.createFile(compressImg);
		}

		PathUtils.compressImage(tempImagePath, compressImg).mkdirs();

		// 开始上传
		ctrler.doAction("action.doUpFile", compressImg);
	}

	/**
	 * apply the refresh from config
	 */
	private void applyRefreshFromConfig() {
		// Reads the "refresh" config value, e.g. " 1 " normalizes to "1" and enables
		// pull-to-refresh only; a missing value leaves the layout unchanged, and a non-numeric one
		// throws NumberFormatException, which is caught.
		try {

			if (Objects.isNull(refreshLayout)) {
				return;
			}

			String refreshTag = ctrler.getValue("refresh");

			if (Objects.isNull(refreshTag)) {

				return;
			}

			int type = Integer.parseInt(normalize(refreshTag));

			setRefreshMode(type);

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * set refresh mode
	 *
	 * @param type
	 */
	private void setRefreshMode(int type) {

		try {

			if (Objects.isNull(refreshLayout)) {
				return;
			}

			// Mode codes: 1 refresh only, 2 load-more only, 0 both, any other value disables both.
			// The page sends the same codes through updateRefreshType.
			switch (type) {

				case 1: { // refresh

					refreshLayout.setEnableRefresh(true);
					refreshLayout.setEnableLoadMore(false);

				}
				break;

				case 2: { // loadMore

					refreshLayout.setEnableRefresh(false);
					refreshLayout.setEnableLoadMore(true);
				}
				break;


				case 0: { // refresh and loadMore

					refreshLayout.setEnableRefresh(true);
					refreshLayout.setEnableLoadMore(true);
				}
				break;


				default: {

					refreshLayout.setEnableRefresh(false);
					refreshLayout.setEnableLoadMore(false);
				}

			}


		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * 字符串中是否包含给定的内容
	 *
	 * @param source    字符串
	 * @param templates 模板参数对象集合
	 * @return
	 */
	private <T> boolean containsAny(T source, Object... templates) {

		try {

			if (Objects.isNull(source) || Objects.isNull(templates) || templates.length <= 0) {
				return false;
			}

			boolean isContains = false;
			String dest = String.valueOf(source);

			for (Object obj : templates) {

				if (Objects.isNull(obj)) {
					continue;
				}

				String temp = String.valueOf(obj);

				if (dest.contains(temp)) {

					isContains = true;
					break;
				}

			}

			return isContains;

		} catch (Throwable e) {
			Log.i(e);
		}

		return false;
	}

	/**
	 * 关闭对话框
	 *
	 * @param dialog
	 */
	private void dismissSafely(Dialog dialog) {
		try {

			// Checks isShowing first, so a dialog that was never shown or is already closed is
			// left alone.
			if (!Objects.isNull(dialog) && dialog.isShowing()) {

				dialog.dismiss();
			}

		} catch (Throwable e) {
			Log.i(e);
		}
	}

	/**
	 * 后退键按两次退出
	 *
	 * @param keyCode
	 * @param event
	 * @return
	 */
	private boolean handleDoubleBackExit(int keyCode, KeyEvent event) {

		// Second stage of onKeyDown: the first back press marks the WebView with BACK_PRESSED_TAG
		// and returns false so normal back handling still runs; a second press within delayMillis
		// (1200 ms unless updateDelayed changed it) finds the mark and finishes the activity.
		if (KeyEvent.KEYCODE_BACK != keyCode) {
			return false;
		}

		try {

			if (Objects.isNull(webView)) {
				return false;
			}

			// Drops any queued reset before the check, so at most one reset is pending at a time.
			webView.removeCallbacks(clearBackTagRunnable);

			if (BACK_PRESSED_TAG != webView.getTag(R.id.srl_container)) { // 第一次按下，标记后延迟清除

				webView.setTag(R.id.srl_container, BACK_PRESSED_TAG);
				webView.postDelayed(clearBackTagRunnable, delayMillis);

				return false;
			}

		} catch (Throwable e) {
			Log.i(e);

			return false;
		}

		try {

			finish();

		} catch (Throwable e) {
			Log.i(e);
		}

		return true;
	}

	/**
	 * 退出应用
	 */
	private void handleBackPress() {

		// Separate double-press exit used by onBackPressed and the user-center page: the first
		// call toasts and arms exitConfirmed, which a Timer thread clears after one second; a
		// second call inside that second destroys the WebView and finishes.
		if (!exitConfirmed) {
			exitConfirmed = true;
			ToastUtils.showToast("再按一次退出程序");
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					exitConfirmed = false;
				}
			}, 1000);
		} else {
			exitApp();
		}

	}

	/**
	 * 获取第一个参数
	 *
	 * @param array 参数集合
	 * @return
	 */
	private <T> T firstOrNull(T... array) {

		// Returns the first element, or null for a null or empty array; the unchecked cast lets
		// the caller's T decide the type.
		Object result = null;

		try {

			if (Objects.isNull(array) || array.length <= 0) {
				return null;
			}

			result = array[0];

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return (T) result;
	}

	/**
	 * 停止刷新动作
	 */
	private void finishRefreshing() {
		// Stops both the refresh and the load-more animation; called from onPageFinished and, two
		// seconds later, from onLoadMore.
		try {

			if (Objects.isNull(refreshLayout)) {

				return;
			}

			refreshLayout.finishRefresh();
			refreshLayout.finishLoadMore();

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * 将json转化成Map对象
	 *
	 * @param params json格式字符串
	 * @return
	 */
	private Map<String, Object> parseJsonMap(String params) {

		// Blank or malformed input gives an immutable empty map; Gson maps JSON numbers to Double
		// and true/false to Boolean, which updateBackupType checks with instanceof.
		try {

			if (StringUtils.isBlank(params)) {

				return Collections.emptyMap();
			}

			Gson gson = new Gson();

			Map<String, Object> map = gson.fromJson(params, new TypeToken<Map<String, Object>>() {
			}.getType());

			return map;

		} catch (Throwable e) {
			Log.i(e);
		}

		return Collections.emptyMap();
	}

	/**
	 * @Description: 第三个斜杠位置
	 * @param url 字符串
	 * @return int 第三个斜杠（“/”）的位置
	 */
	public static int indexOfThirdSlash(String url) {
		int slashCount = 0;
		Pattern r = Pattern.compile("/");
		Matcher m = r.matcher(url);
		while (m.find()) {
			slashCount++;
			if (slashCount == 3) {
				break;
			}
		}
		return m.start();
	}

	/**
	 *
	 * @Description: 获取JSONObject对象中String类型的数据 (URL编码)
	 * @param key
	 * @return String
	 */
	private String getJsonString(JSONObject jsonObject, String key) {
		try {
			// Uri.encode percent-encodes the value so it can be appended to the login query, e.g.
			// "New York" becomes "New%20York"; a missing key or a parse error returns "".
			return Uri.encode(jsonObject.getString(key)); // 编码后拼进登录地址
		} catch (Throwable e) {
			try {
				e.printStackTrace();
			} catch (Throwable e2) {
			}
		}
		return "";
	}

	/**
	 * @Description: 拼接键值对
	 * @param key
	 * @param value
	 * @return
	 */
	private String keyValue(String key, String value) {
		// Plain "key=value" join with no encoding; a null value prints as "null".
		return key + "=" + value;
	}

	/**
	 * @Description: build pay return url
	 * @param values
	 * @return String
	 */
	private String buildPayReturnUrl(HashMap<String, String> values) {
		// Produces return_url + "?is_success=...&notify_id=...", through sign_type, then
		// "&come_main=app&come_code=" plus the MD5 hex of return_url followed by total_fee, e.g.
		// return_url "r" and total_fee "0.01" hash the text "r0.01". Missing keys appear as
		// "null".
		final String ret = values.get("return_url");
		// 拼装成url
		StringBuilder sb = new StringBuilder();
		String url = "";
		sb.append(ret);
		url += "?" + keyValue("is_success", values.get("success"));
		url += "&" + keyValue("notify_id", values.get("notify_id"));
		url += "&" + keyValue("notify_time", values.get("notify_time"));
		url += "&" + keyValue("notify_type", values.get("notify_type"));
		url += "&" + keyValue("out_trade_no", values.get("out_trade_no"));
		url += "&" + keyValue("payment_type", values.get("payment_type"));
		url += "&" + keyValue("seller_id", values.get("seller_id"));
		url += "&" + keyValue("service", values.get("service"));
		url += "&" + keyValue("subject", values.get("subject"));
		url += "&" + keyValue("total_fee", values.get("total_fee"));
		url += "&" + keyValue("trade_no", values.get("trade_no"));
		url += "&" + keyValue("trade_status", values.get("trade_status"));
		url += "&" + keyValue("sign", values.get("sign"));
		url += "&" + keyValue("sign_type", values.get("sign_type"));
		url += "&" + keyValue("come_main", "app");
		String s = ret + values.get("total_fee");
		url += "&" + keyValue("come_code", MD5.hexdigest(s));
		sb.append(url);
		return sb.toString();
	}

	/**
	 * 开启网络设置
	 *
	 * @param self
	 */
	static void openNetSettings(EV123Activity self) {
		self.openNetActivity();
	}

	/**
	 * 选择图片下载地址
	 *
	 * @param url
	 * @return String
	 */
	private String pickDownloadDir(String url) {

		// URLs ending in .jpg, .jpeg, .gif or .png go to the camera folder, everything else to
		// downloadDir. The check is case sensitive, so a ".JPG" URL goes to downloadDir.
		String dir = downloadDir;

		if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".gif") || url.endsWith(".png")) {

			dir = cameraDir;
		}

		return dir;
	}

	/**
	 * 调用js函数
	 *
	 * @param webView
	 * @param function
	 * @return
	 */
	private boolean callJsFunction(WebView webView, String function, Object... params) {

		// Builds "javascript:fn(args);" with strings and characters single-quoted and other values
		// inserted raw, e.g. function "cb" with "x" and 3 gives javascript:cb('x',3); and no
		// params give javascript:cb();. A null WebView, a blank name or an exception returns
		// false.
		boolean result = false;

		try {

			if (Objects.isNull(webView) || StringUtils.isBlank(function)) {

				return false;
			}

			int length = -1;
			StringBuilder stringBuilder = new StringBuilder();

			if (!Objects.isNull(params) && params.length > 0) {

				for (Object param : params) {

					String data = String.format(!(param instanceof CharSequence) && !(param instanceof Character) ? "%s," : "'%s',", param);
					stringBuilder.append(data);
				}

				length = stringBuilder.length();

				if (length > 0) {
					// Each argument was appended with a trailing comma, so the last character is
					// the one extra comma.
					stringBuilder.setLength(length - 1); // 去掉最后一个逗号
				}
			}

			String script = String.format("javascript:%s(%s);", function, stringBuilder);

			webView.loadUrl(script);

			result = true;

		} catch (Throwable e) {
			Log.i(e);
		}

		return result;
	}

	/**
	 * 回调Js函数
	 *
	 * @param function
	 * @return
	 */
	private boolean callJs(String function, Object... params) {

		return callJsFunction(webView, function, params);
	}


	/**
	 * 格式化字符串
	 *
	 * @param text
	 * @return
	 */
	private <T> String normalize(T text) {
		// String.valueOf turns null into "null", so the result is never null; e.g. " ABC " becomes
		// "abc".
		return String.valueOf(text).trim().toLowerCase();
	}

	/**
	 * 打开摄像头
	 */
	private void openCamera() {
		// Without mounted external storage there is nowhere for the photo to go, so the camera is
		// not started.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // 判断SD卡是否准备就绪
			ToastUtils.showToast("请先检查存储设置");
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 直接调用系统相机拍照
		cameraFile = new File(tempImagePath);
		// prepareFile deletes a leftover photo or creates the parent folder, so the camera writes
		// to an empty path.
		cameraFile = prepareFile(cameraFile);

		if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
			imageUri = Uri.fromFile(cameraFile);// 获取文件Uri
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
		} else { // 从N开始通过媒体库获取输出Uri

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED){
				ToastUtils.showToast("请开启存储权限");
				return;
			}
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Images.Media.DATA, cameraFile.getAbsolutePath());
			imageUri =  getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
		}
	}

	/**
	 * 调用摄像头
	 */
	private void openCameraDirect() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(tempImagePath);
		// Uses the same path as openCamera but passes a file Uri on every version; an old photo is
		// deleted, or the missing folder created.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		} else {
			if (file.exists()) {
				file.delete();
			}
		}
		imageUri = Uri.fromFile(file);// 转换Uri
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, REQUEST_IMAGE_CAPTURE); // 启动照相
	}

	/**
	 * 退出应用
	 */
	private void exitApp() {
		try {

			// Destroys the WebView before finishing; the two steps are caught separately so a
			// failure in the first still lets the activity close.
			if (null != webView) {

				webView.destroy();
			}

		} catch (Throwable e) {
			Log.i(e);
		}

		try {

			// 退出APP
			finish();

		} catch (Throwable e) {
			Log.i(e);
		}

	}

	/**
	 * 刷新本地图库，使下载的媒体文件可以显示出来
	 *
	 * @param url
	 */
	private String scanMediaFile(String url) {
		try {

			// Sends a media-scan broadcast when the lowercase path contains "." plus an entry of
			// mediaExtensions, e.g. "/x/clip.MP4" matches "mp4"; other paths and empty input are
			// returned untouched. contains is used, so the extension can sit anywhere in the path.
			if (TextUtils.isEmpty(url)) {

				return url;
			}

			boolean isMedia = false;

			for (String ext : mediaExtensions) {

				String suffix = String.format(".%s", ext);

				if (url.toLowerCase().contains(suffix)) {

					isMedia = true;

					break;
				}

			}

			if (!isMedia) {

				return url;
			}

			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri localUri = Uri.fromFile(new File(url));
			intent.setData(localUri);
			MainApplication.getInstance().sendBroadcast(intent);

		} catch (Throwable e) {
			Log.i(e);
		}

		return url;
	}

	/**
	 * 请求权限
	 *
	 * @param requestCode
	 */
	private void requestPermissionsFor(int requestCode) {
		// The result comes back to this activity's onPermissionGranted or onPermissionDenied,
		// where the stored code picks the camera or the QR scanner.
		requestAppPermissions(requestCode, this);
	}

	/**
	 * openExternalApp 用于开启外部应用
	 *
	 * @param url 打开的链接地址
	 * @return 处理成功返回TRUE，其他情况返回FALSE
	 */
	private boolean openExternalApp(String url, Boolean... ignore) {

		boolean success = false;

		try {

			// Matches the lowercased, trimmed url against the schemeMessages keys by suffix or
			// prefix but gives the original url to the Intent. Only the first matching key is
			// tried, because the path after a match ends in break; no match returns false.
			String target = StringUtils.toLowerSafe(StringUtils.emptyIfNull(url)).trim();
			for (String scheme : schemeMessages.keySet()) {

				boolean suffixMatch;

				try {

					suffixMatch = target.endsWith(scheme);

					if (!suffixMatch && !target.startsWith(scheme)) {
						continue;
					}

				} catch (Throwable e) {
					Log.i(e);
					continue;
				}

				try {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					PackageManager packageManager = getPackageManager();

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // using it for new task

					if (suffixMatch) { // 后缀匹配

						intent.addCategory(Intent.CATEGORY_DEFAULT);

						if (containsAny(target, "qqmap", "tencentmap")) { // 启动打开腾讯地图

							intent.setData(Uri.parse("qqmap://"));

							if (!Objects.isNull(intent.resolveActivity(packageManager))) {
								success = true;
								break;
							}

						}

					}

					intent.setData(Uri.parse(url)); // 解析Uri

					// No app can open the url, so the key's message is toasted, e.g. ".apk" shows
					// the browser hint. With no ignore flag the return is true and loadUrlOrIntent
					// treats the link as handled and does not load it; onReceivedError passes
					// false so its error path continues.
					if (Objects.isNull(intent.resolveActivity(packageManager))) { // 未找到可以打开的应用

						Log.i(String.format("Unknown remote server -> %s", url));

						success = (Objects.isNull(ignore) || ignore.length <= 0) || ignore[0];
						ToastUtils.showToast(schemeMessages.get(scheme));

						break;
					}

					success = true;

					// success is set before startActivity, so a launch exception is logged and the
					// method still returns true.
					startActivity(intent); // 打开应用

				} catch (Throwable e) {
					Log.i(e);
				}

				break;
			}

		} catch (Throwable e) {
			Log.i(e);
		}

		return success;
	}


	/**
	 * https页面只允许兼容模式的http混合内容(图片等, 不含脚本)，并关闭缓存
	 */
	private void configureWebSettings(WebView webView) {
		// Compatibility mode lets passive http content such as images load on https pages; below
		// Lollipop the setter is reached by reflection, and any failure there is caught, which
		// also skips the cache line below.
		try {
			if (webView != null) {
				WebSettings webSettings;
				webSettings = webView.getSettings();
				// android 5.0以上默认不支持Mixed Content
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				} else {
					Method method = webSettings.getClass().getDeclaredMethod("setMixedContentMode", Integer.TYPE);
					method.setAccessible(true);
					method.invoke(webSettings, WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
				}
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
					// LOAD_NO_CACHE sends each load to the network instead of using cached
					// responses.
					webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * 显示网络连接错误
	 */
	public void showNetworkError(WebView webView) {
		// OK only closes the dialog; Retry reloads the WebView's current url, or pendingUrl when
		// it has none, through loadUrlOrIntent, which checks SessionStatus again and may show this
		// dialog once more.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("没有检测到网络连接!");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setNegativeButton("重试", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = webView.getUrl();
				if (!TextUtils.isEmpty(url)) {
					loadUrlOrIntent(webView, url);
				} else {
					loadUrlOrIntent(webView, pendingUrl);
				}
			}
		}).show();

	}

	/**
	 * @Description: download file
	 */
	public void downloadFile(String url) {

		final ProgressDialog dialog = createDownloadDialog(); // 创建进度对话框

		try {

			// relativePath is the destination with the storage root removed, e.g. the camera
			// folder gives "/DCIM/Camera"; it is kept in a field because the success dialog reads
			// it later. The file name comes from PathUtils.getFileName(url).
			String destination = pickDownloadDir(url);

			if (destination.contains(PathUtils.getStorageRoot())) {
				relativePath = destination.replace(PathUtils.getStorageRoot(), "");
			}

			Log.i(String.format("Download -> %s -> %s -> %s", destination, relativePath, url));
			PathUtils.createDirs(destination);


			OkGo.<File>get(url).
					tag(this).
							execute(new FileCallback(destination, PathUtils.getFileName(url)) {

						private CharSequence buildMessage(Response<File> response, String relative) {

							SpannableStringBuilder builder = new SpannableStringBuilder();

							// After a media scan, the path shown starts where relative appears in
							// the absolute path, e.g. "/DCIM/Camera/a.png", and is coloured red.
							// If relative is absent, indexOf gives -1, substring throws, and the
							// shorter relative path is shown instead.
							String path = relative;

							if (!Objects.isNull(response)) {

								try {

									String absolutePath = response.body().getAbsolutePath();
									scanMediaFile(absolutePath);
									path = absolutePath.substring(absolutePath.indexOf(relative));

								} catch (Throwable e) {
									Log.i(e);
								}

							}

							try {

								String textMessage = String.format("%s\n%s", "文件下载完成,文件保存在", path);

								int start = textMessage.indexOf(path);
								int end = textMessage.length();

								builder.append(textMessage).setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} catch (Throwable e) {

								builder.append(relative);
								Log.i(e);
							}

							return builder;
						}

						@Override
						public void downloadProgress(com.lzy.okgo.model.Progress progress) {

							try {

								if (!Objects.isNull(dialog) && dialog.isShowing()) {

									// fraction runs from 0 to 1, e.g. 0.42 sets 42 on the 0-100
									// dialog.
									dialog.setProgress((int) (progress.fraction * 100));
								}

							} catch (Throwable e) {
								Log.i(e);
							}

						}

						@Override
						public void onError(Response<File> response) {

							try {

								dismissSafely(dialog);
								ToastUtils.showToast("下载出错,请重试!");

								Gson gson = new Gson();
								Log.i(gson.toJson(response));

							} catch (Throwable e) {
								Log.i(e);
							}

						}

						@Override
						public void onStart(Request<File, ? extends Request> request) {

							try {

								if (!Objects.isNull(dialog)) {

									// The dialog appears only when the request starts; failures
									// thrown before that are caught below, where dismissSafely
									// leaves a hidden dialog alone.
									dialog.show(); // 显示进度对话框
								}

							} catch (Throwable e) {
								Log.i(e);
							}

						}

						@Override
						public void onSuccess(Response<File> response) {

							try {

								dismissSafely(dialog);

								AlertDialog.Builder builder = new AlertDialog.Builder(EV123Activity.this);
								// The result dialog can only be closed with its button because it
								// is not cancelable.
								builder.setTitle ("提示").setMessage(buildMessage(response, relativePath)).setPositiveButton("确定", (d, w) -> d.dismiss()).setCancelable(false).create().show();

							} catch (Throwable e) {
								Log.i(e);
							}
						}

					});

		} catch (Throwable e) {

			dismissSafely(dialog);
			Log.i(e);
		}


	}

	/**
	 * Blocking HTTP GET decoded straight into a Bitmap, run from ImageDownloadTask.doInBackground.
	 * Any failure, including a 6-second connect timeout, returns null, and a body that is not an
	 * image also yields null from decodeStream; the connection is disconnected in finally.
	 */
	public Bitmap fetchBitmap(String url) {

		Bitmap bitmap = null;
		HttpURLConnection httpURLConnection = null;

		try {

			URL urlApi = new URL(url);
			httpURLConnection = (HttpURLConnection) urlApi.openConnection();
			httpURLConnection.setConnectTimeout(6000);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setUseCaches(false);

			try (InputStream inputStream = httpURLConnection.getInputStream()) {
				bitmap = BitmapFactory.decodeStream(inputStream);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}

		return bitmap;
	}

	File downImgDir;

	/**
	 * Writes the bitmap as JPEG at quality 80 under a millisecond timestamp name in dirPath, then
	 * broadcasts a media scan. A null bitmap throws inside the try and returns false, which the
	 * uiHandler turns into the failure toast.
	 */
	public boolean saveBitmapToGallery(Bitmap bitmap, String dirPath) {

		downImgDir = new File(dirPath);

		if (!downImgDir.exists()) {
			downImgDir.mkdirs();
		}

		File imgFile = new File(downImgDir, System.currentTimeMillis() + ".png");
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgFile))) {

			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();

		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}

		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(imgFile);
		intent.setData(uri);
		sendBroadcast(intent);
		return true;

	}

	/**
	 * web界面图片下载操作
	 */
	class ImageDownloadTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... args) { // 运行在非UI线程中
			// Runs on a worker thread; the bitmap is kept in downloadedBitmap because message 291
			// carries no payload and the uiHandler reads the field.
			downloadedBitmap = fetchBitmap(args[0]);
			return downloadedBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			super.onPostExecute(result);

			// onPostExecute runs on the UI thread; message 291 makes the uiHandler save
			// downloadedBitmap and toast the outcome.
			Message msg = new Message();
			msg.what = 291;

			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Shared by ImageDownloadTask and the uiHandler's case 291; a later download overwrites it.
	 */
	Bitmap downloadedBitmap;

	/**
	 * 初始化webView
	 */
	@SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
	public void initWebView() {
		// Views are looked up before applyRefreshFromConfig and the listener setup, which both use
		// refreshLayout, and baseHost is set before any navigation reaches
		// shouldOverrideUrlLoading.
		rootLayout = findViewById(R.id.rl_root);
		webTopLayout = findViewById(R.id.web_top);
		headBackLayout = findViewById(R.id.head_back_rl);
		titleView = findViewById(R.id.head_title);
		progressBar = this.findViewById(R.id.pb);
		webView = this.findViewById(com.umeng.R.id.webView);
		maskContainer = findViewById(R.id.mask_container);
		refreshLayout = findViewById(R.id.srl_container);
		// Tapping the error mask reloads the page through onRefresh.
		maskContainer.setOnClickListener(new View.OnClickListener() { // 点击蒙层重新加载

			@Override
			public void onClick(View v) {
				onRefresh(refreshLayout);
			}
		});
		applyRefreshFromConfig();
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);

		baseHost = ctrler.getValue("URL");

		try {

			Uri uri = Uri.parse(String.valueOf(baseHost));
			baseHost = StringUtils.format("%s://%s", uri.getScheme(), uri.getAuthority());

		} catch (Throwable e) {
			Log.i(e);
		}

		Log.i(String.format("Url -> %s", baseHost));

		// One configured host gets pan mode, so the keyboard slides the window instead of
		// shrinking the WebView.
		if (baseHost.contains("www.shop-one.example")) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		// NetWork changed BroadcastReceiver
		networkReceiver = new NetworkChangedReceiver();

		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(networkReceiver, intentFilter);

		configureWebSettings(webView);

		webView.getSettings().setJavaScriptEnabled(true); // enabled JavaScript
		// File access and DOM storage are enabled, and the WebView database path points into the
		// app's private "database" directory.
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDomStorageEnabled(true);

		String dir = webView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(dir);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Kept in chromeClient so onActivityResult can forward results to it.
		webView.setWebChromeClient(chromeClient = new OWebChromeClient(this));
		webView.setWebViewClient(new WebViewClient() {

			// Cleared by onReceivedError and set again when the next page starts; onPageFinished
			// hides the error mask only while it is true, so a failed page keeps the mask visible.
			private boolean loadSucceeded;

			@Override
			public void onPageFinished(WebView view, String url) { // 加载完成的时候回调

				super.onPageFinished(view, url);

				if (loadSucceeded && !Objects.isNull(maskContainer)) {

					maskContainer.setVisibility(View.GONE);
				}

				finishRefreshing(); // 刷新完成

				// With lazyLoad, network images are blocked in onPageStarted and released here, so
				// the page text renders before the images arrive.
				if (lazyLoad) { // 是否开启了延迟加载

					webView.getSettings().setBlockNetworkImage(false);
					if (!webView.getSettings().getLoadsImagesAutomatically()) { // 自动加载图片

						webView.getSettings().setLoadsImagesAutomatically(true);
					}

				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap bitmap) {
				super.onPageStarted(view, url, bitmap);

				pageUrl = url;
				loadSucceeded = true;

				if (lazyLoad) { // 是否开启了延迟加载

					webView.getSettings().setBlockNetworkImage(true);
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl){

				try {

					super.onReceivedError(view,errorCode,description,failingUrl);

					Log.i(String.format("%s -> %s -> %s", errorCode,description,failingUrl));

				} catch (Throwable e) {
					Log.i(e);
				}

				// openExternalApp gets ignore false, so a url no app can open returns false; then
				// the mask is shown and NetActivity started.
				loadSucceeded = false;

				if (!openExternalApp(failingUrl, false)) // 不是可打开的外部应用链接时显示蒙层并打开网络设置
				{
					if (!Objects.isNull(maskContainer)) {

						maskContainer.setVisibility(View.VISIBLE);
					}

					openNetSettings(EV123Activity.this);

				}

			}


			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				// Cancelling stops the load, so a page with a certificate error is not shown.
				if(!Objects.isNull(handler)){

					try {

						handler.cancel();

					} catch (Throwable e) {
						Log.i(e);
					}

				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Three app schemes are launched directly; if no app handles them, startActivity
				// throws and the outer catch returns true, dropping the click. Hosts containing
				// the checked payment domain return super's result so the WebView loads them
				// itself, and a scheme containing "weixin" goes to the WeChat app.
				Log.i(String.format("Url -> %s", url));

				try {

					if (url.startsWith("tbopen://") || url.startsWith("openapp.jdmobile://") || url.startsWith("tmast://")) {

						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);

						return true;
					}

					try {

						if (!StringUtils.isBlank(url)) {

							Uri uri = Uri.parse(url);
							String host = String.valueOf(uri.getHost());

							if (host.contains("tenpay.com")) {

								Log.i(StringUtils.format("Redirect %s", url));
								return super.shouldOverrideUrlLoading(view, url);
							}

							if (String.valueOf(uri.getScheme()).contains("weixin")) {

								Log.i("Launch WeChat Pay ...");

								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);

								return true;
							}
						}

					} catch (Throwable e) {
						Log.i(e);
					}

				} catch (Throwable e) {
					return true;
				}

				// Other URLs are loaded through loadUrlOrIntent; the title bar is shown for
				// foreign hosts and hidden for URLs containing baseHost. Returning true keeps the
				// WebView from navigating on its own.
				if (!url.contains(baseHost)) { // 不是本站地址
					loadUrlOrIntent(view, url);
					webTopLayout.setVisibility(View.VISIBLE); // 顶部标题栏
				} else { // 本站地址
					loadUrlOrIntent(view, url);
					webTopLayout.setVisibility(View.GONE);
				}

				return true;

			}
		});

		// Exposes JsBridge to page script as window.android; its methods run on a WebView
		// background thread.
		webView.addJavascriptInterface(new JsBridge(this), "android");
	}

	public static final int FLAG_ONE = 1;

	/**
	 * 加载地址：特殊协议交给外部应用或原生功能处理，其余由webView加载
	 *
	 * @param webView webView 控件
	 * @param url     要加载的地址
	 */
	public void loadUrlOrIntent(WebView webView, String url) {
		// When SessionStatus does not report "ok", the no-network dialog is shown instead of
		// loading. Otherwise the checks run in this order: system schemes, the ev123 QR and camera
		// schemes, openExternalApp, QQ chat, the Alipay gateway, tbopen, and finally a plain load.
		Log.i(url);

		if (SessionStatus.getStatus(this).equals("ok")) {
			if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
					|| url.startsWith("sms:")) {

				// Message 1 hides the progress bar, since the WebView will not load this URL.
				uiHandler.sendEmptyMessage(1);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);

			} else if (url.startsWith("ev123:qrcode")) {// 二维码

				uiHandler.sendEmptyMessage(1);
				// The scheme only asks for permissions; onPermissionGranted then opens the scanner
				// or camera using the stored code.
				requestPermissionsFor(QRCODE_TYPE);
			} else if (url.startsWith("ev123:camera")) {

				uiHandler.sendEmptyMessage(1);
				requestPermissionsFor(CAMERA_TYPE);

			} else if (openExternalApp(url)) {

				Log.i("Service uri matcher.");
			} else if (url.startsWith("mqqwpa://im/chat?")) { // 腾讯 QQ 会话

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("https://mapi.alipay.com/gateway")) { //Alipay 支付

				Log.i(url);

				// The order info is everything after the gateway prefix, e.g. a query of
				// "a=1&b=2". payV2 blocks until the user finishes, so it runs on a new thread and
				// posts its result to payHandler.
				final String orderInfo = url.replace("https://mapi.alipay.com/gateway.do?", "");

				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {

						PayTask alipay = new PayTask(EV123Activity.this);
						Map<String, String> result = alipay.payV2(orderInfo, true);
						PayResult payResult = new PayResult(result);

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = payResult;
						payHandler.sendMessage(msg);

					}
				};

				// 在子线程中调用支付
				Thread payThread = new Thread(payRunnable);
				payThread.start();

			} else if (url.startsWith("tbopen://")) { // 打开淘宝网页

				url = url.substring(9, url.length());
				webView.loadUrl(url);

			} else {
				webView.loadUrl(url);
			}

		} else {

			showNetworkError(webView);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		// On each result several dispatches run: QQ login for 11101, the Weibo SSO handler when
		// set, the chrome client when it implements RCallback, then the request-code branches
		// below.
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 11101) { // QQ登陆回调
			try {
				Tencent.onActivityResultData(requestCode, resultCode, intent, qqListener);
			} catch (Throwable e) {
				Log.i(e);
			}
		}

		try {

			if (!Objects.isNull(ssoHandler)) {

				ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
			}

		} catch (Throwable e) {
			Log.i(e);
		}

		try {

			if (chromeClient instanceof RCallback) {

				chromeClient.onActivityResult(requestCode, resultCode, intent);
			}

		} catch (Throwable e) {
			Log.i(e);
		}


		if (requestCode == 999 && resultCode == RESULT_OK) {
			webView.reload();
		}
		if (requestCode == 4) { // 文件选择返回
			// Request 4 hands the chosen file Uri, or null on cancel, to the pending
			// uploadCallback once; clearing it makes a later result with this code do nothing.
			if (uploadCallback == null)
				return;
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
					: intent.getData();
			uploadCallback.onReceiveValue(result);
			uploadCallback = null;
		} else if (requestCode == 104 && intent != null) {
			// Scanned text is loaded only when it starts with one of three accepted site prefixes;
			// anything else gets the invalid-code toast.
			String result = intent.getStringExtra("SCAN_RESULT");
			if (webView != null) {
				if (result.startsWith("http://app.office-one.example")
						|| result.startsWith("http://oa.office-two.example")
						|| result.startsWith("http://admin.store-two.example")) {
					ToastUtils.showToast("正在加载信息");
					webView.loadUrl(result);
				} else {
					ToastUtils.showToast("二维码无效");
				}
			}
		} else if (requestCode == REQUEST_IMAGE_CAPTURE) { // 拍照返回
			Log.i("onActivityResult拍照结束返回");

			FileOutputStream stream = null;

			try {

				// Two camera outcomes: a thumbnail Bitmap in the "data" extra is written as PNG
				// over tempImagePath before the upload; with no thumbnail, RESULT_OK means the
				// full photo already sits at the output path.
				Bundle extras = intent == null ? null : intent.getExtras();
				Object object = Objects.isNull(extras) ? null : extras.get("data");
				if (object instanceof Bitmap) {

					try {

						Bitmap bitmap = (Bitmap) object;

						stream = new FileOutputStream(prepareFile(new File(tempImagePath)));
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); // 把数据写入文件


						stream.flush();
						// 打开照相后的处理
						handleCapturedImage();

					} catch (Throwable e) {

						e.printStackTrace();

					} finally {

						if (!Objects.isNull(stream)) {

							stream.close();
						}

					}

				} else if (resultCode == RESULT_OK) { // 有输出Uri时相机不返回缩略图, 照片已写到 tempImagePath
					handleCapturedImage();
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

	}


	// 调用回退事件监听
	@Override
	public void onBackPressed() {
		// Reached when onKeyDown passes the back key to super.
		handleBackPress();
	}

	// 屏幕横竖旋转切换事件
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait clears full screen and landscape sets it; with onShowCustomView forcing
		// landscape, video playback fills the screen.
		if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {// 竖屏
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {// 横屏
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Set before super.onCreate; ADJUST_RESIZE shrinks the layout for the keyboard, and
			// initWebView may switch one host to ADJUST_PAN.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
		// 注册 微信用户登陆广播接收者
		wxReceiver = new WxLoginReceiver();
		// 设置过滤器
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.ev123.wxLogin"); // 微信登录广播
		iFilter.addAction("wx_pay_success"); // 微信支付成功广播
		registerReceiver(wxReceiver, iFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Teardown: location, the WeChat and network receivers in one try block, requests tagged
		// with this activity such as downloadFile's, then each entry of baseReceivers in its own
		// try so one failure does not stop the rest.
		stopLocationUpdates(); // 停止定位

		try {

			// 注销 微信用户登陆广播接收者
			unregisterReceiver(wxReceiver);
			// 注销网络变化的广播接收者
			unregisterReceiver(networkReceiver);

		} catch (Throwable e) {
			e.printStackTrace();
		}

		OkGo.getInstance().cancelTag(this); // 取消tag为this的请求

		try {


			for (BaseReceiver baseReceiver : baseReceivers) {

				try {
					// 注销广播
					unregisterReceiver(baseReceiver);
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}


		} catch (Throwable e) {
			e.printStackTrace();
		}


	}

	// 重写onKeyDown事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back key order: the page callback first, then the double-press check, which finishes on
		// a second quick press, then the page-specific rules below.
		if (handleBackKeyJs(keyCode, event)) {

			return true;
		}

		if (handleDoubleBackExit(keyCode, event)) {

			return true;
		}


		// For the start, login and root pages the app exits at once; the user center uses the
		// double-press toast; other pages go back in history and hide the title bar.
		if (KeyEvent.KEYCODE_BACK == keyCode && webView.canGoBack()) {
			Log.i(webView.getUrl());
			String url = webView.getUrl();
			String baseUrl = ctrler.getValue("URL");
			if (url.equals(baseUrl + "/mx/#!/c=home&a=index")) {
				exitApp();

			} else if (url.equals(baseUrl + "/mx/#!/c=login&a=index")) {
				exitApp();
			} else if (url.equals(baseUrl + "/mx/")) {
				exitApp();
			} else if (url.contains("sc_user_center.php")) {
				handleBackPress();

			} else if (url.equals("https://www.crm-vendor.example/mx/login.xt")) {
				exitApp();
			} else if (url.equals("http://www.crm-vendor.example/mx/#!/c=login&a=index&logout=1")) {
				exitApp();

			} else if (url.contains("dom/sc_user_center.php")) {
				return super.onKeyDown(keyCode, event);

			} else {

				if (webView.canGoBack()) {

					try {
						webView.goBack();
						webTopLayout.setVisibility(View.GONE);// 回退到上一个界面后隐藏title
					} catch (Throwable e) {

						e.printStackTrace();

						finish();
					}

				} else {
					exitApp();
				}
			}
			return true;
		} else if (KeyEvent.KEYCODE_BACK == keyCode && exitFlag) {

			try {

				exitApp();

			} catch (Throwable e) {
				Log.i(e);
			}


			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLoadMore(@NonNull RefreshLayout layout) {
		try {

			if (Objects.isNull(refreshLayout)) {

				return;
			}

			// Nothing is loaded on pull-up; the animation is stopped after two seconds.
			refreshLayout.postDelayed(new Runnable() { // 延迟处理更新停止的动作

				@Override
				public void run() {
					finishRefreshing();
				}

			}, 2000);

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {

			// Delivers Weibo share results to this activity's WbShareCallback methods.
			if (!Objects.isNull(wbShareHandler)){

				wbShareHandler.doResultIntent(intent,this);
			}

			String url = intent.getStringExtra("url"); // singleTask: a push or a notification reaches the open screen here
			if (!StringUtils.isBlank(url)) {
				// setIntent makes getIntent return this intent from now on.
				setIntent(intent);
				openIntentUrl(url);
			}

		} catch (Throwable e) {
			Log.i(e);
		}

	}

	@Override
	public void onPermissionDenied() {
		ToastUtils.showToast(R.string.permission);
	}

	@Override
	public void onPermissionGranted() {
		// permissionRequestCode is the code stored by requestAppPermissions; other codes do
		// nothing.
		switch (permissionRequestCode) {
			case CAMERA_TYPE:{
				openCamera(); // 调用摄像头
			}
			break;

			case QRCODE_TYPE:{
				startActivityForResult(new Intent(this, CaptureActivity.class), 104);
			}
			break;

			default:{

			}
		}
	}

	@Override
	public void onRefresh(@NonNull RefreshLayout layout) {

		try {

			if (Objects.isNull(webView)) {

				return;
			}

			// The reload ends in onPageFinished, which stops the refresh animation.
			webView.reload();

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		try {

			super.onRequestPermissionsResult(requestCode, permissions, grantResults);

			// Results for another request code, or with no listener stored, are ignored.
			if (Objects.isNull(this.permissionListener) || requestCode != this.permissionRequestCode) {

				return;
			}

			if (PermissionHelper.allGranted(grantResults)) {

				this.permissionListener.onPermissionGranted();

			} else {

				this.permissionListener.onPermissionDenied();
			}

		} catch (Throwable e) {
			Log.i(e);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on each resume, replacing the previous listener; the back arrow goes one page
		// back and hides the title bar, and does nothing with no history.
		headBackLayout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!webView.canGoBack()) { // 判断是否存在回退地址

					return;
				}

				try {

					// 回退到上一个页面
					webView.goBack();
					webTopLayout.setVisibility(View.GONE);

				} catch (Throwable e) {

					e.printStackTrace();

					finish();
				}

			}

		});
	}

	@Override
	public void onWbShareCancel() {
		ToastUtils.showToast("取消分享");
	}

	@Override
	public void onWbShareFail() {
		ToastUtils.showToast("分享失败");
	}

	@Override
	public void onWbShareSuccess() {
		ToastUtils.showToast("分享成功");
	}

	@SuppressLint("SourceLockedOrientationActivity")
	public class JsBridge {

		/**
		 * Held for the SDK calls that need an Activity; the bridge methods reach the outer
		 * activity's fields directly.
		 */
		private final Activity activity;

		JsBridge(Activity a) {

			activity = a;
		}

		/**
		 * @Description: 登录
		 */
		@JavascriptInterface
		public void login(String userName, String passWord) {
			try {

				MainApplication.getInstance().withUser(userName).login(passWord);
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		/**
		 * @Description: 注销登录
		 */
		@JavascriptInterface
		public void logout() {
			try {

				MainApplication.getInstance().currentUser().logout();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		@JavascriptInterface
		public void loginTips(String text) {

			// Toasts must be shown from the UI thread.
			runOnUiThread(() -> ToastUtils.showToast(text));
		}

		/**
		 * @Description: return transfer data
		 */
		@JavascriptInterface
		public String getLocalInfo() {
			Uri page = Uri.parse(String.valueOf(pageUrl)); // 只交给本站的页面
			if (!baseHost.equals(StringUtils.format("%s://%s", page.getScheme(), page.getAuthority()))) {
				return ",";
			}
			return PreferenceStore.get("userName") + ","
					+ PreferenceStore.get("passCode");
		}

		/**
		 * @Description: for 第三方 transfer data
		 */
		@JavascriptInterface
		public void setLocalInfo(String userName, String passWord) {
			// Stores the pair that getLocalInfo reads back and exit removes.
			PreferenceStore.put("userName", userName);
			PreferenceStore.put("passCode", passWord);
		}

		/**
		 * @Description: for 第三方
		 * @param url
		 */
		@JavascriptInterface
		public void downLoadFile(String url) {

			Log.i(String.format("Download -> %s", url));

			runOnUiThread(() -> {

				try {

					if (StringUtils.isBlank(url)) {

						ToastUtils.showToast("地址不正确，请检查后重试");
						return;
					}

					// downloadFile creates and shows dialogs, so it runs on the UI thread.
					downloadFile(url);

				} catch (Throwable e) {
					Log.i(e);
				}

			});

		}

		/**
		 * 退出登录
		 */
		@JavascriptInterface
		public void exit() {

			PreferenceStore.remove("userName");// 清除本地用户名
			PreferenceStore.remove("passCode");// 清除本地密码

			// Makes the next back press with no history exit the app.
			exitFlag = true;

		}

		/**
		 * 将请求头回调给js
		 */
		@JavascriptInterface
		public void getHeader(String text) {

			try {

				// Expects JSON with a "callback" key naming a page function, e.g.
				// {"callback":"onHeaders"} leads to javascript:onHeaders('<headers json>');. An
				// empty or invalid map does nothing.
				Map<String, Object> map = parseJsonMap(text);

				if (!Objects.isNull(map) && !map.isEmpty()) {

					runOnUiThread(() -> {

						try {

							callJs(String.valueOf(map.get("callback")), toJson(HttpHeaders.getHeaders()));

						} catch (Throwable e) {
							Log.i(e);
						}

					});
				}

				Log.i(StringUtils.format("%s -> %s", text, map));

			} catch (Throwable e) {
				Log.i(e);
			}

		}

		@JavascriptInterface
		public void setSceenLand() { // set type for land or port
			// Toggles between landscape and portrait on each call, starting from the orientation
			// requested now.
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏显示
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏显示
			}
		}

		@JavascriptInterface
		public void qqLogin(String info) {
			try {
				ShareManager manager = ShareManager.getInstance(activity);
				if (!Objects.isNull(manager)) {
					// The result returns through onActivityResult, request 11101, to qqListener.
					manager.loginQq(activity, qqScope, qqListener);
				}
			} catch (Throwable e) {
				Log.i(e);
			}
		}

		@JavascriptInterface
		public void wxLogin(String url) {

			try {

				// The calling page URL is percent-encoded and later appended as preurl by
				// WxLoginReceiver; if encoding fails the raw URL is used.
				wxPreUrl = URLEncoder.encode(url, "UTF-8");
				Log.i(String.format("Url -> %s", url));

			} catch (Throwable e) {

				Log.i("不支持的编码异常");
				wxPreUrl = url;
			}


			IWXAPI iwxapi = ShareManager.getInstance(activity).getWxApi();

			// WxLoginReceiver handles the code when a "com.ev123.wxLogin" broadcast delivers it.
			if (iwxapi.isWXAppInstalled()) {
				final SendAuth.Req reqAuth = new SendAuth.Req();
				reqAuth.scope = "snsapi_userinfo";
				reqAuth.state = "login_state";
				iwxapi.sendReq(reqAuth);
			} else {
				ToastUtils.showToast("请先安装微信!");
			}

		}

		@JavascriptInterface
		public void push(String json) {
			try {

				Log.i(json);

				runOnUiThread(() -> {

					try {

						// The payload's "uri" chooses between requesting push settings from that
						// URI and re-syncing the stored push configuration.
						String uri = String.valueOf(parseJsonMap(json).get("uri"));

						if (StringUtils.isBlank(uri)) {

							PushManager.syncPushConfig(); // 同步自定义配置信息
							return;
						}

						PushManager.requestPushSettings(uri);


					} catch (Throwable e) {
						Log.i(e);
					}

				});

			} catch (Throwable e) {
				Log.i(e);
			}

		}

		/**
		 * @Description: WechatPay
		 * @param info
		 */
		@JavascriptInterface
		public void wxPay(String info) {
			try {
				// info is URL-decoded, then parsed as JSON with appid, partnerid, prepayid,
				// package, noncestr, a numeric timestamp and sign; a missing field throws
				// JSONException and no request is sent.
				final String param = URLDecoder.decode(info, "UTF-8");

				JSONObject json = new JSONObject(param);

				ShareManager manager = ShareManager.getInstance(activity);

				if (!Objects.isNull(manager)) {

					IWXAPI iwxapi = manager.getWxApi();
					if (!Objects.isNull(iwxapi)) {

						if (iwxapi.isWXAppInstalled()) {

							PayReq req = new PayReq();
							req.appId = json.getString("appid");
							req.partnerId = json.getString("partnerid");
							req.prepayId = json.getString("prepayid");
							req.packageValue = json.getString("package");
							req.nonceStr = json.getString("noncestr");
							req.timeStamp = String.valueOf(json.getLong("timestamp"));
							req.sign = json.getString("sign");

							// notify_url is optional; it is loaded when the "wx_pay_success"
							// broadcast arrives.
							wxPayNotifyUrl = json.has("notify_url") ? json.getString("notify_url") : "";
							iwxapi.sendReq(req);

							WXPayEntryActivity.save("errors.log",String.format("%s\n%s",param,new Gson().toJson(req)));
							return;
						}

						ToastUtils.showToast("请先安装微信");
						return;
					}

				}

				// Reached only when the manager or its API object is null.
				ToastUtils.showToast("支付错误，请检查后重试");

			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		/**
		 * @param formats 逗号分隔的媒体类型扩展名
		 */
		@JavascriptInterface
		public void addMediaFormat(String formats) {

			try {

				if (TextUtils.isEmpty(formats)) {

					return;
				}

				// The set is changed on the UI thread; e.g. " mp3, ,wav" adds "mp3" and "wav" and
				// skips the blank item.
				runOnUiThread(() -> {

					try {

						for (String item : formats.split(",")) {

							String ext = null;

							try {

								ext = item.trim();
								if (TextUtils.isEmpty(ext)) {
									continue;
								}


								mediaExtensions.add(ext);

							} catch (Throwable e) {
								Log.i(e);
							}

						}

					} catch (Throwable e) {
						Log.i(e);
					}

				});

			} catch (Throwable e) {
				Log.i(e);
			}

		}

		/**
		 * @Description: 显示/隐藏头部控制栏
		 * @param isShow
		 */
		@JavascriptInterface
		public void showTitle(boolean isShow) {
			try {

				// View changes must happen on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {

							if (webTopLayout != null) { // hide head title

								webTopLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
							}

						} catch (Throwable e) {
							e.printStackTrace();
						}

					}
				});

			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		@JavascriptInterface
		public void getMapPosition(String type) {

			try {

				runOnUiThread(() -> {

					try {
						// Any running request is stopped first so only one LocationHelper is
						// active; the type string comes back as qddk's first argument.
						stopLocationUpdates(); // 停止重复的定位

						locationHelper = new LocationHelper(activity, new LocationCallback(type));
						locationHelper.start(); // 开始定位
					} catch (Throwable e) {
						e.printStackTrace();
					}

				});

			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		@JavascriptInterface
		public void stopLocation() {

			try {

				runOnUiThread(() -> stopLocationUpdates()); // 停止定位

			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		@JavascriptInterface
		public void goBack() {
			try {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {

							// Same behaviour as the title bar's back arrow, but silent when there
							// is no history.
							if (!Objects.isNull(webView) && webView.canGoBack()) {

								// 回退到上一个页面
								webView.goBack();

								if (!Objects.isNull(webTopLayout)) {

									webTopLayout.setVisibility(View.GONE);
								}

							}

						} catch (Throwable e) {
							e.printStackTrace();
						}

					}
				});

			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		@JavascriptInterface
		public void setRefreshType(int type, boolean ignore) {

			try {

				Log.i(StringUtils.format("%s -> %s", type, ignore));
				// ignore is only logged; type uses setRefreshMode's codes.
				updateRefreshType(type);

			} catch (Throwable e) {
				Log.i(e);
			}

		}

		@JavascriptInterface
		public void updateBackupType(String json) {
			try {

				if (StringUtils.isBlank(json)) { // 非法

					return;
				}

				runOnUiThread(() -> {

					try {

						// Example: {"callback":"onBack()","type":true} makes the back key run
						// javascript:onBack(); type false turns it off. A non-boolean type leaves
						// the switch unchanged while callback is still replaced.
						Map<String, Object> dataMap = parseJsonMap(json);

						if (!Objects.isNull(dataMap) && !dataMap.isEmpty()) {

							callbackName = String.valueOf(dataMap.get(CALLBACK_KEY));

							Object type = dataMap.get(TYPE_KEY);

							if (type instanceof Boolean) { // 布尔类型

								backCallbackEnabled = (boolean) type;
							}
						}

						Log.i(StringUtils.format("%s -> %s", json, dataMap));

					} catch (Throwable e) {
						Log.i(e);
					}

				});

			} catch (Throwable e) {
				Log.i(e);
			}
		}

		@JavascriptInterface
		public void share(String title, String message, String url, String icon) {

			// The popup is built on the UI thread and kept in sharePopup so shareClickListener can
			// dismiss it.
			ShareContent content = new ShareContent(title, message, icon, null, url);
			runOnUiThread(() -> { // 桥接方法在后台线程执行, 弹窗要在主线程创建和显示
				sharePopup = SharePopupHelper.createSharePopup(activity, content, shareClickListener); // 设置分享内容

				if (!Objects.isNull(sharePopup)) { // 在顶部显示

					sharePopup.showAtLocation(webView, Gravity.TOP, 0, 0);
				}
			});

		}

		@JavascriptInterface
		public void updateRefreshType(int type) { // 更新刷新规则

			try {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							setRefreshMode(type);
						} catch (Throwable e) {
							e.printStackTrace();
						}

					}
				});

			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		@JavascriptInterface
		public void shareImgList(String jsonData) { // 分享图片集合

			// Each image is downloaded with OkGo and each success posts message 2 with the total
			// count; the uiHandler counts them and opens the share chooser once all have arrived.
			// Example: three URLs show "处理中0/3" and the chooser opens at 3/3.
			if (loadingDialog == null) {

				loadingDialog = new LoadingDialog();
				loadingDialog.setCancelable(false);
			}

			if (shareInProgress) {
				return;
			}

			shareInProgress = true;
			shareImageUris.clear();

			processedCount = 0;

			Gson gson = new Gson();
			try {
				shareData = gson.fromJson(jsonData, ShareImageList.class);
			} catch (JsonSyntaxException e) {
				shareData = null;
			}
			if (shareData == null || shareData.getImageUrls().isEmpty()) { // 没有图片可下载, 分享到此结束
				shareInProgress = false;
				return;
			}
			loadingDialog.show(getFragmentManager(), "loading");
			loadingDialog.setLoadingText("处理中0/" + shareData.getImageUrls().size());

			for (String url : shareData.getImageUrls()) {

				OkGo.<File>get(url).
						tag(this).
								execute(new FileCallback() {

							@Override
							public void onError(Response<File> response) {
								super.onError(response);

								// A failure ends the batch: the guard is released and the dialog
								// closed.
								shareInProgress = false;
								loadingDialog.dismiss();

								ToastUtils.showToast("加载失败，请重试");
							}

							@Override
							public void onSuccess(Response<File> response) {
								// Uris are collected in completion order, not request order.
								shareImageUris.add(Uri.fromFile(new File(response.body().getPath())));

								Message msg = uiHandler.obtainMessage();
								msg.what = 2; // 图片下载完成
								msg.arg1 = shareData.getImageUrls().size();
								msg.sendToTarget();
							}
						});
			}

		}

		/**
		 * @param data json，其中content为要提示的消息
		 */
		@JavascriptInterface
		public void show(String data) {
			try {
				if (TextUtils.isEmpty(data)) {
					return;
				}

				// Example: {"content":"Saved"} shows a "Saved" toast; data without content does
				// nothing.
				final Map<String, Object> map = parseJsonMap(data);
				if (Objects.isNull(map) || map.isEmpty()) {
					return;
				}

				runOnUiThread(() -> {
					try {
						Object content = map.get("content");
						if (content != null) {
							ToastUtils.showToast(content);
						}

					} catch (Throwable e) {
						Log.i(e);
					}
				});
			} catch (Throwable e) {
				Log.i(e);
			}
		}

		@JavascriptInterface
		public void updateDelayed(final String delayed) {
			try {
				if (StringUtils.isBlank(delayed)) {
					return;
				}

				runOnUiThread(() -> {
					try {
						// Sets the double-back window in milliseconds, e.g. "800" allows 0.8 s
						// between presses; a non-numeric value throws and the old value stays.
						delayMillis = Long.parseLong(delayed);

						Log.i("Delayed", delayed, delayMillis);
					} catch (Throwable e) {
						Log.i(e);
					}
				});
			} catch (Throwable e) {
				Log.i(e);
			}
		}

		@JavascriptInterface
		public void close(String data) {
			try {
				// The WebView is destroyed before finish, each step caught on its own.
				runOnUiThread(() -> {
					try {
						if (!Objects.isNull(webView)) {
							webView.destroy();
						}
					} catch (Throwable e) {
						Log.i(e);
					}

					try {
						finish();
					} catch (Throwable e) {
						Log.i(e);
					}
				});
			} catch (Throwable e) {
				Log.i(e);
			}
		}

		/**
		 * @Description：下载图片并保存到相册
		 */
		@JavascriptInterface
		public void onImgDown(final String url) {
			Log.i(String.format("Uri -> %s", url));

			runOnUiThread(() -> {
				try {
					if (StringUtils.isBlank(url)) {
						ToastUtils.showToast("地址不正确，请检查后重试");
					} else {
						// AsyncTask.execute is called from the UI thread, as that class requires.
						new ImageDownloadTask().execute(url);
					}
				} catch (Throwable e) {
					Log.i(e);
				}
			});
		}

		/**
		 * @Description：用外部应用打开地址
		 */
		@JavascriptInterface
		public void openDoc(String url) {
			// Hands the URL to whatever app is registered for ACTION_VIEW.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
	}

	/**
	 * @ClassName: OWebChromeClient
	 * @Description: transfer data
	 */
	@SuppressLint("SourceLockedOrientationActivity")
	protected class OWebChromeClient extends SimpleWebChromeClient {
		/**
		 * Full-screen video view supplied by the WebView while it is shown, null otherwise.
		 */
		private View mCustomView;

		private WebChromeClient.CustomViewCallback mCustomViewCallback;

		public OWebChromeClient(Activity activity) {
			super(activity);
		}

		@Override
		public void onHideCustomView() {
			// Restores the WebView, removes the video view, tells the WebView it is hidden and
			// returns to portrait; with no custom view only the WebView visibility changes.
			webView.setVisibility(View.VISIBLE);
			if (mCustomView == null) {
				return;
			}
			mCustomView.setVisibility(View.GONE);
			rootLayout.removeView(mCustomView);
			mCustomViewCallback.onCustomViewHidden();
			mCustomView = null;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			super.onHideCustomView();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

			if (!TextUtils.isEmpty(message)) { // 消息提示

				ToastUtils.showToast(message);
			}

			// confirm() lets the page script continue past the alert, and returning true
			// suppresses the default dialog, so alerts become toasts.
			result.confirm();

			return true;
		}

		// 点击播放视频按钮时回调
		@Override
		public void onShowCustomView(View view,
									 WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);

			// One custom view at a time: a second request is refused by telling its callback it is
			// already hidden.
			if (this.mCustomView != null)
			{
				callback.onCustomViewHidden();
				return;
			}

			mCustomView = view;
			rootLayout.addView(mCustomView);
			mCustomViewCallback = callback;
			webView.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}


		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 把加载进度发给uiHandler显示
			Message msg = uiHandler.obtainMessage();
			// Progress goes to uiHandler as message 0; at 100 the handler sends message 1, which
			// hides the bar.
			msg.what = 0;
			msg.arg1 = newProgress;
			uiHandler.sendMessage(msg);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// null becomes empty, and titles containing ".php" or ".html" are blanked.
			title = StringUtils.emptyIfNull(title);

			Log.i(String.format("Title -> %s", title));

			if (title.contains(".php") || title.contains(".html")) {
				titleView.setText("");
			} else {
				titleView.setText(title);
			}
		}
	}

	/**
	 * what-code of the messages posted to payHandler.
	 */
	public static final int SDK_PAY_FLAG = 1; // 支付宝支付SDK

	ConfigHelper config;

	/**
	 * Replaces the back mark with a different value, so the next press in handleDoubleBackExit
	 * counts as a first press again.
	 */
	private Runnable clearBackTagRunnable = () -> {

		try {

			if (Objects.isNull(webView)) {
				return;
			}

			webView.setTag(R.id.srl_container, CAMERA_TYPE);

		} catch (Throwable e) {
			Log.i(e);
		}

	}; // 延迟清除后退标记

	/**
	 * Extensions checked by scanMediaFile; the bridge's addMediaFormat can add more at runtime.
	 */
	private final Set<String> mediaExtensions = new HashSet<String>(){{

		addAll(Arrays.asList("bmp","jpg","jpeg","pcx","png","gif","tiff","avi","flv","mov","rm","rmvb","3gp","mp4"));

	}};

	/**
	 * Registered with their own filters in setContent and unregistered one by one in onDestroy.
	 */
	private final BaseReceiver[] baseReceivers = new BaseReceiver[]{

			new VersionCheckReceiver(),
			new GetLocationReceiver(),
			new GetMessageReceiver()

	};
	/**
	 * Written by downloadFile and read by its success dialog; downloads started one after another
	 * share it.
	 */
	String relativePath; // 相对路径
	private WxLoginReceiver wxReceiver;
	/**
	 * Double-back window in milliseconds; the page can change it through updateDelayed.
	 */
	private long delayMillis = 1200;
	/**
	 * Keys are URL suffixes or prefixes recognized by openExternalApp; values are the toasts shown
	 * when no installed app can open the link.
	 */
	private final Map<String, String> schemeMessages = new HashMap<String, String>() {
		{
			try {

				put(".apk", "请使用浏览器下载");
				put("qqmap://", "请先安装腾讯地图");
				put("baidumap://", "请先安装百度地图");

			} catch (Throwable e) {
				Log.i(e);
			}


		}
	};

	// 分享弹窗的其它操作
	private ShareDialogClickListener shareClickListener = new ShareDialogClickListener() {

		@Override
		public void otherAction(int action) {

			// Action 0 closes the share popup if it is showing; other actions are ignored here.
			if (action == 0 && sharePopup != null && sharePopup.isShowing()) {

				sharePopup.dismiss();
			}

		}
	};

	/**
	 * 初始化控件
	 */
	@Override
	@SuppressLint("HandlerLeak")
	protected void setContent() {
		// Setup order: layout and download folder, the config helper, receivers and a
		// version-check broadcast, then both handlers, and only then initWebView, because the
		// chrome client posts progress to uiHandler and uploads report to ctrler.handler.
		super.setContent();
		setContentView(R.layout.web); // 加载布局文件
		downloadDir = downloadDir + String.format("%s", getPackageName().split("\\.")[1]); // 生成下载地址

		config = new ConfigHelper(ctrler);

		for (BaseReceiver baseReceiver : baseReceivers) { // 注册广播

			registerReceiver(baseReceiver, baseReceiver.getIntentFilter());
		}

		sendBroadcast(new Intent("com.ev123.broadcast.VersionCheckReceiver")); // 检查版本更新

		// Receives results of ctrler actions; for an "upfile" result whose result JSON has res 1,
		// the returned url is loaded, e.g. {"res":1,"url":"..."}.
		ctrler.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				Object object = msg.obj;

				if (object != null && object.getClass().getSimpleName().equals("JSONObject")) {
					JSONObject resultJson = (JSONObject) msg.obj;

					try {
						String name = resultJson.getString("name");

						if (name.equals("upfile")) {
							String result = resultJson.getString("result");

							if (new JSONObject(result).length() > 0) {

								String res = new JSONObject(result).getInt("res") + "";

								if (res.equals("1")) {
									String imgUrl = new JSONObject(result).getString("url");
									webView.loadUrl(imgUrl);
								}

							}
						}

					} catch (Throwable e) {
						e.printStackTrace();
					}

				}

			}

		};

		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message codes: 0 load progress, 1 hide the progress bar, 2 one share image
				// downloaded, 291 save the downloaded bitmap.
				switch (msg.what) {
					case 0: {
						int progress = msg.arg1;
						if (progress == 100) {
							uiHandler.sendEmptyMessage(1);
						} else {
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(progress);
						}

					}

					break;

					case 1:
						progressBar.setVisibility(View.INVISIBLE);

						break;

					case 2:
						processedCount += 1; // 已经加载完成的图片
						loadingDialog.setLoadingText("处理中" + processedCount + "/" + shareData.getImageUrls().size());

						if (processedCount == msg.arg1) { // 图片加载完成

							loadingDialog.dismiss();
							shareInProgress = false; // 分享结束

							// The send intent targets a fixed component of the WeChat app with the
							// downloaded image Uris and the list's description; createChooser
							// wraps it.
							Intent intent = new Intent();
							ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
							intent.setComponent(comp);
							intent.setAction(Intent.ACTION_SEND_MULTIPLE);

							intent.setType("image/*");
							intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareImageUris);
							intent.putExtra("Kdescription", shareData.getDescription());
							startActivity(Intent.createChooser(intent, ""));

						}
						break;

					case 291:
						// Saves downloadedBitmap into the downimg folder of external storage and
						// toasts the outcome.
						ToastUtils.showToast(saveBitmapToGallery(downloadedBitmap, Environment.getExternalStorageDirectory().getPath() + "/downimg")
								? "图片已保存在相册中" : "图片保存失败");
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}

		};
		initWebView();

		// A launch url from a push or notification goes through openIntentUrl; otherwise the
		// configured URL is loaded and kept in pendingUrl for the retry button.
		String url = getIntent().getStringExtra("url");
		if (StringUtils.isBlank(url)) {
			pendingUrl = ctrler.getValue("URL"); // 无网络时"重试"加载的地址
			loadUrlOrIntent(webView, pendingUrl);

		} else {
			openIntentUrl(url);
		}

		// isLazyLoad defaults to "1"; it is assigned after the first load call, but page callbacks
		// arrive later on this thread, so they already see it.
		lazyLoad = "1".equals(ctrler.properties.getProperty("isLazyLoad", "1")); // 是否启用了延迟加载
	}

	/**
	 * 加载启动意图带来的地址（推送、通知）：返回键直接退出，并取消消息通知
	 *
	 * @param url 要加载的地址
	 */
	private void openIntentUrl(String url) {
		try {

			// exitFlag makes back exit once no history remains, and the message notification is
			// cancelled because its page is now being opened.
			exitFlag = true;

			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			if (!Objects.isNull(notificationManager)) {

				notificationManager.cancel(GetMessageReceiver.NOTIFICATION_ID);
			}

		} catch (Throwable e) {
			Log.i(e);
		}


		// Kept for the no-network retry.
		pendingUrl = url;
		loadUrlOrIntent(webView, url);
	}

	/**
	 * 请求应用所需的权限
	 *
	 * @param requestCode
	 * @param listener
	 */
	public void requestAppPermissions(int requestCode, OnPermissionsListener listener) {
		String tips = getResources().getString(R.string.tips_permission);
		// Code and listener are stored before the request so onRequestPermissionsResult can match
		// the answer; the same nine permissions are asked for whether the caller wants the camera
		// or the QR scanner.
		permissionRequestCode = requestCode;
		permissionListener = listener;
		PermissionHelper.checkAndRequest(this, tips, requestCode, listener, "android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_WIFI_STATE",
				"android.permission.ACCESS_NETWORK_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
				"android.permission.CALL_PHONE", "android.permission.CAMERA");
	}

	/**
	 * Fluent setter; onActivityResult forwards results to this SSO handler only when it is set.
	 */
	public EV123Activity setSsoHandler(SsoHandler handler) {
		ssoHandler = handler;
		return this;
	}

	/**
	 * Fluent setter; onNewIntent passes share results to this handler only when it is set.
	 */
	public EV123Activity setWbShareHandler(WbShareHandler handler) {
		wbShareHandler = handler;
		return this;
	}

}
