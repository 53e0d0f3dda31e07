/*
 * Reads a string from the app's manifest meta-data, splits comma-separated text into a list, and
 * stores or loads a log string in the default SharedPreferences under the key "log_text". The
 * public logText field is separate from that stored value; none of these methods read or write it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * 获取配置文件信息
     */
    public static String getMetaData(Context ctx, String metaKey) {
        // A null context or key gives null rather than an exception, the same result as an entry
        // that is not there.
        if (ctx == null || metaKey == null) {
            return null;
        }
        String metaValue = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = null;
            if (null != applicationInfo) {
                metaData = applicationInfo.metaData;
            }
            if (null != metaData) {
                // Bundle.getString gives null when the key is absent or holds a value that is not
                // a string, so numeric meta-data reads as null here.
                metaValue = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name is only logged, and the method then returns null.
            Log.e("PushDemoActivity", "error " + e.getMessage());
        }
        return metaValue;
    }

    /**
     * 字符串分割工具
     */
    public static List<String> splitByComma(String str) {
        // Null or empty input returns null, not an empty list. Empty pieces are kept: "a,,b" gives
        // ["a", "", "b"] and "a," gives ["a", ""].
        if (null != str && !"".equals(str)) {
            List<String> list = new ArrayList<String>();
            int index = str.indexOf(',');
            while (index != -1) {
                list.add(str.substring(0, index));
                str = str.substring(index + 1);
                index = str.indexOf(',');
            }
            // Adds the text after the last comma, or the whole input when it contains no comma.
            list.add(str);
            return list;
        } else {
            return null;
        }
    }

    /**
     * 记录日志
     */
    public static String logText = "";

    /*
     * 通过SharedPreferences存取log
     */
    public static String getLogText(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Returns an empty string until saveLogText has stored a value.
        return preferences.getString("log_text", "");
    }

    /**
     * 日志
     */
    public static void saveLogText(Context context, String indata) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        editor.putString("log_text", indata);
        // commit writes synchronously; its boolean result is ignored, so a failed write is not
        // reported to the caller.
        editor.commit();
    }
}
