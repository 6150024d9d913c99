/*
 * Turns a screen-capture permission result into a MediaProjection and hands it to the
 * application's shared encoder, from inside a started foreground service. onCreate publishes the
 * instance through a static field, and onDestroy clears it. onStartCommand first posts the
 * foreground notification, then reads the "code" and "data" extras and builds the projection
 * through the encoder's projection manager. It then calls the encoder's initMediaProjection,
 * initVirutalDisplay and startEncoderThread, in that order. Binding is not supported: onBind
 * throws.
 */
package com.peldeza.vcamera;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Objects;

public class CaptrScreenService extends Service {

    private static final String TAG = CaptrScreenService.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy, so code reading it elsewhere sees null whenever
     * the service is not running.
     */
    public static CaptrScreenService mInstance = null;
    public MediaProjection mMediaProjection;

    public CaptrScreenService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        mInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        // Runs before getMediaProjection so that the service is already in the foreground, with
        // the media-projection type on Android Q and later, when the projection is requested.
        createNotification();
        // A missing "code" extra becomes -1. A missing "data" extra makes requireNonNull below
        // throw NullPointerException before any encoder call is made.
        int resultCode = intent.getIntExtra("code", -1);
        Intent data = intent.getParcelableExtra("data");
        mMediaProjection = MainApplication.mInstance.mAVEncoder.mMediaProjectionManager.getMediaProjection(resultCode, Objects.requireNonNull(data));
        Log.e(TAG, "mMediaProjection created: " + mMediaProjection);
        // The encoder gets the projection first, then builds its virtual display, then starts its
        // thread, all on the service's main thread during this one start command.
        MainApplication.mInstance.mAVEncoder.initMediaProjection(mMediaProjection);
        MainApplication.mInstance.mAVEncoder.initVirutalDisplay();
        MainApplication.mInstance.mAVEncoder.startEncoderThread();

        // Not sticky: after the process dies the system would restart the service with a null
        // intent, and the old capture permission can't be used again.
        return START_NOT_STICKY;
    }

    private void createNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "kim.hsl";
            String CHANNEL_ONE_NAME = "ForegroundService";
            String CHANNEL_ONE_ID1 = createNotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME);
            builder = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID1);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        Intent nfIntent = new Intent(this, NotificationActivity.class);
        nfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_large))
                .setContentTitle("如目")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("正在共享屏幕")
                .setWhen(System.currentTimeMillis());
        Notification notificationNew = builder.build();
        notificationNew.defaults = Notification.DEFAULT_SOUND;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The same id, 110, is passed to startForeground and to notify below, so notify
            // reposts the one foreground notification instead of adding a second.
            startForeground(110, notificationNew, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(110, notificationNew);
        }
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(110, notificationNew);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Passing true also removes the notification that was posted under id 110.
        stopForeground(true);
        mInstance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelID, String channelNAME) {
        // The channel has IMPORTANCE_NONE. The method returns the id it was given, and the builder
        // is then created with that id.
        NotificationChannel channel = new NotificationChannel(channelID, channelNAME, NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        return channelID;
    }
}
