/*
 * Static device-model lookups: the running device's Build.MODEL, a set of specific model codes and
 * one camera model name.
 */
package com.peldeza.vcamera;

import android.os.Build;

/**
 * 设备型号
 */

public class DeviceType {
    //当前设备
    public static String getDeviceType(){
        return Build.MODEL;
    }
    //特定型号设备
    public static String[] huaruian = {"D7B", "D7", "D18", "D18B", "D13", "D13B"};
    //FDR相机
    public static String DEVICE_FDR = "FDR-A01w";
}
