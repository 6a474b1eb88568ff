/*
 * Entry screen that picks between the admin and client flows and sets process-wide static flags
 * before it leaves. onCreate turns on MyApplication.debugMode, then wires the buttons. Admin tells
 * the Unity scene and UnityPlayerChild to enable admin controls and clears
 * MyApplication.firstLaunch. Client sets firstLaunch before opening the main menu. Both finish
 * this activity, so Back does not return here. The switch copies its state into
 * BroadcastActions.checked, and the canvas button sends a non-fatal Crashlytics report.
 */
package evrivex.particle.videostatus;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayer;

import config.flags.BroadcastActions;
import evrivex.particle.videostatus.admin.AdminImgGalleryActivity;
import evrivex.particle.videostatus.mainmenuscreen.MainMenuActivity;
import evrivex.particle.videostatus.musicselectior.MyApplication;

public class DirectionActivity extends AppCompatActivity {

    SwitchCompat mySwitch;
    Button btnAdmin,btnClient;
    Button btnCanvas;
    Button btnOriginal;
    Button btnCrick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direction);


        MyApplication.debugMode = true;

        mySwitch = findViewById(R.id.my_switch);

        btnAdmin = findViewById(R.id.btn_admin);
        btnClient = findViewById(R.id.btn_client);


        btnCanvas = findViewById(R.id.btn_g_canvas);
        btnOriginal = findViewById(R.id.btn_d_orignal);

        btnCrick = findViewById(R.id.btn_crick);

        btnAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // UnitySendMessage targets the scene object "Effect_Controller" and calls its
                // "admin_controlls_On" method with an empty argument, so both strings must match
                // the Unity side exactly for any method to run.
                UnityPlayer.UnitySendMessage("Effect_Controller", "admin_controlls_On", "");
                UnityPlayerChild.getInstance().enableAdminControls();
                MyApplication.firstLaunch=false;
                Intent homeIntent = new Intent(DirectionActivity.this, AdminImgGalleryActivity.class);
                startActivity(homeIntent);
                finish();
            }
        });
        btnClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.firstLaunch=true;
                final Intent intent = new Intent(DirectionActivity.this, MainMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });


        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // This is a static field, so the value lasts for the process and other classes
                // read it without a reference to this screen; nothing here persists it.
                BroadcastActions.checked = isChecked;

            }
        });


        // With 3000, 360 and 640 this computes 990208 (traced at computeBitrate). The call runs
        // even though LogUtil prints only when its DEBUG flag is on.
        LogUtil.logDebug("BBB","val 360 = "+computeBitrate(3000, 360,640));

        btnCanvas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(DirectionActivity.this, "MESSAGE",Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Records an exception as a non-fatal Crashlytics report without crashing the app,
                // after the centered toast is shown.
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("My_Runtime_Exception"));
            }
        });
        btnCrick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

    }


    // Estimated bitrate for the frame size, capped at targetBps, scaled by 1024
    public int computeBitrate(final int targetBps, final int videoWidth, final int videoHeight) {
        // Pixels times 30 times 2 times 7e-05 gives the estimate. Math.min keeps the smaller
        // double, the cast truncates, and only then is the int multiplied by 1024. For 360x640,
        // 230400 pixels give 967.68, which is under 3000, so the result is 967 * 1024 = 990208.
        // When the estimate is larger than targetBps, the result is targetBps * 1024.
        return (int) Math.min(videoWidth * videoHeight * 30 * 2 * 7e-05, targetBps) * 1024;
    }



}
