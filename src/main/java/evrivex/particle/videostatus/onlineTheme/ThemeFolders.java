/*
 * Holds shared static lists of category names and the folder tables that turn theme content
 * entries into local paths. FolderKey and FolderName are parallel enums read by index: the k-th
 * key found in an entry is replaced with the app directory plus the k-th folder name.
 */
package evrivex.particle.videostatus.onlineTheme;

import java.util.ArrayList;

public class ThemeFolders {

    public static boolean isLoggingEnabled = true;
    public static ArrayList<String> downloadedCategories = new ArrayList<>();

    public static boolean isCacheEnabled = true;
    /**
     * Names listed here load from the cached JSON even when a connection exists.
     */
    public static ArrayList<String> offlineOnlyCategories = new ArrayList<>();
    public static ArrayList<String> cachedCategories = new ArrayList<>();
    public static ArrayList<String> pendingCategories = new ArrayList<>();

    // theme Content
    public enum FolderName {
        /**
         * Folder names relative to the app directory; their order must match FolderKey, e.g. index
         * 4 pairs particle_main with ".JBParticle".
         */
        JBOverlay(".JBOverlay"),  //0
        JBSticker_live(".JBSticker/live"), //1
        JBSticker_static(".JBSticker/static"), //2
        JBFlow(".JBFlow"),        //3
        JBParticle(".JBParticle"),  //4
        JBFonts(".JBFonts"),   //5
        JBViz(".JBViz"),        //6
        online_audio("online_audio"), //7
        download_audio(".download/audio"), //8
        JBWall(".JBWall"), //9
        JBTrans(".JBTrans"), //10
        JBLyric(".JBLyric"), //11
        JBTheme(".JBTheme"); //12

        private final String folderName;

        FolderName(String s) {
            folderName = s;
        }

        @Override
        public String toString() {
            return folderName;
        }
    }


    /**
     * Thirteen relative paths, one for each index 0 to 12 of the two enums.
     */
    public static String[] folderPaths = {"overpanel/bigmain/"
            , "sticker/live/live_main/"
            , "sticker/simple/simple_main/"
            , "particleflow/flow_main/"
            , "upload/"
            , "fonts/font_main/"
            , "visulizer/viz_main/"
            , "music/"
            , "defmusic"
            , "wall_main/"
            , "transition/"
            , "lyrics/"
            , "VidTheme/data_main/"};

    public enum FolderKey {
        /**
         * Keys searched for with contains, so the first key in this order found anywhere in an
         * entry decides its folder.
         */
        OVER_MAIN("over_main"),  //0
        LIVE_MAIN("live_main"), //1
        SIMPLE_MAIN("simple_main"), //2
        FLOW_MAIN("flow_main"),        //3
        PARTICLE_MAIN("particle_main"),  //4
        FONT_MAIN("font_main"),   //5
        VIZ_MAIN("viz_main"),        //6
        MUSIC_MAIN("music_main"), //7
        DEFMUSIC("defmusic"), //8
        WALL_MAIN("wall_main"), //9
        TRANS_MAIN("trans_main"), //10
        LYRICS_MAIN("lyrics_main"), //11
        DATA_MAIN("data_main"); //12

        private final String keyName;

        FolderKey(String s) {
            keyName = s;
        }

        @Override
        public String toString() {
            return keyName;
        }
    }

}
