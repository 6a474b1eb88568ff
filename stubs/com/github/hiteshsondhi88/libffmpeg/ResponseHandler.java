// Stand-in for FFmpegAndroid (com.github.hiteshsondhi88.libffmpeg), whose Android binary can't run
// on this host: the commands go to the machine's own ffmpeg (see FFmpeg).
package com.github.hiteshsondhi88.libffmpeg;

interface ResponseHandler {
    void onStart();

    void onFinish();
}
