/*
 * Holds one audio file's data for the song list, the player preview and the cutter screen, to
 * which it is passed as a Serializable intent extra. Path, display name and the two duration forms
 * are stored.
 */
package evrivex.particle.videostatus.musicselectior;

import java.io.Serializable;

public class Song implements Serializable {
    String path;
    String displayName;

    /**
     * Milliseconds taken from the media store; the select button requires at least 10000.
     */
    long durationMs;
    String durationText;

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setId(int anInt) {
    }

    public void setArtist(String string) {
    }

    public void setTitle(String string) {
    }

    public void setAlbumArt(String string) {
    }

    public void setDurationText(String durationText) {
        this.durationText = durationText;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getDurationText() {
        return durationText;
    }
}
