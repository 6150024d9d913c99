/*
 * An activity that closes itself right after creation, so it never shows any content.
 */
package com.peldeza.vcamera;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Calling finish here, with no layout set, ends the activity at once.
        finish();
    }
}
