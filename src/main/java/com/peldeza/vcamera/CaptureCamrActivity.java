/*
 * Streams the camera preview as H.264 to a server given by the "ip", "port" and "name" extras.
 * When the surface is created, the camera is opened and a thread connects sendh264 and starts its
 * send thread. Each NV21 preview frame goes to NV21EncoderH264, and its h264 callback queues each
 * encoded buffer on a single-thread executor that appends it to sendh264. Device rotation, snapped
 * to 0, 90, 180 or 270, and the camera switch button reopen the camera. Pinch gestures change the
 * zoom, and onPause/onResume close and reopen the camera.
 */
package com.peldeza.vcamera;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CaptureCamrActivity extends AppCompatActivity implements SurfaceHolder.Callback, NV21EncoderH264.EncoderListener {
    private ActionBar actionBar=null;
    SurfaceView surfaceView;
    FileOutputStream outputStream=null;

    private sendh264 mUploadMediaStream = new sendh264();
    /**
     * Queues the encoded buffers one after another, off the preview thread.
     */
    private final ExecutorService mQueueThread = Executors.newSingleThreadExecutor();
    private Thread mtEncoder = null;

    private byte[] sps = null;
    private byte[] pps = null;

    /**
     * Defaults used when the starting intent lacks the matching extra.
     */
    String mIP = "127.0.0.1";
    String mport = "5459";
    String mname = "name";
    NV21EncoderH264 nv21EncoderH264 = null;

    /**
     * Each call makes a new thread. surfaceCreated calls this through initdone, so every surface
     * creation starts another connect attempt.
     */
    public void startEncoderThread() {
        mtEncoder = new Thread(mREncoder);
        mtEncoder.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        actionBar = getSupportActionBar();
        super.onCreate(savedInstanceState);

        // The activity must be started with extras: getExtras() returning null would throw here.
        if (getIntent().getExtras().containsKey("ip"))
            mIP = getIntent().getExtras().getString("ip");

        if (getIntent().getExtras().containsKey("port"))
            mport = getIntent().getExtras().getString("port");

        if (getIntent().getExtras().containsKey("name"))
            mname = getIntent().getExtras().getString("name");

        // The configuration orientation at creation time, read only by ResetSurface.
        moriLand= this.getResources().getConfiguration().orientation;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.acty_capture);
        MainApplication.mActyNew = this;
        initView();

        Button btnPhoneZhuan=this.findViewById(R.id.btnPhoneZhuan);
        btnPhoneZhuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configuration mConfiguration = CaptureCamrActivity.this.getResources().getConfiguration(); //获取设置的配置信息
                int ori = mConfiguration.orientation; //获取屏幕方向
                // The two checks cannot both match because ori holds one value. An undefined
                // orientation leaves the requested orientation unchanged.
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    CaptureCamrActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } if (ori  == Configuration.ORIENTATION_PORTRAIT) {
                    CaptureCamrActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

        mOrientationListener= new OrientationEventListener(this,SensorManager.SENSOR_DELAY_NORMAL){
            @Override
            public void onOrientationChanged(int orientation) {
                Log.v("dfdf", "Orientation changed to " + orientation);
                try {
                    int flag = Settings.System.getInt(CaptureCamrActivity.this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                    // A setting of 0 means auto-rotate is off, so rotation is ignored and the
                    // camera is not reopened.
                    if (flag == 0) {
                        // 自动旋转已关闭
                    } else {

                        int nOrientation =0;

                        // Snaps to the nearest quarter turn only within 10 degrees, bounds
                        // excluded. For example, 95 gives 90, while 45 or 10 returns early.
                        // ORIENTATION_UNKNOWN, which is -1, is below 10 and gives 0.
                        if (orientation > 350 || orientation < 10) {
                            nOrientation=0;
                        }

                        else if (orientation < 100 && orientation > 80) {
                            nOrientation=90;
                        }

                        else if (orientation < 190 && orientation > 170) {
                            nOrientation=180;
                        }

                        else if (orientation < 280 && orientation > 260) {
                            nOrientation=270;
                        }else return;

                        // The camera is reopened only when the snapped value changes, and it keeps
                        // the current camera id.
                        if(mOrientation!=nOrientation){
                            mOrientation=nOrientation;
                            openCamera(dirct);
                        }
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
        if (mOrientationListener.canDetectOrientation()) {
            Log.v("dfdf", "Can detect orientation");
            mOrientationListener.enable();
        } else {
            Log.v("dfdf", "Cannot detect orientation");
            mOrientationListener.disable();
        }

        createFile();
    }

    /**
     * Static and volatile, so the toggle made on the UI thread is visible to other threads that
     * read it.
     */
    public static volatile boolean mIsMirro=false;

    int moriLand=0;
    int touchDistance=0;

    /**
     * Lowers the zoom index by 5 per step and stops at 0. For example, zoom 3 becomes max(0, -2) =
     * 0. An exception from setParameters is caught, and the zoom is left as it was.
     */
    void ZoomIn()
    {
        try
        {
            Camera.Parameters params = camera.getParameters();
            int nCurZoomValue = params.getZoom();
            if (nCurZoomValue == 0)
                return;

            // Moves 5 zoom indices per step, stopping at 0. An exception from setParameters is
            // caught and the new zoom is not applied.
            nCurZoomValue = Math.max(0, nCurZoomValue - 5);

            params.setZoom(nCurZoomValue);
            camera.setParameters(params);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Raises the zoom index by 5 per step, capped at getMaxZoom. For example, with max 30 and
     * current 28 it becomes 30. A max of 0 means the camera has no zoom, and nothing changes.
     */
    void ZoomOut()
    {
        try
        {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxZoom() == 0)
                return;

            int nCurZoomValue = params.getZoom();
            nCurZoomValue = Math.min(params.getMaxZoom(), nCurZoomValue + 5);

            params.setZoom(nCurZoomValue);
            camera.setParameters(params);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pinch to zoom: the second finger down records the distance between the two fingers as a
     * baseline. A move that changes the distance by more than 50 pixels zooms and resets the
     * baseline. For example, a baseline of 200 and a move to 260 calls ZoomOut, which raises the
     * zoom index, and the new baseline is 260. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_UP:
                touchDistance=0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    float x1 = event.getX(0);
                    float y1 = event.getY(0);
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);
                    touchDistance = (int) Math.sqrt(((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2)));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(event.getPointerCount() == 2)
                {
                    float x1 = event.getX(0);
                    float y1 = event.getY(0);
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);
                    int nDistance = (int) Math.sqrt(((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2)));
                    if(Math.abs(nDistance - touchDistance) > 50)
                    {
                        if(nDistance - touchDistance > 0)
                        {
                            ZoomOut();
                            touchDistance = nDistance;
                        }
                        else if(nDistance - touchDistance < 0)
                        {
                            ZoomIn();
                            touchDistance = nDistance;
                        }
                    }

                }
                break;
        }

        return false;
    }

    /**
     * Toggles the camera id between 0 and 1 and reopens the camera. This does nothing while the
     * camera is closed, for example after onPause has set it to null.
     */
    void CameraSwitch() {
        Log.e("dfdf", "CameraSwitch");
        if(camera!=null){
            if(dirct==0){
                dirct=1;
            }else{
                dirct=0;
            }
            openCamera(dirct);
        }
    }

    private void initdone() {
        startEncoderThread();
    }

    private void release2() {
        this.mUploadMediaStream.closeSocket();
    }

    /**
     * Runs on the thread from startEncoderThread, so connect2Server blocks that thread and not the
     * UI. If the connection fails, the socket is closed and no send thread is created.
     */
    private Runnable mREncoder = new Runnable() {
        @Override
        public void run() {
            CaptureCamrActivity.this.mUploadMediaStream.connect2Server(mIP, mport, mname);
            boolean connect = CaptureCamrActivity.this.mUploadMediaStream.isConnect();
            if (!connect) {
                MainApplication.mActy.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                CaptureCamrActivity.this.release2();
                return;
            }
            CaptureCamrActivity.this.mUploadMediaStream.createsendthread();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainApplication.mActyNew = null;
        // shutdown lets already-queued send tasks finish but accepts no new ones. h264 catches the
        // rejection of any later task.
        mQueueThread.shutdown();
        try{
            if(outputStream != null)
                outputStream.close();
            mUploadMediaStream.closeSocket();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mOrientationListener.disable();
        // The camera is freed while paused, and onResume reopens it with the same id.
        closeCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mOrientationListener.enable();
        openCamera(dirct);
    }

    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Camera id passed to Camera.open. It starts at 1 and CameraSwitch flips it between 0 and 1.
     */
    int dirct=1;
    /**
     * The last snapped device rotation: 0, 90, 180 or 270.
     */
    int mOrientation=0;
    OrientationEventListener mOrientationListener=null;

    private void initView() {
        surfaceView = findViewById(R.id.sfv);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        openCamera(dirct);
        initdone();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        Log.e("dfdf", "xxxxxxxxxxx");
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        releaseCamera(this.camera);
    }

    /**
     * Always releases any open camera before opening the given id, so repeated calls from
     * surfaceCreated, onResume, rotation and camera switching never hold two cameras.
     */
    private void openCamera(int direct) {
        if (this.camera != null) {
            releaseCamera(this.camera);
        }
        this.camera = Camera.open(direct);
        Camera.Parameters parameters = this.camera.getParameters();
        // Uses the largest supported preview size as chosen by getCameraPreviewSize, and the
        // encoder is sized to match.
        Camera.Size cameraPreviewSize = getCameraPreviewSize(parameters);
        int iWidth = cameraPreviewSize.width;
        int iHeight = cameraPreviewSize.height;

        parameters.setPreviewFormat(ImageFormat.NV21);
        parameters.setPreviewSize(iWidth, iHeight);

        switch (mOrientation){
            // At rotation 0 the view is laid out with width and height swapped and the display
            // turned 90 degrees. For example, a 1920x1080 preview gets a 1080-wide, 1920-high
            // view.
            case 0:
                surfaceView.setLayoutParams(new FrameLayout.LayoutParams(iHeight, iWidth, Gravity.CENTER));
                this.camera.setDisplayOrientation(90);
                break;
            case 90:
                surfaceView.setLayoutParams(new FrameLayout.LayoutParams(iWidth, iHeight, Gravity.CENTER));
                this.camera.setDisplayOrientation(180);
                break;
            case 180:
                surfaceView.setLayoutParams(new FrameLayout.LayoutParams(iWidth, iHeight, Gravity.CENTER));
                this.camera.setDisplayOrientation(180);
                break;
            case 270:
                surfaceView.setLayoutParams(new FrameLayout.LayoutParams(iWidth, iHeight, Gravity.CENTER));
                this.camera.setDisplayOrientation(0);
                break;
        }

        this.camera.setParameters(parameters);
        try {
            this.camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Built with the first preview size and orientation. A reopen for rotation keeps it; a
        // camera switch to another preview size builds it again for that size.
        if(nv21EncoderH264==null || nv21EncoderH264.width!=iWidth || nv21EncoderH264.height!=iHeight){
            if(nv21EncoderH264!=null)
                nv21EncoderH264.release();
            nv21EncoderH264=new NV21EncoderH264(iWidth, iHeight);
            nv21EncoderH264.mOrientation=mOrientation;
            nv21EncoderH264.setEncoderListener(this);
        }

        // Called for every preview frame on the thread that opened the camera. Frames are encoded
        // right away in the callback, in arrival order.
        this.camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] bytes, Camera camera) {
                Log.e("dfdf","eeeeeeeeeeeeeee");
                nv21EncoderH264.encoderH264(bytes);
            }
        });

        this.camera.startPreview();//开启预览
        // Autofocus is cancelled right after the preview starts.
        this.camera.cancelAutoFocus();
    }

    /**
     * Also sets the field to null, unlike releaseCamera, so later calls to CameraSwitch do nothing
     * until the camera is reopened.
     */
    public void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    /**
     * 获取支持的最大预览尺寸
     */
    public static Camera.Size getCameraPreviewSize(Camera.Parameters parameters) {
        // Starts from the first size and replaces it when a size is at least as wide and strictly
        // taller. For example, 640x480, 1280x720, 1280x960 ends at 1280x960. An empty list returns
        // null.
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size defaultSize = null;
        for (Camera.Size size : sizes) {
            if (defaultSize == null) {
                defaultSize = size;
            }
            if ((size.width >= defaultSize.width) && (size.height > defaultSize.height)) {
                defaultSize = size;
            }
        }
        return defaultSize;
    }

    /**
     * 关闭照相机
     *
     * @param camera
     */
    public void releaseCamera(Camera camera) {
        // Leaves the caller's field pointing at the released camera. openCamera overwrites it
        // straight after calling this.
        if (camera != null) {
            camera.setPreviewCallback(null);

            camera.stopPreview();//停掉原来摄像头的预览
            camera.release();//释放资源
        }
    }

    @Override
    public void h264(byte[] data) {
        Log.e("TAG", data.length + "");
        try {
            // One thread takes every encoded buffer, so they are queued in the encoder's order.
            mQueueThread.execute(new Runnable(){

                public void run() {//发送H264数据
                    if(mUploadMediaStream != null){
                        mUploadMediaStream.AddByteList(data);
                    }

                }

            });
        }catch (Exception e){
            Log.e("dfdf", "error"+e.toString());
            e.printStackTrace();
        }

    }

    /**
     * On failure the exception is caught and outputStream stays null, which onDestroy checks
     * before closing.
     */
    private void createFile() {
        // 创建保存文件的文件夹和文件
            File saveFile = new File(getExternalCacheDir(), "test.h264");
            try {
                outputStream = new FileOutputStream(saveFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            Log.e("dfdf", "屏幕转动xxxxxx");
        }
        else{
            Log.e("dfdf", "屏幕转动xxxxxxxxx");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("dfdf", "onSaveInstanceState");
    }

    /**
     * Rebuilt on each focus change, and the back, mirror and switch listeners are attached again
     * each time.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(actionBar!=null){
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blackbackground, null));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_captureact);
            TextView title = actionBar.getCustomView().findViewById(R.id.textViewtitle);
            title.setText("");
            ImageButton back = actionBar.getCustomView().findViewById(R.id.imageButtonback);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CaptureCamrActivity.this.finish();
                }
            });
            final CaptureCamrActivity activity = this;
            ImageButton mirro = actionBar.getCustomView().findViewById(R.id.imageButtonmirro);
            mirro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsMirro=!mIsMirro;
                    if(mIsMirro){
                        Toast.makeText(activity, "开启传输镜像功能", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(activity, "关闭传输镜像功能", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ImageButton switch1 = actionBar.getCustomView().findViewById(R.id.imageButtonswitch);
            switch1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CaptureCamrActivity.this.CameraSwitch();
                }
            });
        }
    }

    /**
     * Fits the view to a 1280x720 landscape or 720x1280 portrait target. Ratios are compared with
     * integer division. For example, a 2340x1080 landscape screen gives 2 against 1280/720 = 1, so
     * the width becomes 1280*1080/720 = 1920 and the height stays 1080.
     */
    void ResetSurface()
    {
        int width = 0;
        int height = 0;

        if(moriLand == Configuration.ORIENTATION_LANDSCAPE)	// 横屏
        {
            width = 1280;
            height = 720;
        }
        else
        {
            if(moriLand == Configuration.ORIENTATION_PORTRAIT)	// 竖屏
            {
                width = 720;
                height = 1280;
            }
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int scrWidth = dm.widthPixels;
        int scrHeight = dm.heightPixels;

        // 比较屏幕和推送视频的宽高比
        int nSrcFixed =  scrWidth /  scrHeight;
        int nDestFixed =  width /  height;

        if(nDestFixed > nSrcFixed)
        {
            scrHeight = height * scrWidth / width;
        }
        else
        {
            scrWidth = width * scrHeight / height;
        }

        // 更新界面SurfaceView属性
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(scrWidth, scrHeight, Gravity.CENTER));
    }
}
