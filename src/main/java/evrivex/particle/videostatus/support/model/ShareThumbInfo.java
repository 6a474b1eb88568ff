/*
 * Pairs a thumbnail string with a source-link string. Both start null with the empty constructor
 * and are stored unchecked by the two-argument constructor and by the setters.
 */
package evrivex.particle.videostatus.support.model;

public class ShareThumbInfo {

    public ShareThumbInfo() {
    }

    /**
     * Assigns both values as passed, with no null or format checks.
     */
    public ShareThumbInfo(String my_thumb, String source_link) {
        this.my_thumb = my_thumb;
        this.source_link = source_link;
    }
    public String getMy_thumb() {
        return my_thumb;
    }
    public String getSource_link() {
        return source_link;
    }
    public void setMy_thumb(String my_thumb) {
        this.my_thumb = my_thumb;
    }
    public void setSource_link(String source_link) {
        this.source_link = source_link;
    }

    private String my_thumb;
    private String source_link;

}
