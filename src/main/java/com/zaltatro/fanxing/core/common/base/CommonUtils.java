/*
 * Collects static Android helpers used across the app: bitmap creation that falls back to a 1x1
 * placeholder instead of failing, toasts and progress dialogs, channel and product settings read
 * first from an assets properties file and then from ConfigReader, string and number parsing,
 * fragment transactions, device and network queries, and builders for live-room share intents,
 * socket parameters and signed error-log requests. Most helpers swallow exceptions and return a
 * default such as null, 0, "0", "" or a placeholder, so callers must check results rather than
 * catch. getChannelId, getProductId and buildSignature all read loadChannelProperties, and
 * buildErrorLogRequest combines them. The live-room helpers read static state in LiveRoomSession,
 * which must be filled before they run. Instances serve only as a LoginCallback: they run a stored
 * callback on success and start login again on failure.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltatro.network.core.ServerConfig;
import com.zaltatro.network.core.http.HttpClient2;
import com.zaltatro.network.core.http.HttpResponse2;
import com.zaltatro.fanxing.core.R;
import com.zaltatro.fanxing.core.common.config.ApiConfig;
import com.zaltatro.fanxing.core.common.log.AppLogger;
import com.zaltatro.fanxing.core.common.storage.PreferenceStore;
import com.zaltatro.fanxing.core.common.setting.SdkInitializer;
import com.zaltatro.fanxing.core.common.crop.StreamUtils;
import com.zaltatro.fanxing.core.common.user.UserConfig;
import com.zaltatro.fanxing.core.common.image.VolleyImageLoader;
import com.zaltatro.fanxing.core.common.utils.ConfigReader;
import com.zaltatro.fanxing.core.common.utils.MediaScanner;
import com.zaltatro.fanxing.core.common.utils.PropertiesLoader;
import com.zaltatro.fanxing.core.common.liveroom.DeviceInfo;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomInitializer;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomSession;
import com.zaltatro.fanxing.core.common.login.LoginCallback;
import com.zaltatro.fanxing.core.common.login.LoginManager;
import com.zaltatro.fanxing.core.common.socket.entity.SocketParams;
import com.zaltatro.fanxing.core.protocol.user.entity.UserInfoEntity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Instances hold a Runnable to run once login succeeds and the Activity used to start login again
 * on failure; the static helpers below do not touch this state.
 */
public class CommonUtils implements LoginCallback{
    /**
     * Runs on the thread that delivers onLoginSuccess; it must be non-null or that callback
     * throws.
     */
    private Runnable callback;
    /**
     * Passed to LoginManager.login whenever a login attempt reports failure.
     */
    private Activity activity;
    CommonUtils(BaseActivity baseActivity, Runnable callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }
  
