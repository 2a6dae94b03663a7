/*
 * Holds static helpers that every screen can use: a short timestamp for now, one shared
 * preferences wrapper created on first use, and a check for mounted external storage that can warn
 * the user with a toast.
 */
package com.jalrerex.zdxd;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.jalrerex.zdxd.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *
 * 每个页面都需要的数据写在这
 */
public class Public {

    public static final int DEFAULT_PAGESIZE = 18;

    private static SharedPreferencesUtil sp;
    public static String getTimeNow(){
        // Uses the China locale and gives month-day and 24-hour hours:minutes, with no year or
        // seconds.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * 获取本地存储的信息
     */
    public static SharedPreferencesUtil getSp(Context context) {
        // Created only on the first call, so the context passed on that first call backs every
        // later caller.
        if (sp == null) {
            sp = new SharedPreferencesUtil(context);
        }
        return sp;
    }

    public static boolean isSdCardExist(Context context, boolean doToast) {
        // Only the fully mounted state counts, so a read-only mount returns false.
        boolean result = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!result && doToast) {
            Toast.makeText(context, "没有SD卡，请插入SD后再进行操作", Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
