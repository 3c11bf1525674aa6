/*
 * Static helpers with no shared state. isLegalId and isLegalName check identity input with regex
 * patterns, a strict date parse and a weighted checksum. The view helpers set a TextView icon and
 * load an image on a worker thread before setting it on the main thread. The double helpers do
 * arithmetic through BigDecimal.
 */
package com.ixtalor.paysdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 校验、界面和金额计算工具
 */
public class Utils {
    private static final String TAG = "Utils";
    private static final int TIMEOUT = 10 * 1000;
    // 18 位身份证前 17 位的加权因子及校验码 (ISO 7064 MOD 11-2)
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    /**
     * The last character may be a digit or X in either case; the case is ignored in the checksum
     * comparison.
     */
    private static final Pattern ID_18 = Pattern.compile("\\d{17}[0-9Xx]");
    private static final Pattern ID_15 = Pattern.compile("\\d{15}");
    // 汉字姓名, 少数民族姓名用 · 分隔
    private static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fff]+(·[\\u4e00-\\u9fff]+)*");

    /**
     * 居民身份证号: 18 位 (校验出生日期和校验码) 或旧 15 位
     */
    public static boolean isLegalId(String id) {
        if (id == null) {
            return false;
        }
        // The 15-digit form has a two-digit year at positions 6–11, so "19" is added in front:
        // 800101 becomes 19800101 and is date-checked. No checksum is tested.
        if (ID_15.matcher(id).matches()) {
            return isPastDate("19" + id.substring(6, 12));
        }
        // For 18 digits the birth date at positions 6–13 must be a real, non-future date before
        // the checksum is computed.
        if (!ID_18.matcher(id).matches() || !isPastDate(id.substring(6, 14))) {
            return false;
        }
        // Worked example: if the weighted sum of the first 17 digits is 189, then 189 % 11 = 2,
        // and ID_CHECK_CODES[2] requires the last character to be X (or x).
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES[sum % 11];
    }

    private static boolean isPastDate(String yyyyMMdd) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects impossible dates such as 19900230 instead of rolling them
        // over into March.
        format.setLenient(false);
        try {
            // Today's date parses to midnight, which is not after now, so a birth date of today is
            // accepted.
            return !format.parse(yyyyMMdd).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 真实姓名: 2-20 个汉字, 可含 ·
     */
    public static boolean isLegalName(String name) {
        // The length count includes each ·; a single character is rejected.
        return name != null && name.length() >= 2 && name.length() <= 20 && NAME.matcher(name).matches();
    }

    /**
     * 设置 TextView 右侧图标, 其余方向的图标保持不变
     */
    public static void setTextDrawableRight(Drawable drawable, TextView textView) {
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // intrinsic size. A null drawable removes the right icon.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        Drawable[] drawables = textView.getCompoundDrawables();
        // Indices 0 to 3 are left, top, right and bottom; only index 2 is replaced.
        textView.setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
    }

    /**
     * 后台线程下载图片, 在主线程显示; 地址为空时不处理
     */
    public static void fillImage(final ImageView imageView, final String url) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Each call starts its own thread. The bitmap is posted back because views may only be
        // touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                // On any failure the ImageView keeps whatever it showed before.
                if (bitmap == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }, "xt-image").start();
    }

    private static Bitmap loadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200, including other 2xx codes, is logged and gives no image.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, "fillImage HTTP " + connection.getResponseCode() + " " + url);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode, which also ends with
                // nothing shown.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "fillImage failed " + url, e);
            return null;
        } finally {
            // The finally block disconnects on every path, including the early non-200 return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * BigDecimal.valueOf uses the double's shortest decimal text, so addDouble(0.1, 0.2) returns
     * 0.3 rather than 0.30000000000000004. The exact result is then converted back to double.
     */
    public static double addDouble(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double subDouble(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double mulDouble(double v1, double v2) {
        // Example: mulDouble(1.1, 3) gives 3.3, whereas 1.1 * 3 in plain doubles gives
        // 3.3000000000000003.
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }
}