    /**
     * Allocates a blank bitmap of the given size and config. On OutOfMemoryError it requests a
     * garbage collection and tries exactly once more. Any other exception, or a second failure,
     * leaves the result null, which is then replaced by a 1x1 ALPHA_8 bitmap, so callers always
     * get a usable object and must compare its size to tell failure apart.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap createBitmapSafe(int width, int height,
            Bitmap.Config inConfig) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, inConfig);
        } catch (OutOfMemoryError outofmemoryerror) {
            // A gc request before the retry may free recycled pixel memory; the retry's own
            // OutOfMemoryError is swallowed.
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(width, height, inConfig);
            } catch (OutOfMemoryError e) {
            }
        } catch (Exception e) {
        }
        // Placeholder keeps the return non-null, so a 1x1 result means allocation failed.
        if (bitmap == null) {
            // 建立一个1x1的ALPHA8的Bitmap
            bitmap = Bitmap.createBitmap(1, 1,
                    android.graphics.Bitmap.Config.ALPHA_8);
        }
        return bitmap;
    }

    /**
     * Copies the region starting at (x, y) of size width x height out of src, with the same
     * gc-and-retry-once pattern as createBitmapSafe. A null or recycled src, or a region that
     * falls outside src (which makes createBitmap throw, caught by the generic catch), yields the
     * 1x1 ALPHA_8 placeholder.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap cropBitmap(Bitmap src, int x, int y, int width,
            int height) {
        Bitmap bitmap = null;
        if (src != null && !src.isRecycled()) {
            try {
                bitmap = Bitmap.createBitmap(src, x, y, width, height);
            } catch (OutOfMemoryError outofmemoryerror) {
                System.gc();
                try {
                    bitmap = Bitmap.createBitmap(src, x, y, width, height);
                } catch (OutOfMemoryError e) {
                }
            } catch (Exception e) {
            }
        }
        if (bitmap == null) {
            // 建立一个1x1的ALPHA8的Bitmap
            bitmap = Bitmap.createBitmap(1, 1,
                    android.graphics.Bitmap.Config.ALPHA_8);
        }
        return bitmap;
    }

    /**
     * Applies the matrix to the region (0, 0, targetWdith, targetHeight) of the source with
     * filtering on, so the result size is that region after the matrix, not necessarily the target
     * values. Same retry and placeholder rules as cropBitmap: null or recycled input, or a region
     * larger than the source, returns a 1x1 bitmap.
     */
    @SuppressWarnings("deprecation")
    public static Bitmap transformBitmap(Bitmap sourceBitmap, int targetWdith,
            int targetHeight, Matrix matrix) {
        Bitmap bitmap = null;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            try {
                bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, targetWdith,
                        targetHeight, matrix, true);
            } catch (OutOfMemoryError e) {
                System.gc();
                try {
                    bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                            targetWdith, targetHeight, matrix, true);
                } catch (OutOfMemoryError e2) {

                }
            } catch (Exception e) {
            }
        }
        if (bitmap == null) {
            // 建立一个1x1的ALPHA8的Bitmap
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        }
        return bitmap;
    }

    /**
     * 设置参数值（SharedPreference存储）
     * 
     * @param name
     */
    public static void setSettingValue(Context context, String name,
            String value) {
        // Delegates to the PreferenceStore singleton, so the value shares storage with every other
        // PreferenceStore user and getSettingValue reads it back under the same name.
        PreferenceStore.getInstance(context).putString(name, value);
    }

    /**
     * 获取设置的参数值
     * 
     * @param name
     * @return
     */
    public static String getSettingValue(Context context, String name) {
        // Returns whatever PreferenceStore holds for this name; behaviour for a missing key is
        // defined by PreferenceStore.
        return PreferenceStore.getInstance(context).getString(name);
    }

    /**
     * 显示一个长字符串提示框
     * 
     * @param context
     */
    public static Toast showLongToast(Context context, int id) {
        Toast toast = null;
        // Toasts are shown only on the main thread; from any other thread nothing is shown and
        // null is returned, so callers must null-check the result. The same rule holds for the
        // three toast helpers below.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast = Toast.makeText(context, id, Toast.LENGTH_LONG);
            toast.show();
        }
        return toast;
    }

    /**
     * 显示一个短字符串提示框
     * 
     * @param context
     */
    public static Toast showShortToast(Context context, int id) {
        Toast toast = null;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
            toast.show();
        }
        return toast;
    }

    public static Toast showLongTextToast(Context context, String text) {
        Toast toast = null;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.show();
        }
        return toast;
    }

    public static Toast showShortTextToast(Context context, String text) {
        Toast toast = null;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        }
        return toast;
    }

    /************************************************************ 状态框 *************************************************/
    /**
     * 显示一个ProgressDialog
     * 
     * @param context
     * @param title
     * @param message
     * @param cancelable
     * @return
     */
    public static ProgressDialog showProgressDialog(Context context,
            CharSequence title, CharSequence message, boolean cancelable) {
        // The title argument is not applied; the dialog is shown with a null title. It cannot be
        // dismissed by touching outside, and the back key closes it only when cancelable is true.
        // The caller owns the returned dialog and must dismiss it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(null);
        dialog.setMessage(message);
        dialog.setIndeterminate(false);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        return dialog;
    }

    /******************************************************* 资源获取 **********************************************/

    /**
     * 获取assets中的渠道配置文件
     * 
     * @param context
     * @return
     */
    public static Properties loadChannelProperties(Context context) {
        // Returns null when channel.properties is absent from assets or fails to load; the failure
        // is only logged. The stream is closed in every case.
        Properties properties = null;
        InputStream inStream = null;
        try {
            inStream = context.getAssets().open("channel.properties");
            if (inStream != null) {
                properties = new Properties();
                properties.load(inStream);
            }
        } catch (Exception e) {
            AppLogger.info("没有渠道文件:" + e.getMessage());
        } finally {
            StreamUtils.closeQuietly(inStream);
        }
        return properties;
    }

    /**
     * 获取配置信息中的渠道号
     * 
     * @param context
     * @return
     */
    public static int getChannelId(Context context) {
        // A non-empty, trimmed UMS_CHANNEL from channel.properties wins; a missing, blank or
        // non-numeric value falls back to ConfigReader's UMS_CHANNEL. For example "  12 " gives
        // 12, while "12a" prints the parse error and uses the ConfigReader value.
        Properties properties = loadChannelProperties(context);
        if (properties != null) {
            String value = properties
                    .getProperty("UMS_CHANNEL", "")
                    .trim();
            if (!TextUtils.isEmpty(value)) {
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        ConfigReader reader = ConfigReader.getInstance(context);
        return reader.getInt("UMS_CHANNEL");
    }

    /**
     * 获取配置信息中的产品ID
     * 
     * @param context
     * @return
     */
    public static int getProductId(Context context) {
        // Same two-step lookup as getChannelId, using the UMS_PRODUCT_ID key: the assets file
        // first, ConfigReader when that value is absent or not an integer.
        Properties properties = loadChannelProperties(context);
        if (properties != null) {
            String value = properties
                    .getProperty("UMS_PRODUCT_ID", "")
                    .trim();
            if (!TextUtils.isEmpty(value)) {
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        ConfigReader reader = ConfigReader.getInstance(context);
        return reader.getInt("UMS_PRODUCT_ID");
    }

    /**
     * 读取流中所有字符
     * 
     * @param inputStream
     * @return
     */
    public static String readStreamToString(InputStream inputStream) {
        // Reads with the platform default charset and appends lines without their terminators, so
        // "a\nb" becomes "ab". The given stream is always closed, and a read error returns the
        // text gathered so far.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputStream));
        StringBuilder stringBuilder = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 把一个字符串分解成多个字符串
     * 
     * @param str
     * @param splitString
     * @return
     */
    public static String[] splitString(String str, String splitString) {
        // A null or blank input or separator returns a one-element array holding str itself, which
        // may be null. Otherwise the separator is matched literally, not as a regex, and a
        // trailing separator yields a final empty element: "a,b," with "," walks index 0→2→4 and
        // returns ["a","b",""], while "a,,b" returns ["a","","b"].
        String[] result = null;
        if (str == null || splitString == null || str.trim().equals("")
                || splitString.trim().equals("")) {
            result = new String[] { str };
        } else {
            ArrayList<String> strList = new ArrayList<String>();
            int index = 0;
            int splitLength = splitString.length();
            while (index < str.length()) {
                int end = str.indexOf(splitString, index);
                if (end < 0) {
                    strList.add(str.substring(index));
                    break;
                }
                strList.add(str.substring(index, end));
                index = end + splitLength;
            }
            // Reached when the last separator ends exactly at the string's end, so the empty field
            // after it is kept.
            if (index == str.length()) {
                strList.add("");
            }
            result = new String[strList.size()];
            strList.toArray(result);
        }
        return result;
    }

    /**
     * 获取渠道对应的来源类型，默认为"7"
     * 
     * @param context
     * @return
     */
    public static String getFromType(Context context) {
        // Looks up the FANXING_CHANNEL value as a key in the raw fromtype properties resource. A
        // missing channel, a missing resource or an unmapped channel all give "7".
        String channel = ConfigReader.getInstance(context).getString("FANXING_CHANNEL");
        Properties properties = PropertiesLoader.load(context, R.raw.fromtype);
        if (properties != null && !TextUtils.isEmpty(channel)) {
            return properties.getProperty(channel, "7");
        }
        return "7";
    }

    /**
     * 把一个返回已处理好的URL参数值
     * 
     * @param value
     * @return
     */
    public static String urlEncode(String value) {
        // Null or empty gives "". URLEncoder turns a space into "+" and a literal "+" into "%2B",
        // so the replace only changes spaces: "a b+c" becomes "a%20b%2Bc". This encode overload
        // uses the platform default charset.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return URLEncoder.encode(value).replace("+", "%20");
    }

    /**
     * 获取相机拍摄的照片存放的目录
     * 
     * @param context
     * @return
     */
    public static String getPhotoSaveDir(Context context) {
        // Learns where the media provider puts new photos by inserting a throwaway image row,
        // reading its DATA file path, then deleting the row. The parent directory of that path is
        // created if missing and returned. The result is null when the query yields no row.
        String dir = null;
        ContentResolver content = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "title");
        values.put(MediaStore.Images.Media.DESCRIPTION, "description");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = content.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = MediaStore.Images.Media.query(content, uri,
                new String[] { MediaStore.Images.Media.DATA });
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            dir = cursor.getString(column_index);
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        // Removes the temporary row so no empty entry stays in the gallery; this runs whether or
        // not a path was read.
        content.delete(uri, null, null);
        if (dir != null) {
            File file = new File(dir);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            dir = parentFile.getAbsolutePath();
        }
        return dir;
    }

    /**
     * 字符串转成int
     * 
     * @param intString
     * @return
     */
    public static int parseIntSafe(String intString) {
        // Accepts decimal text by falling back to Double and truncating toward zero: "12.7" gives
        // 12 and "-3.9" gives -3. Null, empty or non-numeric text gives 0, so 0 cannot be told
        // apart from a failed parse.
        int value = 0;
        try {
            value = Integer.parseInt(intString);
        } catch (Exception e) {
            try {
                value = (int) Double.parseDouble(intString);
            } catch (Exception e2) {
            }
        }
        return value;
    }

    /**
     * 字符串转成long
     * 
     * @param longString
     * @return
     */
    public static long parseLongSafe(String longString) {
        // Unlike parseIntSafe there is no decimal fallback: "12.7", null and any non-integer text
        // give 0.
        long value = 0L;
        try {
            value = Long.parseLong(longString);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 对应用的签名 MD5(产品ID+产品密钥+时间+设备ID+IMEI+IMSI+固定后缀)
     * 
     * @return
     */
    public static String buildSignature(Context context, String productId,
            String time, String deviceId, String imei, String imsi) {
        // The product key comes from UMS_PRODUCT_KEY in channel.properties, or from ConfigReader
        // when that is absent or blank. The fields are joined with no separator in the order id,
        // key, time, device ID, IMEI, IMSI, then a fixed suffix, and hashed by md5Hex. Any
        // reordering changes the signature the server checks. The bytes use the platform default
        // charset.
        String productKey = "";
        Properties properties = loadChannelProperties(context);
        if (properties != null) {
            productKey = properties.getProperty("UMS_PRODUCT_KEY", "").trim();
        }
        if (TextUtils.isEmpty(productKey)) {
            ConfigReader configReader = ConfigReader.getInstance(context);
            productKey = configReader.getString("UMS_PRODUCT_KEY");
        }
        StringBuffer stringBuilder = new StringBuffer();
        stringBuilder.append(productId).append(productKey).append(time)
                .append(deviceId).append(imei).append(imsi).append("vendor");
        return md5Hex(stringBuilder.toString().getBytes());
    }

    /**
     * Returns the MD5 of data as 32 lowercase hex characters, or null if hashing throws. Each byte
     * is masked to 0–255 and padded to two digits, so byte 0x0A becomes "0a" rather than "a",
     * which keeps the length fixed.
     */
    public static String md5Hex(byte[] data) {
        String result = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            byte[] encrypt = md5.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < encrypt.length; i++) {
                String hex = Integer.toHexString(0xFF & encrypt[i]);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /********************************************* 一些判断 ****************************************************/
    /**
     * 移除动画
     * 
     * @param view
     *            需要移除动画的View
     */
    public static void clearViewAnimation(final View view) {
        // 移除旧的动画
        try {
            // Only an animation that reports it has ended is cancelled and detached; a running one
            // is left on the view. A null view throws inside the try and is ignored.
            Animation animation = view.getAnimation();
            if (animation != null && animation.hasEnded()) {
                animation.cancel();
                view.clearAnimation();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 检测系统支持的Honeycomb或者更高
     * 
     * @return true 支持, false为不支持
     */
    public static boolean isHoneycombOrLater() {
        // Each version check compares the running SDK level with a platform constant, so it is
        // true on that release and on every later one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 系统版本大于9或以上
     * 
     * @return
     */
    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * 检测系统支持的kitkat或者更高
     * 
     * @return true 支持, false为不支持
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 传入 FragmentManager 和 Fragment 添加一个 Fragment 到一个 Container 中
     * 
     * @param fm
     * @param fragment
     * @param container
     * @return
     */
    public static void addFragment(FragmentManager fm, Fragment fragment,
            int container) {
        // The fragment's class name is used as its tag, so isFragmentAdded can later find it by
        // that name; two instances of one class share a tag. A container of -1 is treated as no
        // container. commitAllowingStateLoss lets this run after state is saved, at the cost that
        // the change may be lost if the activity is restored.
        if (fm == null || fragment == null || container == -1) {
            return;
        }
        try {
            String className = fragment.getClass().getName();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(container, fragment, className);

            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 传入 FragmentManager 和 Fragment 添加一个 Fragment，带动画并加入回退栈
     * 
     * @param fm
     * @param fragment
     * @param container
     */
    public static void addFragmentWithAnimation(FragmentManager fm,
            Fragment fragment, int container, int enter, int exit,
            int popEnter, int popExit) {
        // Unlike addFragment, a null fragment is not checked here; the resulting exception is
        // caught and printed. The class name serves as both tag and back-stack name, so pressing
        // back reverses the add using the popEnter and popExit animations.
        if (fm == null || container == -1) {
            return;
        }
        try {
            String className = fragment.getClass().getName();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(enter, exit, popEnter, popExit); // 自定义动画效果
            transaction.add(container, fragment, className);

            transaction.addToBackStack(className);
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 传入 FragmentManager 和 tag，查找此Fragment是否已经添加
     * 
     * @param fm
     * @param tag
     * @return
     */
    public static boolean isFragmentAdded(FragmentManager fm, String tag) {
        // Only checks that some fragment carries the tag, not whether it is visible or attached to
        // a particular container.
        if (fm == null || TextUtils.isEmpty(tag)) {
            return false;
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            return false;
        }
        return true;
    }

    /******************************************** 软键盘操作 ********************************************************************/
    /**
     * 隐藏软键盘
     * 
     * @param activity
     */
    public static void hideKeyboard(Activity activity) {
        // Works only when the activity has a focused view, because that view's window token is
        // needed; with nothing focused the keyboard is left alone.
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if (imm.isActive() && v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 隐藏键盘
     * 
     * @param context
     * @param editView
     */
    public static void hideKeyboard(Context context, View editView) {
        // Hides only when the input method is currently serving editView; otherwise the call does
        // nothing.
        InputMethodManager m = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m.isActive(editView)) {
            // 系统默认软键盘隐藏
            m.hideSoftInputFromWindow(editView.getWindowToken(), 0);
        }
    }

    /************************************************** 网络的状态 ****************************************************/
    /**
     * 判断当前网络是否好用
     * 
     * @param context
     *            The Context
     * @return True if available else False
     */
    public static boolean isNetworkAvailable(Context context) {
        // False for a null context or when there is no active network; otherwise reports
        // NetworkInfo.isAvailable, which does not prove the internet is reachable.
        boolean isNetworkAvailable = false;
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                isNetworkAvailable = mNetworkInfo.isAvailable();
            }
        }
        return isNetworkAvailable;
    }

    /******************************************************************** socket的一些 *********************************************/

    /**
     * 连接到socket服务器
     * 
     * @param ip
     * @param port
     * @return
     */
    public static Socket connectSocket(String ip, int port) {
        // Returns null for an empty ip, a port of 0, or any failure to connect within
        // SOCKET_CONNECT_TIMEOUT. On success the caller owns the connected socket and must close
        // it.
        Socket socketClient = null;
        AppLogger.debug("connectSocket: " + ip);
        if (TextUtils.isEmpty(ip) || port == 0) {
            AppLogger.error("connectSocket 失败");
            return socketClient;
        }
        try {
            socketClient = new Socket();
            socketClient.connect(new InetSocketAddress(ip, port), SOCKET_CONNECT_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
            socketClient = null;
        }
        return socketClient;
    }
    /**
     * Connection timeout in milliseconds (10 seconds) used by connectSocket.
     */
    private static final int SOCKET_CONNECT_TIMEOUT = 10 * 1000;

    /********************************************************* 获取设备信息 ****************************************************/
    /**
     * 获取屏幕的宽度（实际区域，不包括通知栏高度）
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        // Calls Display.getSize(Point) through reflection, so the code runs on releases without
        // that method, where the exception falls back to the deprecated getWidth. A null context
        // gives 0.
        int screenWidth = 0;
        if (context != null) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            try {
                Class<?> cls = Display.class;
                Class<?>[] parameterTypes = { Point.class };
                Point parameter = new Point();
                Method method = cls.getMethod("getSize", parameterTypes);
                method.invoke(display, parameter);
                screenWidth = parameter.x;
            } catch (Exception e) {
                screenWidth = display.getWidth();
            }
        }
        return screenWidth;
    }

    /**
     * 获取屏幕的高度（实际区域，不包括通知栏高度）
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        // Same reflection and fallback as getScreenWidth, reading the y size or getHeight instead.
        int screenHeight = 0;
        if (context != null) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            try {
                Class<?> cls = Display.class;
                Class<?>[] parameterTypes = { Point.class };
                Point parameter = new Point();
                Method method = cls.getMethod("getSize", parameterTypes);
                method.invoke(display, parameter);
                screenHeight = parameter.y;
            } catch (Exception e) {
                screenHeight = display.getHeight();
            }
        }
        return screenHeight;
    }

    /**
     * 获取应用版本号
     * 
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // Defaults to 1 when the package info cannot be found.
        int versionCode = 1;
        try {
            String pkName = context.getPackageName();
            versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionCode;
    }

    /**
     * 获取版本名称
     * 
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Defaults to "" when the package info cannot be found; the value itself can still be null
        // if the package declares no versionName.
        String versionName = "";
        try {
            String pkName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    /**
     * 获取手机的DeviceID
     * 
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        // With a null context the telephony manager is never used and "0" is returned; a null or
        // empty device ID from the platform also becomes "0".
        TelephonyManager tm = (context == null) ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = (context == null) ? "0" : tm.getDeviceId();
        return TextUtils.isEmpty(deviceId) ? "0" : deviceId;
    }

    /**
     * 把文件名称去掉后缀
     * 
     * @param filePath
     * @return
     */
    public static String getFileNameWithoutExtension(String filePath) {
        // Null or empty input returns null. With a dot after the last slash, the text between them
        // is returned: "/a/b.txt" gives "b" and "name.txt" (slash index -1) gives "name". Input
        // with neither a slash nor a dot is returned unchanged.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        int folder = filePath.lastIndexOf("/");
        int end = filePath.lastIndexOf(".");
        if (folder != -1 || end != -1) {
            if (end > folder) {
                filePath = filePath.substring(folder + 1, end);
            } else {
                filePath = filePath.substring(folder);
            }
        }
        return filePath;
    }

    /**
     * 读取键值分割的字符串（key=value;key=value;..），解析成一个json对象
     * 
     * @param str
     * @param separator
     * @return
     */
    public static JSONObject parseToJson(String str, String separator) {
        // The separator is a regular expression, because String.split is used. Braces around a
        // value are removed: "a=1;b={2}" with ";" gives {"a":"1","b":"2"}. A pair with no "="
        // throws, which stops parsing, so the pairs already read are returned.
        JSONObject json = new JSONObject();
        try {
            String[] strArray = str.split(separator);
            for (int i = 0; i < strArray.length; i++) {
                String linstr = strArray[i];
                String[] mapstr = linstr.split("=");
                if (mapstr[1].startsWith("{") && mapstr[1].endsWith("}")) {
                    mapstr[1] = mapstr[1].substring(1, mapstr[1].length() - 1);
                }
                json.put(mapstr[0], mapstr[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 获取本地上报策略
     *
     * @param context
     * @return
     */
    public static int getLocalReportPolicy(Context context) {
        // 获取上报本地配置
        SharedPreferences preferences = context.getSharedPreferences("ums_agent_online_setting_" + context.getPackageName(), Context.MODE_PRIVATE);
        // Reads from a preferences file named per package; 0 is returned when nothing has been
        // saved yet.
        return preferences.getInt("ums_local_report_policy", 0);
    }

    /**
     * 保存本地配置（只接受0或1）
     * @param context
     * @param value
     */
    public static void saveLocalReportPolicy(Context context, int value) {
        // Values other than 0 or 1 are ignored without error. commit writes synchronously, so the
        // new policy is on disk before this returns.
        if (value == 0 || value == 1) {
        	// 保存本地配置
            SharedPreferences preferences = context.getSharedPreferences("ums_agent_online_setting_" + context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("ums_local_report_policy", value);
            editor.commit();
        }
    }

    /******************************************** 一些获取Intent的操作 ***************************************/
    /**
     * 跳转到分享直播间的页面
     */
    public static void shareLiveRoom(Context context) {
        // Any null along the LiveRoomSession chain is caught and leaves the fields empty. Nothing
        // happens unless nick name, room ID and logo are all non-empty.
        String userName = "";
        String linkUrl = "";
        String shareImageUrl = "";
        try {
            userName = LiveRoomSession.roomInfo.starData.nickName;
            linkUrl = LiveRoomSession.roomId;
            shareImageUrl = LiveRoomSession.roomInfo.starData.userLogo;
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(linkUrl) && !TextUtils.isEmpty(shareImageUrl)) {
            String content = context.getString(R.string.fanxing_liveroom_share_msg, userName);
            String roomUrl = "http://live.example/" + linkUrl;
            String headUrl = shareImageUrl;
            // The share activity is loaded by class name, so when that class is absent the
            // ClassNotFoundException is caught and nothing starts; any failure to start the
            // activity is swallowed the same way.
            String classPathString = "com.zaltatro.fanxing.share.activity.ShareActivity";
            try {
                Class<?> clazz = Class.forName(classPathString);
                Intent intent = new Intent(context, clazz);
                intent.putExtra("content", content);
                intent.putExtra("room_url", roomUrl);
                intent.putExtra("head_url", headUrl);
                context.startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

    public static Intent getLaunchIntent(Context context) {
        // Returns null when that package is not installed or has no launcher activity.
        Intent intent = null;
        String packageName = "com.zaltatro.fanxing";
        try {
            PackageManager packageManager = context.getPackageManager();
            // 获取该包的启动Intent
            intent = packageManager.getLaunchIntentForPackage(packageName);
        } catch (Exception ex) {
        }
        return intent;
    }

    /**
     * 构建socket参数
     *
     * @return
     */
    public static SocketParams buildSocketParams(Context context) {
        // The star user ID and socket enter/ext values are read first; a null anywhere in that
        // chain leaves them null without aborting.
        SocketParams socket = null;
        String userId = null;
        String enter = null;
        String ext = null;
        try {
            userId = LiveRoomSession.roomInfo.starData.userId;
            enter = LiveRoomSession.roomInfo.socketConfig.enter;
            ext = LiveRoomSession.roomInfo.socketConfig.ext;
        } catch (Exception ex) {

        }
        try {
            // A logged-in user sends the token, pid and device ID from UserConfig. A guest sends
            // LiveRoomSession.currentUser's id as the token and its name as the pid, with device
            // ID "0". Both paths set flag to "0". Any exception, such as a null currentUser,
            // returns null instead of a partial object.
            if (LoginManager.isLoggedIn()) {
                UserConfig user = UserConfig.getInstance();
                String accessToken = user.getAccessToken();
                String pid = user.getPid();
                String deviceId = user.getDeviceId();
                socket = new SocketParams();
                socket.roomId = LiveRoomSession.roomId;
                socket.starUserId = userId;
                socket.accessToken = accessToken;
                socket.pid = pid;
                socket.deviceId = deviceId;
                socket.flag = "0";
                socket.enter = enter;
                socket.ext = ext;
            } else {
                socket = new SocketParams();
                socket.roomId = LiveRoomSession.roomId;
                socket.starUserId = userId;
                socket.accessToken = LiveRoomSession.currentUser.id;
                socket.pid = LiveRoomSession.currentUser.name;
                socket.deviceId = "0";
                socket.flag = "0";
                socket.enter = enter;
                socket.ext = ext;
            }
        } catch (Exception e) {
            e.printStackTrace();
            socket = null;
        }
        return socket;
    }

    /******************************************************* 上报错误日志 **********************************************************/
    public static HttpResponse2 buildErrorLogRequest(Context context, String content) {
        // Builds the error-log upload. The signature is computed from productid, time, deviceid,
        // imei and imsi in that order, so those exact values must also be sent. imei is taken from
        // the same DeviceInfo.getDeviceId call as deviceid.
        String url = ServerConfig.serverUrl + "/postErrorLog.php";
        String productid = String.valueOf(getProductId(context));
        String deviceid = DeviceInfo.getDeviceId(context);
        String imei = DeviceInfo.getDeviceId(context);
        String imsi = DeviceInfo.getImsi(context);
        String time = DeviceInfo.getTime();
        // md5(产品ID+产品密钥+time+设备ID+IMEI+IMSI+固定后缀)
        String appkey = buildSignature(context, productid, time, deviceid, imei, imsi);

        String channelid = String.valueOf(getChannelId(context));
        String version = DeviceInfo.getVersion(context);
        String osversion = DeviceInfo.getOsVersion(context);
        String activity = DeviceInfo.getActivityName(context);
        String stacktrace = "";
        try {
            // The report text is sent Base64-encoded from UTF-8 bytes; Base64.DEFAULT inserts line
            // breaks into long output. Should encoding fail, an empty stacktrace is sent.
            stacktrace = Base64.encodeToString(
                    content.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // LinkedHashMap keeps the parameters in insertion order when handed to
        // HttpClient2.request; the response is returned as-is.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("productid", productid);
        params.put("deviceid", deviceid);
        params.put("imei", imei);
        params.put("imsi", imsi);
        params.put("time", time);
        params.put("appkey", appkey);
        params.put("channelid", channelid);
        params.put("platformid", "2");
        params.put("version", version);
        params.put("osversion", osversion);
        params.put("activity", activity);
        params.put("stacktrace", stacktrace);

        HttpResponse2 response = HttpClient2.request(url, params);

        return response;
    }

    /********************************************************** 处理图片代码 ***********************************************************/
    /**
     * 保存图片到图库
     * 
     * @param context
     * @param bitmap
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
        // Returns false when external storage is not mounted, when getPhotoSaveDir finds no
        // directory, or when writing fails. The file is named from the time to the second, so two
        // saves in the same second reuse one name.
        boolean result = false;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return result;
        }
        String saveDir = getPhotoSaveDir(context);
        if (TextUtils.isEmpty(saveDir)) {
            return result;
        }
        File f = new File(saveDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",
                Locale.CHINA);
        String format_Date = format.format(date);
        String format_Date_type = ".jpg";
        String imageFilePath = format_Date + format_Date_type;
        File imageFile = new File(f, imageFilePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // JPEG at quality 100. Closing bos also closes fos; the finally block closes fos again
            // and ignores any error. The file is then passed to MediaScanner so the gallery picks
            // it up.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            result = true;
            AppLogger.logWithTag("SAVEPHOTE", imageFile.getAbsolutePath());
            MediaScanner scanner = new MediaScanner(context);
            scanner.scan(imageFile.getAbsolutePath(), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }
    
    /**
     * 加载图片
     * 
     * @param imageView
     * @param resId
     */
    public static void loadImage(Context context, final ImageView imageView, final String resId) {
        // Does nothing for a null context, a null view or an empty resId. The current time in
        // milliseconds is added as r, so each call requests a distinct URL. The zero resource IDs
        // and the fixed 320x480 size go to VolleyImageLoader.displayImage unchanged.
        if (context == null || imageView == null || TextUtils.isEmpty(resId)) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(ApiConfig.imageUrl)
                .append("?w=90&h=45")
                .append("&t=")
                .append(resId);
        stringBuffer.append("&r=").append(System.currentTimeMillis());
        stringBuffer.append("&imei=").append(getDeviceId(context));
        VolleyImageLoader imageLoaderWrapper = VolleyImageLoader.getInstance(context);
        int resAppStartDefaultBgImage = 0;
        int resAppStartDefaultBgImage2 = 0;
        int width = 320;
        int height = 480;
        imageLoaderWrapper.displayImage(imageView, stringBuffer.toString(), resAppStartDefaultBgImage,
                resAppStartDefaultBgImage2, width, height);
    }

    /**
     * 通过反射创建一个MenuBuilder
     */
    public static Menu createPopupMenu(Context context) {
        // Builds the platform's internal menu class through reflection because it is not public
        // API; null is returned when the class or its Context constructor cannot be found or
        // invoked.
        try {
            Class<?> clazz = Class
                    .forName("com.android.internal.view.menu.MenuBuilder");
            Constructor<?> cons = clazz.getConstructor(Context.class);
            return (Menu) cons.newInstance(context);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 把DP转换成像素
     * 
     * @param context
     * @param dp
     * @return
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * 把list<String>用stringTag拼接成String
     * 
     * @param list
     * @param stringTag
     * @return
     */
    public static String joinStrings(List<String> list, String stringTag) {
        // The separator goes only between elements: ["a","b","c"] with "," gives "a,b,c", and an
        // empty list gives "". A null element is appended as "null".
        StringBuilder stringBuilder = new StringBuilder();
        int length = list.size();
        for (int i = 0; i < length; i++) {
            stringBuilder.append(list.get(i));
            if (i < length - 1) {
                stringBuilder.append(stringTag);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Runs the stored callback on whichever thread LoginManager delivers success.
     */
    @Override
    public final void onLoginSuccess(UserInfoEntity entity) {
        callback.run();
    }

    /**
     * Starts login again with the stored activity, so each failure leads to another attempt.
     */
    @Override
    public final void onLoginFailure(String error) {
        LoginManager.login(activity);
    }

    /**
     * 初始化各模块
     * 
     * @param context
     */
    public static void initSdks(Context context) {
        // Creates the image loader and preference store singletons first, then the SDK and
        // live-room initializers, so those two find the singletons already in place.
        VolleyImageLoader.getInstance(context);
        PreferenceStore.getInstance(context);
        SdkInitializer.init(context);
        LiveRoomInitializer.init(context);
    }
}
