/*
 * Tests the settings gear. ActivitySetting saves a typed receiver into MainActivity's static ip,
 * port and name fields and finishes. The main screen picks its layout from those fields in
 * onResume: a non-empty ip shows the connected layout, and an empty ip shows the scan layout.
 */
package com.peldeza.vcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The gear's screen, with ip typed in and saved. */
    private static void saveIn(MainActivity main, String ip) {
        // The gear sits in the action bar's custom view, not in the activity layout.
        main.getSupportActionBar().getCustomView().findViewById(R.id.setting).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySetting.class.getName(), started.getComponent().getClassName());
        // Built from the intent main started, with setup() running the full lifecycle.
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class, started).setup().get();
        ((EditText) setting.findViewById(R.id.editTextip)).setText(ip);
        ((EditText) setting.findViewById(R.id.editTextport)).setText("5459");
        ((EditText) setting.findViewById(R.id.editTextname)).setText("PC");
        setting.findViewById(R.id.button).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void theGearEditsTheReceiverAndTheMainScreenFollowsOnResume() {
        MainActivity main = Screens.consentedMain();
        saveIn(main, "127.0.0.1");
        assertEquals("127.0.0.1", MainActivity.mip);
        assertEquals("5459", MainActivity.mport);
        assertEquals("PC", MainActivity.mname);
        // onResume is called by hand because the settings screen's finish does not resume main
        // here, and onResume is where the layout is chosen.
        main.onResume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.secondlayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.firstlayout).getVisibility());

        // Saving an empty ip takes the main screen back to the scan layout.
        saveIn(main, "");
        main.onResume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.firstlayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.secondlayout).getVisibility());
    }
}
