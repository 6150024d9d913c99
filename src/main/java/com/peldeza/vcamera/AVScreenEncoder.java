/*
 * Shares the screen and the microphone with one receiver over one connection.
 * requestMediaProjection asks the user for capture, initMediaProjection keeps the granted
 * projection, and initVirutalDisplay builds the H.264 encoder and points the virtual display at
 * the encoder's input surface. startEncoderThread then connects, and only once connected starts
 * the audio and video loops. Both loops call drain, which copies each encoded buffer out and sends
 * it through the shared sendh264 under its lock, but only while mSocketFlag is set. The virtual
 * display lives on MainApplication.mInstance so it outlives one encoder; releaseWithOutAudio
 * detaches it and release2 tears everything down.
 */
package com.peldeza.vcamera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.peldeza.vcamera.Util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Screen share: the MediaProjection's virtual display draws into an H.264 encoder's input surface,
 * and the encoded screen, with the microphone's AAC sound, goes to MainActivity.mip:mport through
 * sendh264.
 */
public class AVScreenEncoder {
    private static final String TAG = "AVScreenEncoder";
    public MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    /**
     * Shared by the connect thread and both loops; drain also locks on it so that sends never
     * overlap.
     */
    private final sendh264 mUploadMediaStream = new sendh264();
    private MediaCodec mVideoCodec;
    private MediaCodec mAudioCodec;
    private AudioRecord mAudioRecord;
    private Thread mConnectThread;
    private Thread mVideoThread;
    private Thread mAudioThread;
    /**
     * Set only after a connect succeeds; the audio loop runs while it is on, and release2 clears
     * it.
     */
    private volatile boolean mEncoding = false;
    /**
     * Keeps the video loop going; releaseWithOutAudio clears it and then waits for the loop to
     * end.
     */
    private volatile boolean mVideoRun = false;
    /**
     * Nothing is sent while this is off.
     */
    private volatile boolean mSocketFlag = false;

