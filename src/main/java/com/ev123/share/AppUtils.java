package com.ev123.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * APP Related Handling Tools
 */
public class AppUtils {
	private static final String TAG = "Tools";

	public static DisplayMetrics displayMetrics = new DisplayMetrics();

	public static String cachedName, cachedValue, cachedPath, cachedText;

	private static String lastTimestamp;

	public static void init(Context context) {
		displayMetrics.setTo(context.getResources().getDisplayMetrics());
	}
	
	/** Find the filename and delete it if it exists */
	public static void deleteCellsFile(String fileName) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			String sdcardPath = sdcardDir.getAbsolutePath();
			String path = sdcardPath + "/Cells/" + fileName;

			File file = new File(path);
			if (file.exists() && file.isFile()) {
				Log.i(TAG, "file.delete()");
				file.delete();
			}

		}
	}

	/**
	 * Convert dp to px.
	 * 
	 * @param context
	 *            the context of the application
	 * @param dipValue
	 *            specifies dp param that need to be converted
	 * @return return value converted to px
	 */
	public static int dpToPx(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel for positive values. For example, 10dp at density
		// 1.5 gives 15px, and 3dp at 1.5 gives 4.5, which rounds to 5.
		return (int) (dipValue * scale + 0.5f);
	}

    
    public static String formatTimeAgo(String inputTime){
		// The input must have the date in characters 0-9 and the time in 11-18, for example
		// "2020-01-02T03:04:05". Shorter strings throw StringIndexOutOfBoundsException, which is
		// not caught.
		String datePart = inputTime.substring(0, 10);
		String timePart = inputTime.substring(11, 19);
		
        // 创建日期格式
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        
        String resultTime = "";
        try {
            // 将输入时间转换为毫秒数
            Date inputDate = format.parse(datePart + " " + timePart);
            long inputTimeMillis = inputDate.getTime();
            
            // 获取当前时间的毫秒数
            Date currentDate = new Date();
            long currentTimeMillis = currentDate.getTime();
            
            // 计算时间差（单位：毫秒）
            long timeDiff = currentTimeMillis - inputTimeMillis;
            // 转换为秒并减去8小时
            timeDiff = timeDiff/1000 - 8 * 3600;
            
            // 计算时间差的秒数、分钟数、小时数、天数、月数、年数
            long seconds = timeDiff;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;
            // A month counts as 30 days and a year as 12 of those months, or 360 days. Each unit
            // is truncated, so 59 minutes gives "59分钟前".
            long months = days / 30;
            long years = months / 12;
            
            // 根据时间差生成中文描述
            if (seconds < 60) {
                resultTime = "刚刚";
            } else if (minutes < 60) {
                resultTime = minutes + "分钟前";
            } else if (hours < 24) {
                resultTime = hours + "小时前";
            } else if (days < 30) {
                resultTime = days + "天前";
            } else if (months < 12) {
                resultTime = months + "月前";
            } else {
                resultTime = years + "年前";
            }
            
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A parse failure returns an empty string. A negative difference, meaning a future time,
        // falls into 刚刚.
        return resultTime;
    }
	/**
	 * Convert px to dp.
	 * 
	 * @param context
	 *            the context of the application
	 * @param pxValue
	 *            specifies px param that need to be converted
	 * @return return value converted to dp
	 */
	public static int pxToDp(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Convert px to sp.
	 * 
	 * @param context
	 *            the context of the application
	 * @param pxValue
	 *            specifies px param that need to be converted
	 * @return return value converted to sp
	 */
	public static int pxToSp(Context context, float pxValue) {
		// scaledDensity includes the user's font-size setting, so sp conversions change with that
		// setting, while dp conversions do not.
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Convert sp to px.
	 * 
	 * @param context
	 *            the context of the application
	 * @param spValue
	 *            specifies sp param that need to be converted
	 * @return return value converted to px
	 */
	public static int spToPx(Context context, float spValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * Compare the time size.
	 * 
	 * @param beginTime
	 *            begin time
	 * @param endTime
	 *            end time
	 * @return return true if the start time is before or equal to the end
	 *         time. Otherwise return false.
	 */
	public static Boolean isDateBeforeOrEqual(String beginTime, String endTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			Date dt1 = format.parse(beginTime);

			Date dt2 = format.parse(endTime);

			// Both values must parse as "yyyy-MM-dd HH:mm". Any parse error returns false, the
			// same as a begin time later than the end time.
			if (dt1.getTime() <= dt2.getTime()) {
				return true;
			} else if (dt1.getTime() > dt2.getTime()) {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Format date as 'MM Month DD'. Chinese format.
	 * 
	 * @param date
	 *            provided date
	 * @return return date with format
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatMonthDay(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
		return format.format(date);

	}

	/**
	 * Format date as 'Month DD Day'. Chinese format.
	 * 
	 * @param date
	 *            provided date
	 * @return return date with format
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatMonthDayWeek(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日EEEE HH:mm");
		return format.format(date);

	}

	/**
	 * Get external directory's file by filename.
	 * 
	 * @param folderName
	 *            folder's name
	 * @return if there is external directory, return file. Otherwise return
	 *         null.
	 */
	public static File getOrCreateExternalDir(String folderName) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = Environment.getExternalStorageDirectory();
			// When the storage root is null this returns that same null. If the folder cannot be
			// created, it falls back to the storage root.
			if (dir == null) {
				return Environment.getExternalStorageDirectory();
			}

			Log.e(TAG, "Pictures folder: " + dir.getAbsolutePath());
			File myDir = new File(dir, folderName);
			if (myDir.exists()) {
				return myDir;
			}

			if (myDir.mkdirs()) {
				return myDir;
			}

			return dir;
		} else {
			return null;
		}
	}

	/**
	 * Compress to thumbnail.
	 * 
	 * @param from
	 *            source bitmap
	 * @param shouldRelease
	 *            if need releasing source bitmap
	 * @return return compressed JPEG bytes.
	 */
	public static byte[] compressToJpegThumbnail(Bitmap from,
			boolean shouldRelease) {
		Bitmap thumbnail = Bitmap.createBitmap(80, 80, Config.RGB_565);
		Canvas canvas = new Canvas(thumbnail);
		int offsetX = 0;
		int offsetY = 0;
		int base = 0;

		if (from.getHeight() > from.getWidth()) {
			base = from.getWidth();
		} else {
			base = from.getHeight();
		}
		// The source rectangle is the top-left square whose side is the shorter dimension. The
		// rest of the image is cropped, not centred, and then scaled to 80x80.
		canvas.drawBitmap(from, new Rect(offsetX, offsetY, base, base),
				new Rect(0, 0, 80, 80), null);
		// The source is recycled only after drawing. Callers passing true must not use the bitmap
		// afterwards.
		if (shouldRelease) {
			from.recycle();
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		thumbnail.compress(CompressFormat.JPEG, 100, stream);
		thumbnail.recycle();
		byte[] bytes = stream.toByteArray();
		try {
			stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bytes;
	}

	/**
	 * Sampled bitmap.
	 * 
	 * @param path
	 *            bitmap path
	 * @return return sampled bitmap.
	 */
	public static Bitmap decodeSampledBitmap(String path) {

		Options bo = new Options();
		// This first pass reads only the dimensions, not the pixels. It is needed to choose
		// inSampleSize before the real decode.
		bo.inJustDecodeBounds = true;

		// Get decode bitmap's size.
		BitmapFactory.decodeFile(path, bo);

		// The ratios aim for a longest side of roughly 500px. A 2000x1200 image gives 4 and 3, so
		// the sample size is 4. Sampling applies only when both ratios exceed 1, so a 2000x400
		// image decodes at full size.
		int widthRate = (int) Math.ceil(bo.outWidth / 500f);
		int heightRate = (int) Math.ceil(bo.outHeight / 500f);
		// Defined sample size.
		if (widthRate > 1 && heightRate > 1) {
			if (widthRate > heightRate) {
				bo.inSampleSize = widthRate;
			} else {
				bo.inSampleSize = heightRate;
			}
		}

		// Got bitmap by sample size.
		bo.inJustDecodeBounds = false;
		Bitmap bitmapSample = BitmapFactory.decodeFile(path, bo);
		return bitmapSample;
	}

	/**
	 * Get current screen height.
	 * 
	 * @param activity
	 *            the context of application.
	 * @return return the current screen height
	 */
	public static int getScreenHeight(Activity activity) {
		// Both screen methods write into the shared static displayMetrics, so its contents reflect
		// the most recent call.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	/**
	 * Get current screen width.
	 * 
	 * @param activity
	 *            the context of application.
	 * @return return the current screen width
	 */
	public static int getScreenWidth(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	/**
	 * Get current status bar height.
	 * 
	 * @param activity
	 *            the context of application.
	 * @return return the current status bar height
	 */
	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// frame.top can be 0 before layout or in fullscreen. The fallback reads the platform
		// status_bar_height dimension by reflection and leaves 0 if that fails.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(o).toString());
				statusBarHeight = activity.getResources()
						.getDimensionPixelSize(x);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return statusBarHeight;
	}

	/**
	 * Validate Email Formatter.
	 * 
	 * @param email
	 *            the email user entered.
	 * @return if email's format is correct, return true. Otherwise return
	 *         false.
	 */
	public static boolean isValidEmail(String email) {
		// 每个 - 或 _ 后面至少一个字母数字; 写成不会回溯爆炸的形式
		String regularExpression = "^[a-zA-Z0-9]*([-_][a-zA-Z0-9]+)*@[-_]?[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
		Pattern pattern = Pattern.compile(regularExpression);
		Matcher matcher = pattern.matcher(email);

		return matcher.matches();
	}

	/**
	 * Get date time's format by second.
	 * 
	 * @return return current format date time format by second.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String currentDateTimeSeconds() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// The formatted string is also kept in lastTimestamp as the most recent value produced.
		String date = (lastTimestamp = sDateFormat.format(new java.util.Date(
				System.currentTimeMillis())));

		return date;
	}

	/**
	 * Get date time's format by minute.
	 * 
	 * @return return current format date time format by minute.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String currentDateTimeMinutes() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = (lastTimestamp = sDateFormat.format(new java.util.Date(
				System.currentTimeMillis())));

		return date;
	}

	/**
	 * Get current year.
	 * 
	 * @return return current year.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String currentYear() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy");
		String date = sDateFormat.format(new java.util.Date(System
				.currentTimeMillis()));

		return date;
	}

	/**
	 * Write cells file.
	 * 
	 * @param filecontent
	 *            file content.
	 * @param file
	 *            file name.
	 *            
	 * @return always null.
	 */
	public static String writeCellsFile(String filecontent, String file) {
		try {

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				String sdcardPath = sdcardDir.getAbsolutePath();

				String localfilename = sdcardPath + "/Cells/" + file;
				Log.i(TAG, "本地文件：" + localfilename);
				File myFile = new File(localfilename);
				if (!myFile.exists()) {
					Log.i(TAG, "不存在");
					myFile = new File(localfilename);
					RandomAccessFile mm = new RandomAccessFile(myFile, "rw");

					// The bytes use the platform default charset, so readTextFile must decode with
					// that same charset to round-trip.
					mm.write(filecontent.getBytes());

					mm.close();
				} else {
					Log.i(TAG, "存在");
					// An existing file is deleted and recreated so that old bytes beyond the new
					// content length do not remain.
					deleteCellsFile(file);
					File createFileName = new File(sdcardPath + "/Cells/"
							+ file);
					RandomAccessFile mm = new RandomAccessFile(createFileName,
							"rw");

					mm.write(filecontent.getBytes());

					mm.close();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Open cells file through file name.
	 * 
	 * @param file
	 *            file name.
	 *            
	 * @return if open successful, return file content. Otherwise return null.
	 */
	public static String readTextFile(String file) {
		try {

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				String sdcardPath = sdcardDir.getAbsolutePath();
				String path = sdcardPath + "/Cells/" + file;
				FileInputStream fis = new FileInputStream(path);
				try (BufferedReader reader = new BufferedReader(
						new InputStreamReader(fis))) {
					StringBuilder sb = new StringBuilder("");
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Line breaks are dropped while reading, so "a\nb" is returned as "ab".
						sb.append(line);
					}
					return sb.toString();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Remove white space, tabs and line breaks.
	 * 
	 * @param str
	 *            string to be processed.
	 * @return the processed string, or an empty string if str is null.
	 */
	public static String removeWhitespace(String str) {
		String dest = "";
		if (str != null) {
			// The pattern matches runs of any whitespace, so tabs and line breaks are removed
			// together with spaces. For example, "a b\tc" becomes "abc".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * Describe how long ago the given time was, with Chinese numerals.
	 * Counts are rounded up; a month is 30 days and a year 360 days.
	 * 
	 * @param time
	 *            time in format yyyy-MM-dd HH:mm:ss
	 * @return the description, or an empty string if time is empty or
	 *         cannot be parsed.
	 */
	public static String formatTimeAgoInChinese(String time) {
		// index 0 is "十", index 10 is "两" used in place of "二"
		String[] numerals = new String[] { "十", "一", "二", "三", "四", "五",
				"六", "七", "八", "九", "两" };
		long currentTimeMillis = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String result = "";
		if (time != null && !time.equals("")) {
			try {
				long diff = currentTimeMillis - format.parse(time).getTime();
				// These are the millisecond lengths of 360 days, 30 days, one day, one hour and
				// one minute.
				long[] units = { 31104000000L, 2592000000L, 86400000L,
						3600000L, 60000L };
				String[] suffixes = { "年前", "月前", "天前", "小时前", "分钟前" };
				// Differences under one minute, including negative ones from future times, keep
				// 刚刚.
				result = "刚刚";
				for (int k = 0; k < units.length; k++) {
					// Units run from largest to smallest, and the first unit with a whole count of
					// at least one wins. Any remainder rounds the count up: 90 minutes gives 2
					// hours, which renders as "两小时前".
					long count = diff / units[k];
					if (count == 0L) {
						continue;
					}
					if (diff % units[k] != 0L) {
						count += 1L;
					}
					int n = (int) count;
					String suffix = suffixes[k];
					if (count > 0L && count < 10L) {
						// Counts 1-9 map directly to numerals, with 2 written as 两 (index 10).
						result = numerals[n != 2 ? n : 10] + suffix;
					} else if (count % 10L == 0L) {
						int tens = n / 10;
						result = tens == 1 ? numerals[0] + suffix
								: numerals[tens] + numerals[0] + suffix;
					} else {
						result = numerals[n / 10] + numerals[0]
								+ numerals[n % 10] + suffix;
					}
					break;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Take screenshots.
	 * 
	 * @param activity
	 *            the context of the application
	 * @return return the current capture bitmap.
	 */
	public static Bitmap captureScreen(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.buildDrawingCache();
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// create screenshot pics.
		view.setDrawingCacheEnabled(true);
		// The crop starts below the status bar, so height minus statusBarHeight must stay within
		// the drawing cache. If the cache is smaller than the display, createBitmap throws.
		Bitmap bmp = Bitmap
				.createBitmap(view.getDrawingCache(), 0, statusBarHeight, width, height
						- statusBarHeight);
		view.destroyDrawingCache();
		return bmp;
	}
	
	/**
	 * Take screenshots the specifies view.
	 * 
	 * @param activity
	 *            the context of the application
	 * @param view
	 *            view to be caputred
	 * @return return the current capture bitmap.
	 */
	public static Bitmap captureView(Activity activity, View view) {
		view.buildDrawingCache();
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);

		int width = view.getWidth();
		int height = view.getHeight();
		
		// create screenshot pics.
		view.setDrawingCacheEnabled(true);
		// The view must already be laid out. A width or height of 0 makes createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, width, height);
		view.destroyDrawingCache();
		return bmp;
	}
}
