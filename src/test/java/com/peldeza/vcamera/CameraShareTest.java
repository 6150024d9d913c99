/*
 * Robolectric tests of camera sharing and of sendh264's sending. A fake H.264 encoder that copies
 * its input lets preview frames pass through CaptureCamrActivity to a loopback ServerSocket, where
 * the messages are read back. Other tests drive the camera screen's buttons, check the order of
 * queued buffers, check how the send thread ends on a stalled or closed receiver, and trace
 * NV21EncoderH264's turning and mirroring on a 4x2 frame. CaptureCamrActivity.mIsMirro is static,
 * so each test resets it and closes the camera screen afterward.
 */
package com.peldeza.vcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraShareTest {
    private ActivityController<CaptureCamrActivity> camera;

    @Before
    public void encoderThatCopiesFrames() {
        // Robolectric's codecs copy input to output; this one has room for a 640x480 frame.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 640 * 480 * 3 / 2,
                (in, out) -> out.put(in)));
    }

    @After
    public void closeCameraScreen() {
        // mIsMirro is static and would otherwise carry over into the next test.
        CaptureCamrActivity.mIsMirro = false;
        if (camera != null) {
            camera.pause().stop().destroy();
        }
    }

    /** btnsharecamr's screen, with its surface created. */
    private CaptureCamrActivity shareCamera(MainActivity main) {
        // The click must start CaptureCamrActivity, and that same intent is then used to build the
        // screen.
        main.findViewById(R.id.btnsharecamr).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureCamrActivity.class.getName(), started.getComponent().getClassName());
        camera = Robolectric.buildActivity(CaptureCamrActivity.class, started).setup();
        SurfaceView surface = camera.get().findViewById(R.id.sfv);
        // Calls each callback the surface holds, as if its surface had just been created, before
        // any frame is pushed.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return camera.get();
    }

    @Test
    public void theCameraScreenStreamsPreviewFramesToTheScannedReceiver() throws Exception {
        // Port 0 takes any free port; a backlog of one and the loopback address keep it local to
        // the test.
        try (ServerSocket receiver = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MainActivity main = Screens.consentedMain();
            // The scanned text gives the receiver as ip:port with a name, and the started intent
            // must carry the ip and the port as strings.
            Screens.scanned(main, "127.0.0.1:" + receiver.getLocalPort() + "?name=PC");
            CaptureCamrActivity activity = shareCamera(main);
            assertEquals("127.0.0.1", activity.getIntent().getStringExtra("ip"));
            assertEquals(String.valueOf(receiver.getLocalPort()), activity.getIntent().getStringExtra("port"));

            byte[] frame = new byte[640 * 480 * 3 / 2];
            // Pushes one 640x480 frame through the preview callback; the copying encoder returns
            // it with its size unchanged.
            shadowOf((Camera) Screens.field(activity, "camera")).invokePreviewCallback(frame);
            try (Socket upload = receiver.accept()) {
                DataInputStream in = new DataInputStream(upload.getInputStream());
                // The first message is a control body announcing an upload; the second is the
                // encoded frame, as long as the 460,800-byte input.
                assertTrue(Screens.controlBody(Screens.readMessage(in)).contains("\"action\":\"upload\""));
                assertEquals(frame.length, Screens.readMessage(in).length);
            }
        }
    }

    @Test
    public void theCameraScreensButtonsMirrorSwitchTurnAndLeave() throws Exception {
        // Gives camera 0 a 320x240 preview size before the screen opens, then releases it so the
        // screen can open it.
        Camera front = Camera.open(0);
        shadowOf(front.getParameters()).initSupportedPreviewSizes();
        shadowOf(front.getParameters()).addSupportedPreviewSize(320, 240);
        front.release();
        camera = Robolectric.buildActivity(CaptureCamrActivity.class, new Intent().putExtra("ip", "127.0.0.1"))
                .setup().windowFocusChanged(true);
        CaptureCamrActivity activity = camera.get();
        View bar = activity.getSupportActionBar().getCustomView();
        bar.findViewById(R.id.imageButtonmirro).performClick();
        assertTrue(CaptureCamrActivity.mIsMirro);
        assertEquals("开启传输镜像功能", ShadowToast.getTextOfLatestToast());
        // The screen starts on camera 1, before the switch.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        shadowOf((Camera) Screens.field(activity, "camera")).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // Camera 0 previews at 320x240: the switch gives the encoder frames of that size.
        bar.findViewById(R.id.imageButtonswitch).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        shadowOf((Camera) Screens.field(activity, "camera")).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
        // btnPhoneZhuan asks for landscape.
        activity.findViewById(R.id.btnPhoneZhuan).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The back button in the bar finishes the screen.
        bar.findViewById(R.id.imageButtonback).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void encodedBuffersAreQueuedInTheOrderTheEncoderGaveThem() throws Exception {
        camera = Robolectric.buildActivity(CaptureCamrActivity.class, new Intent().putExtra("ip", "127.0.0.1")).setup();
        sendh264 stream = (sendh264) Screens.field(camera.get(), "mUploadMediaStream");
        // Holds listSyncLst while eight one-byte buffers are handed over and for 200 ms more; once
        // it is let go, byteList must reach eight entries with byte i at index i.
        synchronized (stream.listSyncLst) {
            for (byte i = 0; i < 8; i++) {
                camera.get().h264(new byte[]{i});
            }
            Thread.sleep(200);
        }
        assertTrue(Screens.idleUntil(() -> stream.byteList.size() == 8));
        for (byte i = 0; i < 8; i++) {
            assertEquals(i, stream.byteList.get(i)[0]);
        }
    }

    /**
     * A receiver that stops reading, then one that hangs up: each ends the send thread, and nothing
     * is sent twice. sendData writes its whole packet however full the socket is.
     */
    @Test
    public void aStalledOrClosedReceiverEndsTheSendThreadAndSendDataWritesItAll() throws Exception {
        try (ServerSocket receiver = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String port = String.valueOf(receiver.getLocalPort());
            sendh264 stalled = new sendh264();
            stalled.connect2Server("127.0.0.1", port, "PC");
            try (Socket upload = receiver.accept()) {
                // The receiver never reads, so the 32 one-MiB frames fill the socket, and the send
                // thread must die within 5 seconds.
                stalled.createsendthread();
                for (int i = 0; i < 32; i++) {
                    byte[] frame = new byte[1 << 20];
                    Arrays.fill(frame, (byte) i);
                    stalled.AddByteList(frame);
                }
                Thread sender = (Thread) Screens.field(stalled, "mTSendData");
                sender.join(5000);
                assertFalse(sender.isAlive());
                // Reading starts only after the socket is closed: first the opening message, then
                // the frames.
                stalled.closeSocket();
                DataInputStream in = new DataInputStream(upload.getInputStream());
                Screens.readMessage(in);
                // Each complete frame must hold its own index, so frames arrive in order and none
                // twice; a frame cut short by the close ends the loop.
                for (int i = 0; ; i++) {
                    byte[] frame;
                    try {
                        frame = Screens.readMessage(in);
                    } catch (EOFException partOfAFrame) {
                        break;
                    }
                    assertEquals(i, frame[0]);
                }
            }

            sendh264 hungUp = new sendh264();
            hungUp.connect2Server("127.0.0.1", port, "PC");
            // Accepts and closes at once, so this sender writes to a socket closed at the far end.
            receiver.accept().close();
            hungUp.createsendthread();
            Thread sender = (Thread) Screens.field(hungUp, "mTSendData");
            // Up to 250 buffers 20 ms apart, about 5 seconds, stopping as soon as the sender has
            // died.
            for (int i = 0; i < 250 && sender.isAlive(); i++) {
                hungUp.AddByteList(new byte[1000]);
                Thread.sleep(20);
            }
            assertFalse(sender.isAlive());
            hungUp.closeSocket();

            sendh264 packet = new sendh264();
            packet.connect2Server("127.0.0.1", port, "PC");
            try (Socket upload = receiver.accept()) {
                // 32 << 20 is 33,554,432 bytes, more than the socket can buffer; the reader must
                // still get at least that many within its 5-second read timeout.
                packet.sendData(new byte[32 << 20]);
                Thread.sleep(500);
                upload.setSoTimeout(5000);
                InputStream in = upload.getInputStream();
                long read = 0;
                // Reads 64 KiB chunks until the count reaches the packet size or the stream ends.
                for (int n; read < 32 << 20 && (n = in.read(new byte[1 << 16])) > 0; ) {
                    read += n;
                }
                assertTrue(read >= 32 << 20);
                packet.closeSocket();
            }
        }
    }

    @Test
    public void theEncoderTurnsFramesAsThePreviewAndMirrorsThem() {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // A 4x2 NV21 frame: luma 0..7, then the V,U pairs (10,11) and (12,13).
        byte[] frame = {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13};
        // At mOrientation 0 the frame turns 90 degrees into 2x4: output pixel (0,0) comes from
        // input row 1, column 0, value 4, and (1,0) from row 0, column 0, value 0; chroma pairs
        // (10,11) and (12,13) are each swapped to U,V.
        NV21EncoderH264 turned = new NV21EncoderH264(4, 2);
        turned.mOrientation = 0;
        turned.setEncoderListener(sent::writeBytes);
        turned.encoderH264(frame);
        // Turned 90 degrees clockwise to 2x4, as openCamera shows the preview at 0.
        assertArrayEquals(new byte[]{4, 0, 5, 1, 6, 2, 7, 3, 11, 10, 13, 12}, sent.toByteArray());

        sent.reset();
        CaptureCamrActivity.mIsMirro = true;
        NV21EncoderH264 mirrored = new NV21EncoderH264(4, 2);
        // 270 maps to no turn, and the mirror reverses each row, so 0..3 becomes 3..0; the two
        // chroma pairs trade places and are each swapped to U,V.
        mirrored.mOrientation = 270;
        mirrored.setEncoderListener(sent::writeBytes);
        mirrored.encoderH264(frame);
        assertArrayEquals(new byte[]{3, 2, 1, 0, 7, 6, 5, 4, 13, 12, 11, 10}, sent.toByteArray());
    }

    @Test
    public void theCameraScreenClosesWhenNothingListens() throws Exception {
        int port;
        // Binding and then closing a ServerSocket gives a port nothing listens on, so the connect
        // fails and the screen must close.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        MainActivity main = Screens.consentedMain();
        Screens.scanned(main, "127.0.0.1:" + port + "?name=PC");
        CaptureCamrActivity activity = shareCamera(main);
        assertTrue(Screens.idleUntil(activity::isFinishing));
    }
}
