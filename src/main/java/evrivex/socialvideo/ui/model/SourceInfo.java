/*
 * A plain mutable holder for a source's title, uri and folder, filled through setters after the
 * empty constructor. setExtraFlag and setExtraInt discard their argument.
 */
package evrivex.socialvideo.ui.model;

public class SourceInfo {


    String title;
    String uri;
    String folder;

    public SourceInfo() {

    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public String getFolder() {
        return folder;
    }

    public void setExtraFlag(boolean value) {
    }

    public void setExtraInt(int value) {

    }
    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }


}
