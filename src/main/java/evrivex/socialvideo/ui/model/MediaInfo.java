/*
 * A plain mutable holder for a media entry's name, url, path and pixel width and height, read and
 * written through getters and setters. setExtraFlag and setExtraCount accept a value but store
 * nothing, so calling them has no effect.
 */
package evrivex.socialvideo.ui.model;

public class MediaInfo {

    String name;
    String url;
    String path;
    int width;
    int height;

    public int getWidth() {
        return this.width;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExtraFlag(boolean fl) {

    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setExtraCount(int count) {

    }


    public String getPath() {
        return this.path;
    }


    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {

        return name;
    }

    public String getUrl() {

        return url;
    }


}
