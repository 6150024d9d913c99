package com.peldeza.vcamera;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes NV21 camera preview frames to H.264 with a MediaCodec encoder. Each frame is turned as
 * the preview is shown for mOrientation, mirrored while CaptureCamrActivity.mIsMirro is set, and
 * every encoded buffer goes to the listener as a new array.
 */
public class NV21EncoderH264 {
    public interface EncoderListener {
        void h264(byte[] data);
    }

    final int width;
    final int height;
    /**
     * The quadrant of CaptureCamrActivity.openCamera: 0, 90, 180 or 270.
     */
    public int mOrientation = 0;
    private EncoderListener encoderListener;
    private MediaCodec mediaCodec;

    public NV21EncoderH264(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setEncoderListener(EncoderListener encoderListener) {
        this.encoderListener = encoderListener;
    }

    /**
     * The clockwise turn that openCamera gives the preview for mOrientation.
     */
    private int degrees() {
        switch (mOrientation) {
            case 0:
                return 90;
            case 90:
            case 180:
                return 180;
            default:
                return 0;
        }
    }

    public void encoderH264(byte[] nv21) {
        int degrees = degrees();
        int outWidth = degrees == 90 ? height : width;
        int outHeight = degrees == 90 ? width : height;
        try {
            if (mediaCodec == null) {
                MediaFormat format = MediaFormat.createVideoFormat("video/avc", outWidth, outHeight);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                format.setInteger(MediaFormat.KEY_BIT_RATE, outWidth * outHeight * 5);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                mediaCodec = MediaCodec.createEncoderByType("video/avc");
                mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mediaCodec.start();
            }
        } catch (IOException e) {
            Log.e("NV21EncoderH264", "no H.264 encoder: " + e);
            return;
        }
        byte[] nv12 = toNV12(nv21, width, height, degrees, CaptureCamrActivity.mIsMirro);
        int inIndex = mediaCodec.dequeueInputBuffer(10000);
        if (inIndex >= 0) {
            ByteBuffer input = mediaCodec.getInputBuffer(inIndex);
            input.clear();
            input.put(nv12);
            mediaCodec.queueInputBuffer(inIndex, 0, nv12.length, System.nanoTime() / 1000, 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outIndex;
        while ((outIndex = mediaCodec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (outIndex >= 0) {
                byte[] data = new byte[info.size];
                ByteBuffer output = mediaCodec.getOutputBuffer(outIndex);
                output.position(info.offset);
                output.get(data);
                mediaCodec.releaseOutputBuffer(outIndex, false);
                encoderListener.h264(data);
            }
        }
    }

    public void release() {
        if (mediaCodec != null) {
            mediaCodec.stop();
            mediaCodec.release();
        }
    }

    /**
     * Turns a width x height NV21 frame by degrees (0, 90 or 180) clockwise into NV12, mirrored
     * left to right when mirror is set. At 90 the result is height x width.
     */
    static byte[] toNV12(byte[] nv21, int width, int height, int degrees, boolean mirror) {
        int outWidth = degrees == 90 ? height : width;
        int outHeight = degrees == 90 ? width : height;
        byte[] nv12 = new byte[width * height * 3 / 2];
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                nv12[y * outWidth + x] = nv21[source(x, y, width, height, outWidth, degrees, mirror)];
            }
        }
        // The chroma plane holds one V,U pair (NV21) or U,V pair (NV12) per 2x2 pixels.
        for (int y = 0; y < outHeight / 2; y++) {
            for (int x = 0; x < outWidth / 2; x++) {
                int from = width * height + 2 * source(x, y, width / 2, height / 2, outWidth / 2, degrees, mirror);
                int to = outWidth * outHeight + y * outWidth + 2 * x;
                nv12[to] = nv21[from + 1];
                nv12[to + 1] = nv21[from];
            }
        }
        return nv12;
    }

    /**
     * Index in a width x height plane of the pixel that lands at (x, y) of the turned plane.
     */
    private static int source(int x, int y, int width, int height, int outWidth, int degrees, boolean mirror) {
        if (mirror) {
            x = outWidth - 1 - x;
        }
        switch (degrees) {
            case 90:
                return (height - 1 - x) * width + y;
            case 180:
                return (height - 1 - y) * width + (width - 1 - x);
            default:
                return y * width + x;
        }
    }
}
