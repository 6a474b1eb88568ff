/*
 * Holds one shared base address string and three process-wide mutable flags, read and written
 * statically without any instance.
 */
package evrivex.particle.network.networkSticker;

public class StickerConstants {
    public static final String STICKER_BASE_URL = "https://raw.githubusercontent.com/";

    public static boolean IsSimpleStickerListCalledOnce = false;
    public static boolean IsLiveStickerListCalledOnce = false;
    public static boolean IsDownloading = false;
}
