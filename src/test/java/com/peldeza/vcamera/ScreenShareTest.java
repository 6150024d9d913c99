/*
 * Tests screen sharing end to end, with the test itself acting as the receiver. Each test opens a
 * loopback ServerSocket before sharing starts, because its port goes into the scanned QR text that
 * the upload connects to. shareScreen drives the sharing consent request, fakes the system's
 * MediaProjection result, and then builds the status screen. The tests read the framed messages
 * with Screens and watch MainApplication.mInstance's mAVEncoder and mVirtualDisplay. Stopping by
 * either button must end encoding and set the display to null.
 */
package com.peldeza.vcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.os.Binder;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {
    /**
     * The same Application object that receives the started services and the configuration change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The scanned main screen's btnsharescreen, consent given: the status screen and the running service. */
    private ActivityController<CaptrScrnStateActivity> shareScreen(int port) {
        MainActivity main = Screens.consentedMain();
        // The receiver port goes into the QR text, so the upload later connects to the test's
        // socket.
        Screens.scanned(main, "127.0.0.1:" + port + "?name=PC");
        main.findViewById(R.id.btnsharescreen).performClick();
        // The sharing button asks for consent with ATY_RESULT_ENCODER, which onActivityResult
        // matches below.
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainApplication.ATY_RESULT_ENCODER, consent.requestCode);

        // What the system's consent screen returns.
        Bundle projection = new Bundle();
        // A binder under the extra key that MediaProjectionManager reads when building a
        // projection from the consent result.
        projection.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        main.onActivityResult(consent.requestCode, Activity.RESULT_OK, new Intent().putExtras(projection));
        // Consent being granted starts CaptrScreenService and then opens the status screen.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CaptrScreenService.class.getName(), service.getComponent().getClassName());
        Intent status = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptrScrnStateActivity.class.getName(), status.getComponent().getClassName());
        // Not restarted after the process dies: its projection could not be had again.
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(CaptrScreenService.class, service).create().get()
                .onStartCommand(service, 0, 1));
        // Builds the status screen from the exact intent main started, with the window focus.
        return Robolectric.buildActivity(CaptrScrnStateActivity.class, status).setup().windowFocusChanged(true);
    }

    /**
     * Reads the virtual display's real size, so it is valid only while sharing runs and
     * mVirtualDisplay is non-null.
     */
    private static Point displaySize() {
        Point size = new Point();
        MainApplication.mInstance.mVirtualDisplay.getDisplay().getRealSize(size);
        return size;
    }

    @Test
    public void theScreenAndItsSoundStreamUntilStopShareIsTapped() throws Exception {
        // With RECORD_AUDIO granted, sound is captured along with the screen.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Port 0 picks a free port; the backlog of 1 queues the upload connection until accept is
        // called.
        try (ServerSocket receiver = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ActivityController<CaptrScrnStateActivity> status = shareScreen(receiver.getLocalPort());
            // Robolectric's screen, 320x470, fitted into 720x1280 with even sides.
            assertEquals(new Point(720, 1056), displaySize());
            try (Socket upload = receiver.accept()) {
                DataInputStream in = new DataInputStream(upload.getInputStream());
                // The first message is the control message, whose body asks for an upload.
                assertTrue(Screens.controlBody(Screens.readMessage(in)).contains("\"action\":\"upload\""));
                // The second message starts with the big-endian word 2, the tag Receiver counts as
                // sound.
                assertArrayEquals(new byte[]{0, 0, 0, 2}, Arrays.copyOf(Screens.readMessage(in), 4));
                // Encoding starts asynchronously; idleUntil keeps running the main looper until it
                // does.
                assertTrue(Screens.idleUntil(MainApplication.mInstance.mAVEncoder::isEncoding));

                // btndesk leaves encoding running; only btnstopshare ends it.
                status.get().findViewById(R.id.btndesk).performClick();
                assertTrue(MainApplication.mInstance.mAVEncoder.isEncoding());
                status.get().findViewById(R.id.btnstopshare).performClick();
                assertTrue(status.get().isFinishing());
                assertEquals(CaptrScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
                assertFalse(MainApplication.mInstance.mAVEncoder.isEncoding());
                assertNull(MainApplication.mInstance.mVirtualDisplay);
                // read returns -1 only once the app closes the socket, so this loop also checks
                // that stopping closes the upload.
                while (in.read() >= 0) {
                    // what was sent before the stop
                }
            }
        }
    }

    @Test
    public void turningTheScreenRebuildsTheDisplayForLandscape() throws Exception {
        try (ServerSocket receiver = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ActivityController<CaptrScrnStateActivity> status = shareScreen(receiver.getLocalPort());
            // Accepting the connection lets the upload proceed; closing it at once does not stop
            // encoding.
            receiver.accept().close();
            assertTrue(Screens.idleUntil(MainApplication.mInstance.mAVEncoder::isEncoding));
            RuntimeEnvironment.setQualifiers("+land");
            // Delivering the new configuration to the application rebuilds the virtual display.
            // The landscape screen, 470x320, is fitted with the sides swapped: 720 high and
            // 470*720/320 = 1057.5 wide, asserted as the even 1056.
            app.onConfigurationChanged(app.getResources().getConfiguration());
            assertEquals(new Point(1056, 720), displaySize());
            // The action bar's back button stops sharing just as btnstopshare does.
            status.get().getSupportActionBar().getCustomView().findViewById(R.id.imageButtonback).performClick();
            assertFalse(MainApplication.mInstance.mAVEncoder.isEncoding());
            assertNull(MainApplication.mInstance.mVirtualDisplay);
        }
    }

    @Test
    public void theStatusScreenClosesWhenNothingListens() throws Exception {
        int port;
        // Binding a port and closing it again yields a port nobody listens on, so the upload's
        // connection fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        CaptrScrnStateActivity status = shareScreen(port).get();
        // The failed upload closes the status screen; idleUntil waits because this happens off the
        // main thread.
        assertTrue(Screens.idleUntil(status::isFinishing));
    }
}
