/*
 * Waits for the probe player from CutCallback to be prepared, then reads the trimmed file's
 * duration and converts it with AudioTypeModifier.toSeconds. It releases the player and hands the
 * output path and seconds to onAudioReady.
 */
package evrivex.particle.videostatus.musicselectior;

import android.media.MediaPlayer;

import evrivex.particle.videostatus.LogUtil;

class PreparedListener implements MediaPlayer.OnPreparedListener {

    final CutCallback owner ;

    PreparedListener(CutCallback owner) {
        this.owner = owner ;
    }

    @Override
    public void onPrepared(MediaPlayer mp1) {
        LogUtil.logDebug("PRE" , "onPrepared() called :D");

        long duration = mp1.getDuration();
        String sec = AudioTypeModifier.toSeconds(duration + "");

        if (mp1 != null) {
            mp1.reset();
            mp1.release();
        }

        LogUtil.logDebug("DUDU", "Sec = " + sec);
        this.owner.timeCuttor.onAudioReady(this.owner.outputPath , sec);

    }
}
