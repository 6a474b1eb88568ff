/*
 * Acts as a pass-through target for notification taps: it starts UnityPlayerChild unless that
 * activity already exists and is marked active, and in both cases closes itself at once.
 */
package evrivex.particle.videostatus.usernotification;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import evrivex.particle.videostatus.UnityPlayerChild;

public class NotificationHandlingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UnityPlayerChild.getInstance() != null && UnityPlayerChild.isActive) {
            finish();
        } else {
            startActivity(new Intent(this, UnityPlayerChild.class));
            finish();
        }
    }
}
