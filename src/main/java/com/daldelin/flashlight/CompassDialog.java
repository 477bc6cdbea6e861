/*
 * Full-screen activity that shows the compass dialog layout and fetches the CompassManager
 * singleton. It registers no views with the manager and does not pause the sensor in onPause.
 */
package com.daldelin.flashlight;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class CompassDialog extends AppCompatActivity {

    private CompassManager compassManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_compass_dialog);
        compassManager = CompassManager.getInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void show(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
