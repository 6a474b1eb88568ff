package evrivex.particle.videostatus.download;

import java.io.File;

import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.onlineTheme.ThemeFolders;

/**
 * Folders under StorageUtils.getAppDir(). Each getter creates its folder and returns its path
 * (no trailing separator). Content folders are the ThemeFolders.FolderName folders.
 */
public class StoragePaths {

    private static String dir(String name) {
        File file = new File(StorageUtils.getAppDir() + File.separator + name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    private static String dir(ThemeFolders.FolderName name) {
        return dir(name.toString());
    }

    public static String getRootDir() { return StorageUtils.getAppDir(); }

    public static String getOverlayDir() { return dir(ThemeFolders.FolderName.JBOverlay); }
    public static String getOverlayDirPath() { return getOverlayDir(); }

    public static String getLiveStickerDir() { return dir(ThemeFolders.FolderName.JBSticker_live); }
    public static String getSimpleStickerDir() { return dir(ThemeFolders.FolderName.JBSticker_static); }

    public static String getFlowDir() { return dir(ThemeFolders.FolderName.JBFlow); }
    public static String getFlowFolderPath() { return getFlowDir(); }

    public static String getParticleDir() { return dir(ThemeFolders.FolderName.JBParticle); }
    public static String getParticleDirectory() { return getParticleDir(); }
    public static String getParticlePkgDir() { return getParticleDir(); }
    public static String getPkgDirPath() { return getParticleDir(); }
    public static String getZipDir() { return getParticleDir(); }
    public static String getArchiveDir() { return getParticleDir(); }
    public static String getDownloadDirPath() { return getParticleDir(); }

    public static String getFontDir() { return dir(ThemeFolders.FolderName.JBFonts); }
    public static String getFontDirectory() { return getFontDir(); }

    public static String getVisualizerDir() { return dir(ThemeFolders.FolderName.JBViz); }
    public static String getEffectDir() { return getVisualizerDir(); }

    public static String getMusicDir() { return dir(ThemeFolders.FolderName.online_audio); }
    public static String getAudioDir() { return dir(ThemeFolders.FolderName.download_audio); }

    public static String getImageDir() { return dir(ThemeFolders.FolderName.JBWall); }
    public static String getWallpaperDirectory() { return getImageDir(); }
    public static String getBgImageDir() { return getImageDir(); }

    public static String getTransactionDir() { return dir(ThemeFolders.FolderName.JBTrans); }
    public static String getDownloadDir() { return getTransactionDir(); }

    public static String getLyricDir() { return dir(ThemeFolders.FolderName.JBLyric); }
    public static String getStorageDir() { return getLyricDir(); }

    /** Also creates every theme content folder, which the theme downloads write into. */
    public static String getThemeDir() { ensureDirectories(); return dir(ThemeFolders.FolderName.JBTheme); }
    public static String getThumbDir() { return getThemeDir(); }

    public static String getCacheDir() { return dir(".cache"); }
    public static String getTempDir() { return StorageUtils.getTmpVideoDir(); }
    public static String getVideoDir() { return dir("video"); }
    public static String getOutputDir() { return dir("output"); }
    public static String getFrameDir() { return dir(".frames"); }
    public static String getTextureDir() { return dir(".texture"); }

    public static void ensureDirectories() {
        for (ThemeFolders.FolderName name : ThemeFolders.FolderName.values()) {
            dir(name);
        }
    }

    public static void createVideoDirs() {
        getVideoDir();
        StorageUtils.getTmpVideoDir();
    }

    public static void createTempDirs() { getTempDir(); }
    public static void createOutputDirs() { getOutputDir(); }
    public static void createExportDirs() { dir("export"); }
    public static void createCropDirs() { StorageUtils.getCropDir(); }
    public static void createCacheDirs() { getCacheDir(); }

    public static void createAudioDirs() {
        getAudioDir();
        StorageUtils.getAudioDir();
    }

    public static void clearTempDirs() { StorageUtils.clearTmpVideoDir(); }
}
