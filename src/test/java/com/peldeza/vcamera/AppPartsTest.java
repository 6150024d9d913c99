/*
 * Robolectric checks of small app parts: the notification screen, each generated view binding, and
 * a few helpers whose results are pinned with worked values.
 */
package com.peldeza.vcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.Size;
import android.view.LayoutInflater;

import com.peldeza.vcamera.Util.Util;
import com.peldeza.vcamera.databinding.ActionBarTitleBinding;
import com.peldeza.vcamera.databinding.ActionbarCaptrscrnStateBinding;
import com.peldeza.vcamera.databinding.ActionbarCaptureactBinding;
import com.peldeza.vcamera.databinding.ActionbarMainpageBinding;
import com.peldeza.vcamera.databinding.ActivityFirstYinsiBinding;
import com.peldeza.vcamera.databinding.LayoutCameraSurfcBinding;
import com.peldeza.vcamera.databinding.LayoutCameraxBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

    @Test
    public void theNotificationScreenClosesAtOnce() {
        // Building and creating the activity is enough for it to be finishing.
        assertTrue(Robolectric.buildActivity(NotificationActivity.class).create().get().isFinishing());
    }

    @Test
    public void eachBindingInflatesAndBindsItsLayout() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        ActionBarTitleBinding title = ActionBarTitleBinding.inflate(inflater);
        // Each check proves that the binding's field is the very view its layout holds under that
        // id.
        assertSame(title.textViewtitle, title.getRoot().findViewById(R.id.textViewtitle));
        ActionbarCaptrscrnStateBinding state = ActionbarCaptrscrnStateBinding.inflate(inflater);
        assertSame(state.imageButtonback, state.getRoot().findViewById(R.id.imageButtonback));
        ActionbarCaptureactBinding capture = ActionbarCaptureactBinding.inflate(inflater);
        assertSame(capture.imageButtonswitch, capture.getRoot().findViewById(R.id.imageButtonswitch));
        ActionbarMainpageBinding mainpage = ActionbarMainpageBinding.inflate(inflater);
        assertSame(mainpage.setting, mainpage.getRoot().findViewById(R.id.setting));
        ActivityFirstYinsiBinding yinsi = ActivityFirstYinsiBinding.inflate(inflater);
        assertSame(yinsi.view1, yinsi.getRoot().findViewById(R.id.view_1));
        LayoutCameraSurfcBinding surfc = LayoutCameraSurfcBinding.inflate(inflater);
        assertSame(surfc.surface1, surfc.getRoot().findViewById(R.id.surface1));
        LayoutCameraxBinding camerax = LayoutCameraxBinding.inflate(inflater);
        assertSame(camerax.previewView, camerax.getRoot().findViewById(R.id.previewView));
    }

    @Test
    public void helpersGiveTheirDocumentedResults() {
        // The aspect ratio is kept: 1920x1080 scaled by 1000/1920 gives 1000x562.5, kept as 562;
        // the portrait case swaps the sides.
        assertEquals(new Size(1000, 562), Util.getFitRect(new Size(1920, 1080), 1000, 1000));
        assertEquals(new Size(562, 1000), Util.getFitRect(new Size(1080, 1920), 1000, 1000));
        // 258 is 0x0102, and intToByteArray puts the low byte first, giving 2, 1, 0, 0.
        assertArrayEquals(new byte[]{2, 1, 0, 0}, sendh264.intToByteArray(258));
        // byteArrayToInt reads the first byte as the highest, so 0, 0, 1, 2 gives 1*256 + 2 = 258;
        // the two helpers use opposite byte orders.
        assertEquals(258, sendh264.byteArrayToInt(new byte[]{0, 0, 1, 2}));
        // Under Robolectric, DeviceType reports the build model.
        assertEquals(Build.MODEL, DeviceType.getDeviceType());
    }
}
