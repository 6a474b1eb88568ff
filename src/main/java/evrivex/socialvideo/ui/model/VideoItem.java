/*
 * A mutable record of one video (path, name, duration text, thumbnail string and an int size) that
 * the list adapter binds into rows. It is Serializable, and its String and int fields serialize
 * directly. setExtraCount, setExtraText and setExtra accept values but store nothing.
 */
package evrivex.socialvideo.ui.model;

import java.io.Serializable;

public class VideoItem implements Serializable {
    String path;
    String name;
    String duration;
    String thumbnail;
    /**
     * The adapter prints this number with MB appended and converts nothing.
     */
    int size;

    public String getPath() {
        return this.path;
    }

    public int getSize() {
        return size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setExtraCount(int size) {
    }

    public void setExtraText(String extract) {

    }

    public void setExtra(String extra) {

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setSize(int lenValue) {
        this.size = lenValue;
    }


    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

}
