package com.peldeza.vcamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a main screen past the consent dialog, a scan result, the receiver's side
 * of sendh264's framing.
 */
final class Screens {
    private Screens() {
    }

    /** MainActivity on a later launch in a new process, consent given before, with the window focus. */
    static MainActivity consentedMain() {
        MainActivity.mip = "";
        MainActivity.mport = "";
        MainActivity.mname = "";
        RuntimeEnvironment.getApplication().getSharedPreferences("self", Context.MODE_PRIVATE)
                .edit().putBoolean("firstEnter", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        idle();
        return main;
    }

    /** Hands MainActivity what the scanner returns for the QR text. */
    static void scanned(MainActivity main, String text) {
        Intent result = new Intent().putExtra("result_type", 1).putExtra("result_string", text);
        main.onActivityResult(MainApplication.ATY_RESULT_QRCODE, Activity.RESULT_OK, result);
    }

    /**
     * Robolectric's package manager grants the app every permission it requests; leaving CAMERA
     * out of the requested ones denies it.
     */
    static void grantCamera(boolean granted) {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        List<String> permissions = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        permissions.remove(Manifest.permission.CAMERA);
        if (granted) {
            permissions.add(Manifest.permission.CAMERA);
        }
        info.requestedPermissions = permissions.toArray(new String[0]);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** One message: four zero bytes, a little-endian length, the payload. */
    static byte[] readMessage(DataInputStream in) throws IOException {
        if (in.readInt() != 0) {
            throw new IOException("no zero word");
        }
        byte[] payload = new byte[Integer.reverseBytes(in.readInt())];
        in.readFully(payload);
        return payload;
    }

    /** The body JSON of a control message: head length, head, body length, body. */
    static String controlBody(byte[] payload) {
        int headLength = sendh264.byteArrayToInt(new byte[]{payload[3], payload[2], payload[1], payload[0]});
        return new String(payload, 8 + headLength, payload.length - 8 - headLength);
    }
}