    public AVScreenEncoder() {
        // MainApplication.mInstance must already be set, since the service is fetched from it.
        mMediaProjectionManager = (MediaProjectionManager) MainApplication.mInstance.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * The answer comes to MainActivity.onActivityResult as ATY_RESULT_ENCODER.
     */
    public void requestMediaProjection() {
        MainApplication.mActy.startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), MainApplication.ATY_RESULT_ENCODER);
    }

    public void initMediaProjection(MediaProjection mediaProjection) {
        // Must come before initVirutalDisplay, which makes the display from this projection when
        // none exists yet.
        mMediaProjection = mediaProjection;
        // Android 14 requires a callback before createVirtualDisplay.
        mMediaProjection.registerCallback(new MediaProjection.Callback() {
        }, null);
    }

    /**
     * Fits the screen into the push size, 720x1280 or 1280x720 as the screen stands, and has the
     * virtual display draw into a new encoder's input surface.
     */
    public void initVirutalDisplay() {
        DisplayMetrics dm = MainApplication.mInstance.getResources().getDisplayMetrics();
        boolean landscape = MainApplication.mInstance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // As AppPartsTest shows for getFitRect, a 1920x1080 size fitted into a 1000x1000 box
        // becomes 1000x562.
        Size size = Util.getFitRect(new Size(dm.widthPixels, dm.heightPixels), landscape ? 1280 : 720, landscape ? 720 : 1280);
        // Rounds each side down to an even number: 563 becomes 562, and 562 stays.
        int width = size.getWidth() / 2 * 2;
        int height = size.getHeight() / 2 * 2;
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Five bits per pixel per second: 720x1280 asks for 4,608,000 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 5);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // One key frame a second, so a receiver that starts late waits about a second at most for
        // a full picture.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            mVideoCodec = MediaCodec.createEncoderByType("video/avc");
        } catch (IOException e) {
            Log.e(TAG, "no H.264 encoder: " + e);
            // On failure nothing is configured and no display is made or changed.
            return;
        }
        mVideoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start.
        Surface surface = mVideoCodec.createInputSurface();
        mVideoCodec.start();
        // From Android 14 a projection makes one virtual display: a rotation resizes it.
        if (MainApplication.mInstance.mVirtualDisplay != null) {
            MainApplication.mInstance.mVirtualDisplay.resize(width, height, dm.densityDpi);
            MainApplication.mInstance.mVirtualDisplay.setSurface(surface);
            return;
        }
        // The first call makes the display and keeps it on MainApplication.mInstance, where later
        // calls and release2 find it.
        MainApplication.mInstance.mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG, width, height,
                dm.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
    }

    /**
     * Connects on its own thread; a failed connect is reported by sendh264 itself.
     */
    public void startEncoderThread() {
        mConnectThread = new Thread(() -> {
            // Blocks until the connect attempt ends; the receiver comes from MainActivity.mip and
            // mport, and the device name from global settings goes with it.
            mUploadMediaStream.connect2Server(MainActivity.mip, MainActivity.mport,
                    Settings.Global.getString(MainApplication.mInstance.getContentResolver(), Settings.Global.DEVICE_NAME));
            // On failure mEncoding stays false and neither loop starts.
            if (!mUploadMediaStream.isConnect()) {
                return;
            }
            mEncoding = true;
            // Turned on before the loops start, so their first buffers are sent rather than
            // dropped.
            setSocketFlag(true);
            startAudio();
            startgleRender();
        });
        mConnectThread.start();
    }

    /**
     * The microphone into an AAC encoder; without RECORD_AUDIO the screen goes without sound.
     */
    private void startAudio() {
        if (MainApplication.mInstance.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // 44.1 kHz mono 16-bit PCM; the recorder gets twice the smallest buffer that works.
        int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        try {
            mAudioCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        } catch (IOException e) {
            Log.e(TAG, "no AAC encoder: " + e);
            return;
        }
        mAudioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mAudioCodec.start();
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        mAudioRecord.startRecording();
        mAudioThread = new Thread(() -> {
            while (mEncoding) {
                // Waits up to 10 ms for a free input buffer; if none comes, the round goes
                // straight to draining.
                int inIndex = mAudioCodec.dequeueInputBuffer(10000);
                if (inIndex >= 0) {
                    ByteBuffer input = mAudioCodec.getInputBuffer(inIndex);
                    input.clear();
                    // Sized to the encoder's input buffer, so one read fills at most one buffer.
                    byte[] pcm = new byte[input.remaining()];
                    // AudioRecord.read returns a negative code on error; that becomes 0, so an
                    // empty buffer is queued rather than a bad length.
                    int read = Math.max(mAudioRecord.read(pcm, 0, pcm.length), 0);
                    input.put(pcm, 0, read);
                    // Timestamps are in microseconds, all taken from the same clock.
                    mAudioCodec.queueInputBuffer(inIndex, 0, read, System.nanoTime() / 1000, 0);
                }
                // drain keeps returning true while output is ready or the encoder reports a status
                // change, so this empties all waiting output before the next read.
                while (drain(mAudioCodec, true, 0)) {
                }
            }
        });
        mAudioThread.start();
    }

    /**
     * Sends the video encoder's output while the video loop runs.
     */
    public void startgleRender() {
        mVideoRun = true;
        mVideoThread = new Thread(() -> {
            while (mVideoRun) {
                // The 10 ms wait means a cleared mVideoRun is seen about that soon even when no
                // frame comes; the result is not needed here.
                drain(mVideoCodec, false, 10000);
            }
        });
        mVideoThread.start();
    }

    /**
     * Takes one output buffer of codec, if any comes within timeoutUs, and sends it. Returns false
     * when none was ready.
     */
    private boolean drain(MediaCodec codec, boolean audio, long timeoutUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index = codec.dequeueOutputBuffer(info, timeoutUs);
        // TRY_AGAIN_LATER means nothing is ready, so false; any other negative index is a status
        // such as a format change, so true tells the caller to look again.
        if (index < 0) {
            return index != MediaCodec.INFO_TRY_AGAIN_LATER;
        }
        // Copies the bytes out so the buffer goes back to the encoder before a send that may be
        // slow.
        byte[] data = new byte[info.size];
        ByteBuffer output = codec.getOutputBuffer(index);
        output.position(info.offset);
        output.get(data);
        codec.releaseOutputBuffer(index, false);
        int ret;
        // sendh264 fills one shared buffer in every send, so video and sound take turns.
        synchronized (mUploadMediaStream) {
            // With sending off, the copy is dropped, but true is still returned so the caller goes
            // on draining.
            if (!mSocketFlag) {
                return true;
            }
            ret = audio ? mUploadMediaStream.sendAudioData(data, false)
                    : mUploadMediaStream.sendH264Data(data, (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
        }
        if (ret < 0) {
            // A negative result from sendh264 posts message 0 and then message 1 to the main
            // handler.
            MainApplication.mMainHandler.sendEmptyMessage(0);
            MainApplication.mMainHandler.sendEmptyMessage(1);
        }
        return true;
    }

    public boolean isEncoding() {
        return mEncoding;
    }

    public void setSocketFlag(boolean flag) {
        mSocketFlag = flag;
    }

    /**
     * Stops the video loop, the video encoder and the virtual display's drawing; sound and
     * connection go on.
     */
    public void releaseWithOutAudio() {
        // Clearing the flag and joining first means no drain call is still using the encoder when
        // it is stopped below.
        mVideoRun = false;
        join(mVideoThread);
        mVideoThread = null;
        if (MainApplication.mInstance.mVirtualDisplay != null) {
            // Detaching the surface stops drawing into an encoder about to be released; the
            // display itself stays for a later initVirutalDisplay.
            MainApplication.mInstance.mVirtualDisplay.setSurface(null);
        }
        if (mVideoCodec != null) {
            mVideoCodec.stop();
            mVideoCodec.release();
            mVideoCodec = null;
        }
    }

    /**
     * Stops video, sound, the connection and the projection. A second call finds nothing to stop.
     */
    public void release2() {
        // Waits for a connect in progress, so it cannot start the loops after teardown has begun.
        join(mConnectThread);
        mConnectThread = null;
        // Cleared before the audio thread is joined, so that loop ends after its current round.
        mEncoding = false;
        setSocketFlag(false);
        releaseWithOutAudio();
        if (MainApplication.mInstance.mVirtualDisplay != null) {
            MainApplication.mInstance.mVirtualDisplay.release();
            MainApplication.mInstance.mVirtualDisplay = null;
        }
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            join(mAudioThread);
            mAudioThread = null;
            mAudioRecord.release();
            mAudioRecord = null;
            mAudioCodec.stop();
            mAudioCodec.release();
            mAudioCodec = null;
        }
        // Closed only after both loops have ended.
        mUploadMediaStream.closeSocket();
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    /**
     * Accepts null; an interrupted wait is printed and the method returns without waiting further.
     */
    private static void join(Thread thread) {
        try {
            if (thread != null) {
                thread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
