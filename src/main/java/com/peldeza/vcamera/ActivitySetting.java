/*
 * Shows the stored receiver address, port and name in three text fields, and on the button saves
 * what was typed back into MainActivity's static fields and closes.
 */
package com.peldeza.vcamera;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Edits the receiver that a scan stores in MainActivity.mip, mport and mname.
 */
public class ActivitySetting extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        EditText ip = findViewById(R.id.editTextip);
        EditText port = findViewById(R.id.editTextport);
        EditText name = findViewById(R.id.editTextname);
        ip.setText(MainActivity.mip);
        port.setText(MainActivity.mport);
        name.setText(MainActivity.mname);
        Button save = findViewById(R.id.button);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved as typed, with no checking; the port stays text, as AVScreenEncoder passes
                // it on to sendh264.
                MainActivity.mip = ip.getText().toString();
                MainActivity.mport = port.getText().toString();
                MainActivity.mname = name.getText().toString();
                finish();
            }
        });
    }
}
