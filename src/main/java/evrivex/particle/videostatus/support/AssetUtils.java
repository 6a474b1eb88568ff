package evrivex.particle.videostatus.support;

public class AssetUtils {

    static {
        // Loaded once, when the class is initialized. The native unhide method is implemented in
        // this library.
        System.loadLibrary("PasswordUtils");
    }

    public native String unhide(String key);
}
