/*
 * Tests QR scanning from the main screen. The scan buttons either request CAMERA or start
 * CaptureActivity for a result. A synthetic NV21 frame is pushed through the scanner's camera
 * preview callback, and the scanner's result is handed back to MainActivity.onActivityResult. The
 * tests then check which layout is shown and the static mip and mport fields.
 * Screens.consentedMain resets those static fields at the start of each test, so values cannot
 * carry over between tests.
 */
package com.peldeza.vcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void scanButtonsStartTheScannerOrAskForTheCameraFirst() {
        MainActivity main = Screens.consentedMain();
        // Removing CAMERA from the requested permissions makes the permission check fail, so the
        // click below must ask for the permission instead of scanning.
        Screens.grantCamera(false);
        main.findViewById(R.id.imageButtonScan).performClick();
        assertEquals(MainApplication.ATY_Request_ScanQr, shadowOf(main).getLastRequestedPermission().requestCode);
        // The permission request also shows up as a started activity with the system's
        // request-permissions action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());

        // Grants CAMERA through the result callback under the same request code; that callback is
        // what starts the scanner.
        main.onRequestPermissionsResult(MainApplication.ATY_Request_ScanQr,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertScannerStarted(main);

        // With CAMERA granted, both scan buttons start the scanner directly and no new permission
        // request is made.
        Screens.grantCamera(true);
        main.findViewById(R.id.imageButtonScan).performClick();
        assertScannerStarted(main);
        main.findViewById(R.id.btnqr2).performClick();
        assertScannerStarted(main);
    }

    /**
     * Takes the next activity started for a result. The request code must be ATY_RESULT_QRCODE,
     * because that is the code onActivityResult matches when the scan returns.
     */
    private static void assertScannerStarted(MainActivity main) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MainApplication.ATY_RESULT_QRCODE, started.requestCode);
    }

    /** An NV21 frame of the camera's preview size showing the QR code of text, or blank. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        // The preview size is the one CaptureActivity set in onResume, so the frame matches what
        // the decoder expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
        // size: for example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; the luma bytes are all overwritten by the loop below.
        Arrays.fill(nv21, (byte) 128);
        // The code is encoded at the full preview size so it fills the frame. A null text gives no
        // matrix, and the frame stays all white.
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the first width*height bytes (the luma) are written: set modules become
                // black (0) and everything else white (255).
                nv21[y * size.width + x] = (byte) (code != null && code.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void aQrCodeInThePreviewConnectsTheMainScreen() throws Exception {
        MainActivity main = Screens.consentedMain();
        // setup() runs create, start and resume, so onResume has already opened the camera and
        // registered the preview callback.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera camera = (Camera) Screens.field(scanner, "camera");
        // The text has the form host:port?name=label. Robolectric delivers the frame to the
        // callback registered with setPreviewCallback.
        shadowOf(camera).invokePreviewCallback(frame(camera, "127.0.0.1:5459?name=PC"));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Hands the scanner's own result code and intent to the main screen, as the system would.
        main.onActivityResult(MainApplication.ATY_RESULT_QRCODE, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(View.GONE, main.findViewById(R.id.firstlayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.secondlayout).getVisibility());
        assertEquals("PC", ((TextView) main.findViewById(R.id.textViewname)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textyilianjie).getVisibility());
        assertEquals(View.GONE, main.getSupportActionBar().getCustomView().findViewById(R.id.textViewtitle).getVisibility());
        // The host before the colon and the port after it are stored as strings in MainActivity's
        // static fields.
        assertEquals("127.0.0.1", MainActivity.mip);
        assertEquals("5459", MainActivity.mport);
    }

    @Test
    public void aFrameWithoutACodeKeepsScanningAndACancelledOrForeignScanLeavesTheScanLayout() throws Exception {
        MainActivity main = Screens.consentedMain();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera camera = (Camera) Screens.field(scanner, "camera");
        // A blank frame makes the decoder throw ReaderException, so the scanner does not finish.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertFalse(scanner.isFinishing());

        // Back without any setResult leaves RESULT_CANCELED and a null intent.
        scanner.onBackPressed();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        Intent data = shadowOf(scanner).getResultIntent();
        assertNull(data);
        main.onActivityResult(MainApplication.ATY_RESULT_QRCODE, Activity.RESULT_CANCELED, data);
        assertEquals(View.VISIBLE, main.findViewById(R.id.firstlayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.secondlayout).getVisibility());

        // Other QR codes: a word, and a web address whose port would not be a number.
        Screens.scanned(main, "hello");
        // After both rejected texts, the scan layout stays visible and mip keeps the empty value
        // consentedMain set.
        Screens.scanned(main, "http://example.com/?a=1");
        assertEquals(View.VISIBLE, main.findViewById(R.id.firstlayout).getVisibility());
        assertEquals("", MainActivity.mip);
    }
}
