/*
 * Stand-in for the com.uuzuche.lib_zxing QR scanner library, which no registry here serves: own code
 * written from this app's calls, decoding with com.google.zxing:core.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {
    /**
     * The screen's metrics; CaptureActivity picks the camera preview size closest to them.
     */
    static DisplayMetrics displayMetrics;

    public static void initDisplayOpinion(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
    }
}
