/*
 * Shows the status screen for an active screen share and is the place where sharing is stopped.
 * The stop button and the action-bar back button each finish the activity, stop CaptrScreenService
 * and call the encoder's release2. The desk button only moves the task to the background, so
 * capture goes on. While it is alive, the activity registers itself in
 * MainApplication.mActyCapScrnStt, and onDestroy clears that field.
 */
package com.peldeza.vcamera;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class CaptrScrnStateActivity extends AppCompatActivity {

    private static final String TAG = CaptrScrnStateActivity.class.getSimpleName();
    private ActionBar actionBar=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate. It stays null when there is no support action bar, and
        // onWindowFocusChanged then skips all of its setup.
        actionBar = getSupportActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_captrscreen_state);
        final CaptrScrnStateActivity activity = this;
        Button btnstopshare = this.findViewById(R.id.btnstopshare);
        btnstopshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CaptrScrnStateActivity.this.finish();
                Intent intent = new Intent(activity, CaptrScreenService.class);
                CaptrScrnStateActivity.this.stopService(intent);
                MainApplication.mInstance.mAVEncoder.release2();
            }
        });
        Button btndesk = this.findViewById(R.id.btndesk);
        btndesk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the whole task to the background without finishing anything, so the
                // service and encoder keep sharing the screen.
                CaptrScrnStateActivity.this.moveTaskToBack(true);
            }
        });
        MainApplication.mActyCapScrnStt = this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, so the custom view, title and back listener are set up again
        // each time focus returns.
        if(actionBar!=null){
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.blackbackground, null));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_captrscrn_state);
            TextView title = actionBar.getCustomView().findViewById(R.id.textViewtitle);
            title.setText("正在共享屏幕...");
            final CaptrScrnStateActivity activity = this;
            ImageButton back = actionBar.getCustomView().findViewById(R.id.imageButtonback);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CaptrScrnStateActivity.this.finish();
                    Intent intent = new Intent(activity, CaptrScreenService.class);
                    CaptrScrnStateActivity.this.stopService(intent);
                    MainApplication.mInstance.mAVEncoder.release2();
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Stopping here too means that leaving the activity by any path ends the capture service.
        // After a button press, finish leads here, so release2 is reached a second time.
        Intent intent = new Intent(this, CaptrScreenService.class);
        this.stopService(intent);
        MainApplication.mInstance.mAVEncoder.release2();
        MainApplication.mActyCapScrnStt = null;
        super.onDestroy();
    }
}
