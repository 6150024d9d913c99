/*
 * Holds process-wide state for the app: the request codes used by MainActivity, static references
 * to the current activities, a Handler that finishes activities by message code, and the
 * AVScreenEncoder created in onCreate. When the orientation changes while encoding, the video
 * pipeline is rebuilt: socket sending is switched off, the non-audio parts are released, the
 * virtual display and render are started again, and sending is switched back on.
 */
package com.peldeza.vcamera;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.uuzuche.lib_zxing.activity.ZXingLibrary;

public class MainApplication extends Application {
    private static final String TAG = "MainApplication";

    /**
     * The first three codes are not final, so an assignment anywhere would change the request
     * codes that MainActivity sends and matches.
     */
    public static int  ATY_PEMISSION_ONLY_REQ=0;
    public static int ATY_PEMISSION_WRITE_STORAGE = 1;
    public static int ATY_PERMISSION_READ_STORAGE = 2;
    public static final int ATY_PERMISSION_RECORD = 15;

    public static final int ATY_Request_ScanQr=16;
    public static final int ATY_Request_CameraShow=17;

    public static final int ATY_RESULT_CAMER = 3;

    //请求码
    //mainActivity 界面
    public static final int ATY_RESULT_ENCODER = 7;
    public static final int ATY_RESULT_PERMISSION_CAMERA = 8;
    public static final int ATY_SELECT_PICTURE = 9;
    public static final int ATY_RESULT_PERMISSION_ALERT_WINDOW = 10;
    public static final int ATY_RESULT_QRCODE = 11;
    public static final int ATY_RESULT_CAMERA_QRCODE = 12;
    public static final int ATY_RESULT_CAPTURE_PROJECTION=13;
    public static final int ATY_INSTALL_UNKOWN_APP=14;
    public static final int ATY_RESULT_CAMER_ERROR = 4;



    public static MainApplication mInstance =null;


    /**
     * Set by MainActivity, which uses it as the context for launching activities and for toasts.
     */
    public static Activity mActy=null;
    public static Activity mActyNew=null;
    public static Activity mActyCapScrnStt=null;
    /**
     * A message with what 0 finishes mActyCapScrnStt and what 1 finishes mActyNew; a null
     * reference is skipped and any other code is ignored.
     */
    public static Handler mMainHandler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch(msg.what){
                case 0:
                    if(MainApplication.mActyCapScrnStt!=null)
                        MainApplication.mActyCapScrnStt.finish();
                    break;
                case 1:
                    if(MainApplication.mActyNew!=null) {
                        MainApplication.mActyNew.finish();
                    }
                    break;
            }
        }
    };
    @Override
    public void onCreate() {
        super.onCreate();
        ZXingLibrary.initDisplayOpinion(this);
        mInstance =this;
        // Created here so MainActivity's share-screen button can reach it through mInstance.
        mAVEncoder=new AVScreenEncoder();
    }
    public VirtualDisplay mVirtualDisplay=null;
    public AVScreenEncoder mAVEncoder=null;

    private MediaProjectionManager mediaProjectionManager;

    private MediaProjection mediaProjection;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(TAG, "竖屏");

            try {
                // The steps run in this order: sending stops first, the display and render are
                // rebuilt, and sending resumes last. Any exception is only printed, so a failed
                // rebuild never ends the process. Orientations other than portrait and landscape
                // are ignored.
                if(mAVEncoder.isEncoding()) {
                    mAVEncoder.setSocketFlag(false);
                    mAVEncoder.releaseWithOutAudio();
                    mAVEncoder.initVirutalDisplay();
                    mAVEncoder.startgleRender();

                        mAVEncoder.setSocketFlag(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d(TAG, "横屏");
            try {
                if(mAVEncoder.isEncoding()) {
                    mAVEncoder.setSocketFlag(false);
                    mAVEncoder.releaseWithOutAudio();
                    mAVEncoder.initVirutalDisplay();
                    mAVEncoder.startgleRender();
                        mAVEncoder.setSocketFlag(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
