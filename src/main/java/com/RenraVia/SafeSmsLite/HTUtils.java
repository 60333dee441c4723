/*
 * Holds static helpers: getVersion builds a "Version " label from the installed package's
 * versionName, and addTextView builds a black TextView from a string resource, 240 pixels wide
 * with small padding, using the application context.
 */
package com.RenraVia.SafeSmsLite;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.TextView;

class HTUtils {

    // Costanti per FLURRY
    private final static String FLURRYCODE = "YOUR_FLURRY_API_KEY";

    private static int isDistX = 0;

    public static void initFlurry(Activity act) {
    }

    public static void endFlurry(Activity act) {
    }


    public static void inviaFlurry(String testo) {}

    public static String getVersion(Context cnt){

        String version = "";
        String app_ver;

        // If the package manager cannot find this app's own package, the exception is ignored and
        // an empty string is returned.
        try {
            app_ver = cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), 0).versionName;
            version = "Version " + app_ver;

        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return version;
    }

    public static TextView addTextView(int testo) {
        TextView tv = new TextView(MyApplication.getContext());
        tv.setTextColor(Color.BLACK);
        String sms = MyApplication.getContext().getString(testo);
        tv.setText(sms);
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);

        return tv;
    }


}
