/*
 * getMetaInfo has no Java body. It is bound through JNI, and calling it throws
 * UnsatisfiedLinkError unless the native library providing it has been loaded.
 */
package evrivex.particle.videostatus.support.videosetting;

public class VideoConfig {

    public native MetaBeans getMetaInfo();
}
