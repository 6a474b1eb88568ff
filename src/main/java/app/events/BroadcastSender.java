package app.events;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import evrivex.particle.videostatus.videoplayer.VideoPlayerActivity;

/**
 * Hands a finished video to the player.
 */
public class BroadcastSender {

    /**
     * Opens VideoPlayerActivity on the newly created video at path.
     */
    public static void sendPath(Context context, String path) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("vid_path", path);
        intent.putExtra("vid_name", new File(path).getName());
        intent.putExtra("is_new", true);
        context.startActivity(intent);
    }
}
