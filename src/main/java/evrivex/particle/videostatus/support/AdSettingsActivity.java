package evrivex.particle.videostatus.support;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import evrivex.particle.videostatus.LogUtil;

/**
 * Base activity that registers with AdConfig on creation, so it receives onConfigLoaded while it
 * is started. onDestroy removes it again.
 */
public abstract class AdSettingsActivity extends AppCompatActivity implements AdConfig.AdConfigListener {

    public boolean started = false;

    @Override
    public void finish() {
        super.finish();
        // Clearing started here and in onDestroy makes AdConfig skip this activity when it
        // notifies.
        started = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdConfig.registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        started = false;
        AdConfig.activities.remove(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.logDebug("LC", "onStart() of AdSettingsActivity");
        started = true;
    }
}
