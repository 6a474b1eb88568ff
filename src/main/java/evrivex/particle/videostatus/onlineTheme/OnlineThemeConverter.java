/*
 * Turns a downloaded theme description into the editor's preview model, and records the theme's
 * online assets in the per-feature json caches. toPreviewSetting walks each feature block of the
 * theme in a fixed order and copies its settings. For online assets it rewrites the server file
 * path into a path under the matching local storage directory. It also writes the first background
 * item's category id into a static field of AdminImgGalleryActivity. cacheThemeAssets sends each
 * switched-on online feature to one save method. Each of these runs the same cycle against its own
 * cache store: read, parse, look up by id, then prepend the entry if it is missing and write the
 * list back, so a repeat call adds no second entry.
 */
package evrivex.particle.videostatus.onlineTheme;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import evrivex.particle.network.bgWall.BgCategoryDataModel;
import evrivex.particle.network.bgWall.BgDataModel;
import evrivex.particle.network.networkFont.FontBeans;
import evrivex.particle.network.networkLyric.LyricBeans;
import evrivex.particle.network.networkLyric.LyricCategoryDataModel;
import evrivex.particle.network.networkSticker.live.LiveStickerBeans;
import evrivex.particle.network.networkSticker.simple.SimpleStickerBeans;
import evrivex.particle.network.networkVisulizer.VizBeans;
import evrivex.particle.network.onlineAudio.CategoryDataModel;
import evrivex.particle.network.onlineAudio.MusicDataModel;
import evrivex.particle.network.partFlow.FlowBeans;
import evrivex.particle.network.partimage.ParticlePkgBeans;
import evrivex.particle.network.partimage.SingleParticleBeans;
import evrivex.particle.network.partoverlay.OverlayBeans;
import evrivex.particle.network.transaction.TransactionBeans;
import evrivex.particle.videostatus.admin.AdminImgGalleryActivity;
import evrivex.particle.videostatus.admin.BgImageGridFragment;
import evrivex.particle.videostatus.admin.WallCacheStore;
import evrivex.particle.videostatus.download2.FlowMetaCache;
import evrivex.particle.videostatus.editorLyric.LyricCache;
import evrivex.particle.videostatus.fonts.FontCache;
import evrivex.particle.videostatus.musicselectior.CategoryMusicFragment;
import evrivex.particle.videostatus.musicselectior.MusicCacheStore;
import evrivex.particle.videostatus.musicselectior.StorageUtils;
import evrivex.particle.videostatus.onlineTheme.encBeans.BgCat;
import evrivex.particle.videostatus.onlineTheme.encBeans.BgImage;
import evrivex.particle.videostatus.onlineTheme.encBeans.BgItem;
import evrivex.particle.videostatus.onlineTheme.encBeans.MusicCat;
import evrivex.particle.videostatus.onlineTheme.encBeans.MusicItem;
import evrivex.particle.videostatus.onlineTheme.encBeans.OnlFf;
import evrivex.particle.videostatus.onlineTheme.encBeans.OnlFlow;
import evrivex.particle.videostatus.onlineTheme.encBeans.OnlLives;
import evrivex.particle.videostatus.onlineTheme.encBeans.OnlLyrics;
import evrivex.particle.videostatus.onlineTheme.encBeans.OnlMusic;
import evrivex.particle.videostatus.onlineTheme.encBeans.OnlOverlay;
import evrivex.particle.videostatus.onlineTheme.encBeans.OnlSims;
import evrivex.particle.videostatus.onlineTheme.encBeans.OnlTransaction;
import evrivex.particle.videostatus.onlineTheme.encBeans.OnlViz;
import evrivex.particle.videostatus.onlineTheme.encBeans.ParticleItemList;
import evrivex.particle.videostatus.onlineTheme.encBeans.ParticlePackageList;
import evrivex.particle.videostatus.onlineTheme.encBeans.SimpleSticker;
import evrivex.particle.videostatus.onlineTheme.encBeans.ThemeSetting;
import evrivex.particle.videostatus.onlineTheme.previewBeans.BgImageList;
import evrivex.particle.videostatus.onlineTheme.previewBeans.EditorSetting;
import evrivex.particle.videostatus.onlineTheme.previewBeans.Effects;
import evrivex.particle.videostatus.onlineTheme.previewBeans.ImageEffect;
import evrivex.particle.videostatus.onlineTheme.previewBeans.LiveSticker;
import evrivex.particle.videostatus.onlineTheme.previewBeans.Lyrics;
import evrivex.particle.videostatus.onlineTheme.previewBeans.Motion;
import evrivex.particle.videostatus.onlineTheme.previewBeans.Music;
import evrivex.particle.videostatus.onlineTheme.previewBeans.Overlay;
import evrivex.particle.videostatus.onlineTheme.previewBeans.Particle;
import evrivex.particle.videostatus.onlineTheme.previewBeans.ParticleFlow;
import evrivex.particle.videostatus.onlineTheme.previewBeans.PreviewSetting;
import evrivex.particle.videostatus.onlineTheme.previewBeans.StaticSticker;
import evrivex.particle.videostatus.onlineTheme.previewBeans.ThemeText;
import evrivex.particle.videostatus.onlineTheme.previewBeans.Transaction;
import evrivex.particle.videostatus.onlineTheme.previewBeans.Visulizer;
import evrivex.particle.videostatus.overlay.OverlayCache;
import evrivex.particle.videostatus.sticker.StickerCache2;
import evrivex.particle.videostatus.download.StoragePaths;
import evrivex.particle.videostatus.support.NetConstants;
import evrivex.particle.videostatus.transaction.TransactionCache;
import evrivex.particle.videostatus.visualizer.VizCacheFiles;

/**
 * Converts a downloaded theme setting into a preview setting with local file paths,
 * and records the theme's online assets in the local json caches.
 */
public class OnlineThemeConverter {
    /**
     * Builds a PreviewSetting one feature block at a time. Every block except lyrics is set on the
     * result, even when the source block is null; lyrics is set only when its state is "on". A
     * feature counts as enabled only when its state string is exactly "on". Online assets (type
     * "onl") get a local path made of a storage directory plus the server path from its first "/"
     * on, while offline ones keep their local name. The theme must supply a background block with
     * at least one item, and it must supply a music block whenever lyrics are not on.
     */
    public static PreviewSetting toPreviewSetting(ThemeSetting setting) {
        PreviewSetting previewSetting = new PreviewSetting();

        Particle particle = new Particle();
        evrivex.particle.videostatus.onlineTheme.encBeans.Particle oParticle = setting.getParticle();
        if (oParticle != null) {
            // Only a state of exactly "on" copies anything. A present block with any other state
            // leaves the particle as constructed, with none of its fields touched, which differs
            // from the null case below where state is set to false explicitly.
            if (oParticle.getState().equals("on")) {
                particle.setState(oParticle.getState().equals("on"));
                // particlePlace true means an online particle. Any type string other than "onl",
                // not just "ofl", is treated as offline and takes the local particle name.
                particle.setParticlePlace(oParticle.getParticleType().equals("onl"));
                if (!particle.getParticlePlace()) {
                    particle.setParticlePlaceValue(oParticle.getOflPart().getLclPaprtName());
                } else {
                    String packageFile = oParticle.getOnlPart().getParticlePackageList().getPackageFile();
                    // Derives the local folder from the package file path. For "parts/pkg7.zip"
                    // the extension is cut to give "parts/pkg7", and everything before the first
                    // "/" is dropped to give "/pkg7", so the folder is the particle directory plus
                    // "/pkg7". The path must contain a "." and a "/", or substring throws
                    // StringIndexOutOfBoundsException.
                    String pkgW_E = packageFile.substring(0, packageFile.lastIndexOf("."));
                    String final_part = pkgW_E.substring(pkgW_E.indexOf("/"));
                    String parentPath = StoragePaths.getParticleDir() + final_part;
                    String partFile = oParticle.getOnlPart().getParticleItemList().getPartFileName();
                    // Joins folder and item file name with the platform separator, for example
                    // particle directory + "/pkg7" + "/spark.png".
                    String fullPartPath = parentPath + File.separator + partFile;
                    // The stored value is not a plain path: the file path is followed by the fixed
                    // "?0?0?0?single" suffix, giving a "?"-separated string.
                    particle.setParticlePlaceValue(fullPartPath + "?0?0?0?single");
                }
                // Appearance settings are copied for online and offline particles alike, but only
                // inside the "on" branch.
                particle.setParticleColor(oParticle.getColorValue());
                particle.setSize(oParticle.getSize());
                particle.setCount(oParticle.getCount());
                particle.setRotationBtn(oParticle.getRotationBtn());
                particle.setSpeed(oParticle.getSpeed());
                particle.setAlpha(oParticle.getAlpha());
                particle.setMixClrStr(oParticle.getMixClrStr());
            }
        } else {
            // A missing particle block still yields a Particle object, explicitly disabled, so the
            // flow check below reads a defined state.
            particle.setState(false);
        }
        previewSetting.setParticle(particle);

        Overlay overlay = new Overlay();
        evrivex.particle.videostatus.onlineTheme.encBeans.Overlay oOverlay = setting.getOverlay();
        if (oOverlay != null) {
            // Same rule as the particle: any state other than "on" leaves the overlay as
            // constructed.
            if (oOverlay.getState().equals("on")) {
                overlay.setState(oOverlay.getState().equals("on"));
                overlay.setOverlayPlace(oOverlay.getOverlayType().equals("onl"));
                // Alpha, color, vignette count and mixed color string are copied before the place
                // value, for both online and offline overlays.
                overlay.setAlpha(oOverlay.getAlpha());
                overlay.setOverlayColor(oOverlay.getOverlayColor());
                overlay.setVignette_count(oOverlay.getVignette_count());
                overlay.setMixClrStr(oOverlay.getMixClrStr());
                if (!overlay.getOverlayPlace()) {
                    overlay.setOverlayPlaceValue(oOverlay.getOflOverlay().getLclOverlayName());
                } else {
                    String oovrFile = oOverlay.getOnlOverlay().getOverFileMain();
                    // Unlike the particle path, the overlay keeps its file name and extension.
                    // "ovl/frame3.mp4" becomes the overlay directory + "/frame3.mp4", dropping
                    // only the segment before the first "/". A path without "/" makes substring
                    // throw.
                    String fpart = oovrFile.substring(oovrFile.indexOf("/"));
                    String fullPartPath = StoragePaths.getOverlayDir() + fpart;
                    overlay.setOverlayPlaceValue(fullPartPath);
                }
            }
        } else {
            overlay.setState(false);
        }
        previewSetting.setOverlay(overlay);

        ParticleFlow flow = new ParticleFlow();
        evrivex.particle.videostatus.onlineTheme.encBeans.ParticleFlow oFlow = setting.getParticleFlow();
        if (oFlow != null) {
            // The flow is handled only when the converted particle above is enabled, so this reads
            // the particle's state, not any state of the flow block. With a flow block present and
            // the particle off, the flow stays as constructed.
            if (particle.getState()) {
                // flowType true means online ("onl"); any other type string takes the offline
                // branch and its local flow name.
                flow.setFlowType(oFlow.getFlowType().equals("onl"));
                if (!flow.getFlowType()) {
                    flow.setValue(oFlow.getOflFlow().getLclFlowName());
                } else {
                    String flowFileMain = oFlow.getOnlFlow().getFlowFileMain();
                    // Same path rule as the overlay: the flow directory plus the server path from
                    // its first "/", with the extension kept.
                    String fpart = flowFileMain.substring(flowFileMain.indexOf("/"));
                    String fullPartPath = StoragePaths.getFlowDir() + fpart;
                    flow.setValue(fullPartPath);
                    // Only online flows get a pfb name, taken from the flow idf. saveFlow stores
                    // the same idf in the flow cache entry.
                    flow.setFlowPfbName(oFlow.getOnlFlow().getFlowIdf());
                }
                // Noise is copied for online and offline flows alike, whenever the particle is on.
                flow.setNoice(oFlow.getNoice());
            }
        } else {
            // A missing flow block only sets flowType to false; the value and noise stay unset.
            flow.setFlowType(false);
        }
        previewSetting.setParticleFlow(flow);

       Lyrics lyrics = new Lyrics();
        evrivex.particle.videostatus.onlineTheme.encBeans.Lyrics oLyrics = setting.getmLyrics();
        // With lyrics on, the lyric entry supplies both the lyric file and the music, and the
        // theme's own music block is not read at all. Lyrics are only handled as online here;
        // there is no offline lyric branch.
        if (oLyrics != null && oLyrics.getState().equals("on")) {       // For Online Lyrics
            lyrics.setState(oLyrics.getState().equals("on"));
            String lyric_type_value =   oLyrics.getOnl_lyric().getLyricfile();
            // Local lyric path: the lyric directory plus the server path from its first "/", so
            // "lyr/song9.json" becomes lyric directory + "/song9.json".
            String fpart = lyric_type_value.substring(lyric_type_value.indexOf("/"));
            lyrics.setLyric_type_value(StoragePaths.getLyricDir() + fpart);
            // The lyric idf becomes the lyric pfb name, the same field saveLyrics stores in the
            // lyric cache.
            lyrics.setLyric_pfb_name(oLyrics.getOnl_lyric().getLyric_idf());
            lyrics.setX(oLyrics.getX());
            lyrics.setY(oLyrics.getY());
            lyrics.setScale(oLyrics.getScale());
            lyrics.setRotateDeegry(oLyrics.getRotateDeegry());
            lyrics.setLayer_Index(oLyrics.getLayer_Index());
            lyrics.setLcl_app_version_name(oLyrics.getOnl_lyric().getApp_version_name());
            // Lyrics are set on the result only here; with lyrics off, no Lyrics object is set on
            // the result.
            previewSetting.setmLyrics(lyrics);

            Music music = new Music();
            String ogmus= oLyrics.getOnl_lyric().getMusic_file();
            String gfpart = ogmus.substring(ogmus.indexOf("/"));
            // The music value is the local audio path plus "?" plus the start time. A music_file
            // of "aud/song9.mp3" with time_sec 12 gives the online audio directory +
            // "/song9.mp3?12". The directory comes from StorageUtils, not StoragePaths.
            music.setMusic(StorageUtils.getOnlineAudioDir() + gfpart + "?" + oLyrics.getTime_sec());
            previewSetting.setMusic(music);
        }
        else {
            Music music = new Music();
            // Without lyrics, the music block and its online item are dereferenced with no null
            // check, so the theme must carry music in this case.
            evrivex.particle.videostatus.onlineTheme.encBeans.Music mm = setting.getMusic();

            String musicurl = mm.getOnlMusic().getMusicItem().getMusicFile();
            String fpart2 = musicurl.substring(musicurl.indexOf("/"));
            // The music type is not consulted here. The value is always built from the online
            // music item, in the same path plus "?" plus time format as the lyric branch.
            music.setMusic(StorageUtils.getOnlineAudioDir() + fpart2 + "?" + mm.getTime_sec());
            previewSetting.setMusic(music);
        }

        BgImageList bgImageList = new BgImageList();
        String bgFilePath = null;
        ArrayList<BgItem> bgItems = setting.getBgImage().getBgItemList();
        // Joins every background item's local path with "?". Items "bg/a.jpg" and "bg/b.jpg" give
        // bg dir + "/a.jpg?" + bg dir + "/b.jpg". The first item starts the string, so there is no
        // leading separator. With zero items, the path stays null.
        for (int i = 0; i < bgItems.size(); i++) {
            BgItem bgItem = bgItems.get(i);
            String bgFile = bgItem.getBgFileMain();
            // Each background path must contain "/"; the segment before the first one is replaced
            // by the background image directory.
            String part = bgFile.substring(bgFile.indexOf("/"));
            String fullPartPath = StoragePaths.getBgImageDir() + part;
            if (i == 0) {
                bgFilePath = fullPartPath;
            } else {
                bgFilePath = bgFilePath + "?" + fullPartPath;
            }
        }
        bgImageList.setImg_path(bgFilePath);
        previewSetting.setBgImageList(bgImageList);

        // Shares state with the gallery screen through a static field: the first background item's
        // category id becomes its selected category. This needs at least one background item, or
        // get(0) throws IndexOutOfBoundsException and no PreviewSetting is returned.
        AdminImgGalleryActivity.selectedCategoryId = bgItems.get(0).getCid();

        ThemeText themeText = new ThemeText();
        evrivex.particle.videostatus.onlineTheme.encBeans.ThemeText oThemeText = setting.getThemeText();
        if (oThemeText != null) {
            // Text settings are copied only for a state of exactly "on"; otherwise the ThemeText
            // stays as constructed.
            if (oThemeText.getState().equals("on")) {
                themeText.setState(oThemeText.getState().equals("on"));
                themeText.setDefaultTxt(oThemeText.getDefaultTxt());
                // fontType true marks an online font, whose value becomes a path under the font
                // directory. An offline font keeps its local font name.
                themeText.setFontType(oThemeText.getFfType().equals("onl"));
                if (!themeText.getFontType()) {
                    themeText.setFontTypeValue(oThemeText.getOflFf().getLclFontName());
                } else {
                    String pkgFile = oThemeText.getOnlFf().getFontFileMain();
                    String part = pkgFile.substring(pkgFile.indexOf("/"));
                    String fullPartPath = StoragePaths.getFontDir() + part;
                    themeText.setFontTypeValue(fullPartPath);
                    // Only online fonts carry a pfb name, taken from the font idf that saveFont
                    // also stores.
                    themeText.setFont_pfb_name(oThemeText.getOnlFf().getFontIdf());
                }
                // Color, alpha, rotation, position, size, layer index, mixed color string and
                // motion value are copied for both font kinds.
                themeText.setTextColor(oThemeText.getTextColor());
                themeText.setAlpha(oThemeText.getAlpha());
                themeText.setRotateDeegry(oThemeText.getRotateDeegry());
                themeText.setX(oThemeText.getX());
                themeText.setY(oThemeText.getY());
                themeText.setSize(oThemeText.getSize());
                themeText.setLayer_Index(oThemeText.getLayer_Index());
                themeText.setMixClrStr(oThemeText.getMixClrStr());
                themeText.setMotion_Val(oThemeText.getMotion_Val());
            }
        } else {
            themeText.setState(false);
        }
        previewSetting.setThemeText(themeText);

        Visulizer visulizer = new Visulizer();
        evrivex.particle.videostatus.onlineTheme.encBeans.Visulizer oVisulizer = setting.getVisulizer();
        if (oVisulizer != null) {
            // Visualizer settings are copied only for a state of exactly "on".
            if (oVisulizer.getState().equals("on")) {
                visulizer.setState(oVisulizer.getState().equals("on"));
                visulizer.setVizType(oVisulizer.getVizType().equals("onl"));
                // Offline visualizers carry the local name plus the local app version name. Online
                // ones instead get a path under the visualizer directory and a pfb name from the
                // viz idf.
                if (!visulizer.getVizType()) {
                    visulizer.setVizTypeValue(oVisulizer.getOflViz().getLclVizName());
                    visulizer.setLcl_app_version_name(oVisulizer.getOflViz().getLcl_app_version_name());
                } else {
                    OnlViz onlViz = oVisulizer.getOnlViz();
                    String pkgFile = onlViz.getVizFileMain();
                    String part = pkgFile.substring(pkgFile.indexOf("/"));
                    String fullPartPath = StoragePaths.getVisualizerDir() + part;
                    visulizer.setVizTypeValue(fullPartPath);
                    visulizer.setVizPfbName(onlViz.getVizIdf());
                }
                // Color, transform, alpha, layer index and mixed color string are copied whatever
                // the visualizer's source.
                visulizer.setVizColor(oVisulizer.getVizColor());
                visulizer.setScale(oVisulizer.getScale());
                visulizer.setRotateDeegry(oVisulizer.getRotateDeegry());
                visulizer.setX(oVisulizer.getX());
                visulizer.setY(oVisulizer.getY());
                visulizer.setAlpha(oVisulizer.getAlpha());
                visulizer.setLayer_Index(oVisulizer.getLayer_Index());
                visulizer.setMixClrStr(oVisulizer.getMixClrStr());
            }
        } else {
            visulizer.setState(false);
        }
        previewSetting.setVisulizer(visulizer);

        StaticSticker staticSticker = new StaticSticker();
        SimpleSticker oSimpleSticker = setting.getSimpleSticker();
        if (oSimpleSticker != null) {
            if (oSimpleSticker.getState().equals("on")) {
                staticSticker.setState(oSimpleSticker.getState().equals("on"));
                // stkPlace true means an online simple sticker. Offline stickers keep their local
                // name and app version name.
                staticSticker.setStkPlace(oSimpleSticker.getStickerType().equals("onl"));
                if (!staticSticker.getStkPlace()) {
                    staticSticker.setStkPlaceValue(oSimpleSticker.getOflSims().getLclSimsName());
                    staticSticker.setLcl_app_version_name(oSimpleSticker.getOflSims().getLcl_app_version_name());
                } else {
                    String pkgFile = oSimpleSticker.getOnlSims().getSimsFileMain();
                    String part = pkgFile.substring(pkgFile.indexOf("/"));
                    String fullPartPath = StoragePaths.getSimpleStickerDir() + part;
                    // Online simple stickers get only the local path under the simple sticker
                    // directory; unlike live stickers, no pfb name is set.
                    staticSticker.setStkPlaceValue(fullPartPath);
                }
                staticSticker.setScale(oSimpleSticker.getScale());
                staticSticker.setRotateDeegry(oSimpleSticker.getRotateDeegry());
                staticSticker.setX(oSimpleSticker.getX());
                staticSticker.setY(oSimpleSticker.getY());
                // Sticker noise is specific to the static sticker; the live sticker block below
                // copies no such field.
                staticSticker.setStickerNoice(oSimpleSticker.getStickerNoice());
                staticSticker.setLayer_Index(oSimpleSticker.getLayer_Index());
            }
        } else {
            staticSticker.setState(false);
        }
        previewSetting.setStaticSticker(staticSticker);

        LiveSticker liveSticker = new LiveSticker();
        evrivex.particle.videostatus.onlineTheme.encBeans.LiveSticker oLiveSticker = setting.getLiveSticker();
        if (oLiveSticker != null) {
            if (oLiveSticker.getState().equals("on")) {
                liveSticker.setState(oLiveSticker.getState().equals("on"));
                // stkPlace true means an online live sticker. Its path goes under the live sticker
                // directory, and its pfb name comes from the lives idf.
                liveSticker.setStkPlace(oLiveSticker.getStickerType().equals("onl"));
                if (!liveSticker.getStkPlace()) {
                    liveSticker.setStkPlaceValue(oLiveSticker.getOflLives().getLclLivesName());
                    liveSticker.setLcl_app_version_name(oLiveSticker.getOflLives().getLcl_app_version_name());
                } else {
                    String pkgFile = oLiveSticker.getOnlLives().getLivesFileMain();
                    String part = pkgFile.substring(pkgFile.indexOf("/"));
                    String fullPartPath = StoragePaths.getLiveStickerDir() + part;
                    liveSticker.setStkPlaceValue(fullPartPath);
                    liveSticker.setStkPfbName(oLiveSticker.getOnlLives().getLivesIdf());
                }
                // Transform and layer index are copied for both live sticker sources, only while
                // the state is "on".
                liveSticker.setScale(oLiveSticker.getScale());
                liveSticker.setRotateDeegry(oLiveSticker.getRotateDeegry());
                liveSticker.setX(oLiveSticker.getX());
                liveSticker.setY(oLiveSticker.getY());
                liveSticker.setLayer_Index(oLiveSticker.getLayer_Index());
            }
        } else {
            liveSticker.setState(false);
        }
        previewSetting.setLiveSticker(liveSticker);

        ImageEffect imageEffect = new ImageEffect();
        evrivex.particle.videostatus.onlineTheme.encBeans.ImageEffect oImageEffect = setting.getImageEffect();
        if (oImageEffect != null) {
            // A present image effect block is always copied. Its state is derived from the string
            // rather than guarding the copy, so the name and version are carried over even when
            // the effect is off.
            imageEffect.setState(oImageEffect.getState().equals("on"));
            imageEffect.setEffectName(oImageEffect.getEffectName());
            imageEffect.setLcl_app_version_name(oImageEffect.getLcl_app_version_name());
        } else {
            imageEffect.setState(false);
        }
        previewSetting.setImageEffect(imageEffect);

        Effects effects = new Effects();
        evrivex.particle.videostatus.onlineTheme.encBeans.Effects oEffects = setting.getmEffects();
        if (oEffects != null) {
            // Effects, transition and motion expose boolean states, so they are copied directly
            // instead of compared with "on".
            effects.setState(oEffects.getState());
            effects.setIndex(oEffects.getIndex());
            effects.setLcl_app_version_name(oEffects.getLcl_app_version_name());
        } else {
            effects.setState(false);
        }
        previewSetting.setmEffect(effects);

        Transaction transaction = new Transaction();
        evrivex.particle.videostatus.onlineTheme.encBeans.Transaction oTransaction = setting.getImageTransition();
        if (oTransaction != null) {
            transaction.setState(oTransaction.getState());
            // trans_Place is a boolean, where true means an online transition. The texture path
            // and the remaining fields are filled only while the state is true.
            transaction.setTrans_Place(oTransaction.getTransaction_type());
            if (transaction.getState()) {
                if (!transaction.getTrans_Place()) {
                    // An offline transition stores its local name as the texture path, together
                    // with the local app version name.
                    transaction.setTrans_Texture_path(oTransaction.getOflTransaction().getLclTransactionName());
                    transaction.setLcl_app_version_name(oTransaction.getOflTransaction().getLcl_app_version_name());
                } else {
                    String pkgFile = oTransaction.getOnlTransaction().getTransactionFileMain();
                    String part = pkgFile.substring(pkgFile.indexOf("/"));
                    // Online transition texture: the transition directory plus the server path
                    // from its first "/". The pfb name and style are set only on this branch.
                    String fullPartPath = StoragePaths.getTransactionDir() + part;
                    transaction.setTrans_Texture_path(fullPartPath);
                    transaction.setTrans_pfb_name(oTransaction.getOnlTransaction().getTrans_pfb_name());
                    transaction.setTrans_Style(oTransaction.getOnlTransaction().getTransactionStyle());
                }
            }
        } else {
            transaction.setState(false);
        }
        previewSetting.setImageTransition(transaction);

        Motion motion = new Motion();
        evrivex.particle.videostatus.onlineTheme.encBeans.Motion oMotion = setting.getmMotion();
        if (oMotion != null) {
            // Motion copies state, index, version name and speed whenever the block is present,
            // with no gating on its state.
            motion.setState(oMotion.getState());
            motion.setIndex(oMotion.getIndex());
            motion.setLcl_app_version_name(oMotion.getLcl_app_version_name());
            motion.setSpeed(oMotion.getSpeed());
        } else {
            motion.setState(false);
        }
        previewSetting.setmMotion(motion);

        EditorSetting editorSetting = new EditorSetting();
        evrivex.particle.videostatus.onlineTheme.encBeans.EditorSetting oSetting = setting.getmEditorSetting();
        // Only the setting version code is carried over. A missing source block still yields an
        // EditorSetting, with no version code set.
        if (oSetting != null) {
            editorSetting.setSetting_version_code(oSetting.getSetting_version_code());
        }
        previewSetting.setmEditorSetting(editorSetting);

        return previewSetting;
    }

    /**
     * Records the theme's online particle package in the particle package list cache. Null or
     * empty cache content counts as no cache, and a fresh one-item list is written. Otherwise the
     * list is parsed and scanned for an equal numeric package id. Only when none matches is a new
     * entry built from the package info and written back with the whole list. oPart must have an
     * online part, and every id must parse as an int, or NumberFormatException escapes before
     * anything is written.
     */
    public static void saveParticlePackage(Context context, evrivex.particle.videostatus.onlineTheme.encBeans.Particle oPart) {
        ArrayList<ParticlePkgBeans> cpArr;
        ParticlePkgBeans mParticlePkgBeans = new ParticlePkgBeans();
        evrivex.particle.videostatus.adapter.ParticleJsonCache fParticle = new evrivex.particle.videostatus.adapter.ParticleJsonCache();

        File cacheFile = new File(evrivex.particle.videostatus.adapter.ParticleJsonCache.getCachePkgListPath(context));
        String cacheData = fParticle.readFileContent(context, cacheFile);

        if (cacheData != null && !cacheData.equals("") && !cacheData.isEmpty()) {
            cpArr = fParticle.parsePkgList(cacheData);
            boolean matchFound = false;
            String modelId = oPart.getOnlPart().getParticlePackageList().getPackageId();
            for (int i = 0; i < cpArr.size(); i++) {
                // Ids are compared as parsed ints, so "07" and "7" count as the same package.
                int cItemId = Integer.parseInt(cpArr.get(i).getPackage_id());
                if (cItemId == Integer.parseInt(modelId)) {
                    matchFound = true;
                    break;
                } else {
                    continue;
                }
            }
            // When a match exists, nothing is written, so an existing entry keeps its old file,
            // size and version values.
            if (matchFound == false) {
                ParticlePackageList opartObj = oPart.getOnlPart().getParticlePackageList();
                mParticlePkgBeans.setPackage_file(opartObj.getPackageFile());
                mParticlePkgBeans.setPackage_size(opartObj.getPackageSize());
                mParticlePkgBeans.setApp_version_name(opartObj.getApp_version_name());
                mParticlePkgBeans.setPackage_id(opartObj.getPackageId());
                mParticlePkgBeans.setItem_count(opartObj.getItemCount());
                mParticlePkgBeans.setSmall_image(opartObj.getSmallImage());
                mParticlePkgBeans.setDescription(opartObj.getDescription());
                // The new entry goes first, so the most recently saved package heads the list.
                if (cpArr.size() > 0) {
                    cpArr.add(0, mParticlePkgBeans);
                } else {
                    cpArr.add(mParticlePkgBeans);
                }
                // The full list, old entries included, is written back in one call.
                fParticle.savePkgListFile(context, cpArr, false);
            }
        } else {
            // No usable cache: the list is started from this one package and written, without any
            // duplicate check.
            ParticlePackageList opartObj = oPart.getOnlPart().getParticlePackageList();
            cpArr = new ArrayList<>();
            mParticlePkgBeans.setPackage_file(opartObj.getPackageFile());
            mParticlePkgBeans.setPackage_size(opartObj.getPackageSize());
            mParticlePkgBeans.setApp_version_name(opartObj.getApp_version_name());
            mParticlePkgBeans.setPackage_id(opartObj.getPackageId());
            mParticlePkgBeans.setItem_count(opartObj.getItemCount());
            mParticlePkgBeans.setSmall_image(opartObj.getSmallImage());
            mParticlePkgBeans.setDescription(opartObj.getDescription());
            cpArr.add(mParticlePkgBeans);
            fParticle.savePkgListFile(context, cpArr, false);
        }
    }


    /**
     * Registers each online asset the theme uses, in a fixed order: background category and images
     * (always), then music, transition, particle package and item, overlay, flow, font, both
     * stickers, visualizer and lyrics. Assets whose feature is off, or whose type is "ofl", are
     * skipped. Unlike toPreviewSetting, most blocks are dereferenced without a null check. The
     * theme must supply the background, transition, particle, overlay, theme text, both sticker
     * and visualizer blocks; only music and lyrics may be null.
     */
    public static void cacheThemeAssets(Context context, ThemeSetting mThemeSetting) {
        BgImage bgImage = mThemeSetting.getBgImage();
        // Both background writes run for every theme, with no state or type check.
        saveBgCategory(context, bgImage.getBgCat());
        saveBgImages(context, bgImage);

        evrivex.particle.videostatus.onlineTheme.encBeans.Music music = mThemeSetting.getMusic();
        // Music is saved only when present and of any type other than "ofl". The category is
        // written first, then the song, into the list stored under the category name.
        if (music != null && !music.getMusicType().equals("ofl")) {
            saveMusicCategory(context, music.getOnlMusic().getMusicCat());
            saveMusic(context, music.getOnlMusic());
        }

        evrivex.particle.videostatus.onlineTheme.encBeans.Transaction transaction = mThemeSetting.getImageTransition();
        // The transition block uses booleans: it is saved only when it is on and its type flag
        // marks it as online.
        if (transaction.getState()) {
            if (transaction.getTransaction_type()) {
                saveTransaction(context, transaction.getOnlTransaction());
            }
        }

        evrivex.particle.videostatus.onlineTheme.encBeans.Particle part = mThemeSetting.getParticle();
        if (part.getState().equals("on")) {
            // An online particle needs two entries: the package goes into the package list, and
            // the single item into the item list, keyed by file name plus package id.
            if (!part.getParticleType().equals("ofl")) {
                saveParticlePackage(context, part);
                saveParticleItem(context, part);
            }
        }

        evrivex.particle.videostatus.onlineTheme.encBeans.Overlay overlay = mThemeSetting.getOverlay();
        // Overlays follow the same rule: state "on" and type other than "ofl".
        if (overlay.getState().equals("on")) {
            if (!overlay.getOverlayType().equals("ofl")) {
                saveOverlay(context, overlay.getOnlOverlay());
            }
        }

        evrivex.particle.videostatus.onlineTheme.encBeans.ParticleFlow oFlow = mThemeSetting.getParticleFlow();
        // The flow is gated on the particle's state, the same rule toPreviewSetting uses, so a
        // flow block is required whenever the particle is on.
        if (part.getState().equals("on")) {
            if (!oFlow.getFlowType().equals("ofl")) {
                saveFlow(context, oFlow.getOnlFlow());
            }
        }

        evrivex.particle.videostatus.onlineTheme.encBeans.ThemeText fonts = mThemeSetting.getThemeText();
        // Fonts are saved from the theme text block, only when the text is on and its font type is
        // not "ofl".
        if (fonts.getState().equals("on")) {
            if (!fonts.getFfType().equals("ofl")) {
                saveFont(context, fonts.getOnlFf());
            }
        }

        SimpleSticker simpleSticker = mThemeSetting.getSimpleSticker();
        // Simple and live stickers go to separate json files of StickerCache2, each guarded by its
        // own state and type.
        if (simpleSticker.getState().equals("on")) {
            if (!simpleSticker.getStickerType().equals("ofl")) {
                saveSimpleSticker(context, simpleSticker.getOnlSims());
            }
        }

        evrivex.particle.videostatus.onlineTheme.encBeans.LiveSticker liveSticker = mThemeSetting.getLiveSticker();
        if (liveSticker.getState().equals("on")) {
            if (!liveSticker.getStickerType().equals("ofl")) {
                saveLiveSticker(context, liveSticker.getOnlLives());
            }
        }

        evrivex.particle.videostatus.onlineTheme.encBeans.Visulizer visulizer = mThemeSetting.getVisulizer();
        // The visualizer is saved only when it is on and its type is not "ofl".
        if (visulizer.getState().equals("on")) {
            if (!visulizer.getVizType().equals("ofl")) {
                saveVisualizer(context, visulizer.getOnlViz());
            }
        }
        evrivex.particle.videostatus.onlineTheme.encBeans.Lyrics lyrics = mThemeSetting.getmLyrics();
        // Lyrics are null-checked here, like music. Their entry is saved only if the lyric's
        // category already exists in the lyric category cache.
        if(lyrics!=null&& lyrics.getState().equals("on")){
            saveLyrics(context, lyrics.getOnl_lyric());
        }
    }

    /**
     * Adds the theme's particle item to the particle item info cache, unless an entry with the
     * same file name and the same package id is already there. It runs the same read, scan,
     * prepend and write cycle as saveParticlePackage, and writes a fresh one-item list when the
     * cache is missing or empty.
     */
    public static void saveParticleItem(Context context, evrivex.particle.videostatus.onlineTheme.encBeans.Particle sPart) {

        boolean matchFound = false;
        String cacheData = null;
        File cacheFile = null;
        ArrayList<SingleParticleBeans> cpArr;
        evrivex.particle.videostatus.adapter.ParticleJsonCache fPart = new evrivex.particle.videostatus.adapter.ParticleJsonCache();

        ParticleItemList ff = sPart.getOnlPart().getParticleItemList();

        cacheFile = new File(evrivex.particle.videostatus.adapter.ParticleJsonCache.getCacheItemInfoPath(context));
        cacheData = fPart.readFileContent(context, cacheFile);
        if (cacheData != null && !cacheData.equals("") && !cacheData.isEmpty()) {
            cpArr = fPart.parseItemInfo(cacheData);
            String fileName = sPart.getOnlPart().getParticleItemList().getPartFileName();
            String package_id = sPart.getOnlPart().getParticleItemList().getPackageId();
            for (int i = 0; i < cpArr.size(); i++) {
                String cItemName = cpArr.get(i).getPart_file_name();
                String c_Package_id = cpArr.get(i).getPackage_id();
                // Both keys are compared as strings, not parsed ints, so unlike the package
                // lookup, "07" and "7" differ. The same file name under another package id counts
                // as a new item.
                if (cItemName.equals(fileName) && c_Package_id.equals(package_id)) {
                    matchFound = true;
                    break;
                } else {
                    continue;
                }
            }

            if (matchFound == false) {
                SingleParticleBeans mSingleParticleBeans = new SingleParticleBeans();
                mSingleParticleBeans.setPart_file_name(sPart.getOnlPart().getParticleItemList().getPartFileName());
                mSingleParticleBeans.setApp_version_name(sPart.getOnlPart().getParticleItemList().getApp_version_name());
                mSingleParticleBeans.setCan_edit_color(sPart.getOnlPart().getParticleItemList().getCanEditColor());
                mSingleParticleBeans.setPackage_id(sPart.getOnlPart().getParticleItemList().getPackageId());
                mSingleParticleBeans.setPart_thumb(sPart.getOnlPart().getParticleItemList().getPartThumb());
                // A new item is placed at the front, and the whole list is rewritten; a found
                // match skips the write.
                if (cpArr.size() > 0) {
                    cpArr.add(0, mSingleParticleBeans);
                } else {
                    cpArr.add(mSingleParticleBeans);
                }
                fPart.saveItemInfo(context, cpArr, false);
            }
        } else {
            // No usable cache: the list is started from this one item and written.
            cpArr = new ArrayList<SingleParticleBeans>();
            SingleParticleBeans mSingleParticleBeans = new SingleParticleBeans();
            mSingleParticleBeans.setPart_file_name(sPart.getOnlPart().getParticleItemList().getPartFileName());
            mSingleParticleBeans.setCan_edit_color(sPart.getOnlPart().getParticleItemList().getCanEditColor());
            mSingleParticleBeans.setPackage_id(sPart.getOnlPart().getParticleItemList().getPackageId());
            mSingleParticleBeans.setPart_thumb(sPart.getOnlPart().getParticleItemList().getPartThumb());
            mSingleParticleBeans.setApp_version_name(sPart.getOnlPart().getParticleItemList().getApp_version_name());
            cpArr.add(mSingleParticleBeans);
            fPart.saveItemInfo(context, cpArr, false);
        }
    }

    /**
     * Records an online overlay in OverlayCache's meta info file, keyed by numeric overlay id. The
     * entry keeps id, version name, color-edit flag, main file, size and thumb. It is added at the
     * front only when no cached entry has the same id; a missing or empty cache gets a fresh
     * one-item list.
     */
    public static void saveOverlay(Context context, OnlOverlay OnOverlay) {

        boolean matchFound = false;
        ArrayList<OverlayBeans> cbgArr;
        OverlayCache fOvrCache = new OverlayCache();
        File brandcacheFile = new File(evrivex.particle.videostatus.overlay.OverlayCache.getMetaInfoPath(context));
        String cacheData = fOvrCache.readFile(context, brandcacheFile);
        if (cacheData != null && !cacheData.equals("") && !cacheData.isEmpty()) {
            cbgArr = fOvrCache.parseOverlayBeans(cacheData);
            // The theme's id is parsed once, before the scan. An empty or non-numeric id, here or
            // in any cached entry reached by the scan, throws NumberFormatException before any
            // write.
            int modelId = Integer.parseInt(OnOverlay.getOverlayId());
            for (int i = 0; i < cbgArr.size(); i++) {
                int cItemId = Integer.parseInt(cbgArr.get(i).getOverlay_id());
                if (cItemId == modelId) {
                    matchFound = true;
                    break;
                } else {
                    continue;
                }
            }
            if (matchFound == false) {
                OverlayBeans mCurrentBeans = new OverlayBeans();
                mCurrentBeans.setOverlay_id(OnOverlay.getOverlayId());
                mCurrentBeans.setApp_version_name(OnOverlay.getApp_version_name());
                mCurrentBeans.setCan_edit_color(OnOverlay.getCanEditColor());
                mCurrentBeans.setOver_file_main(OnOverlay.getOverFileMain());
                mCurrentBeans.setOver_file_size(OnOverlay.getOverFileSize());
                mCurrentBeans.setOver_thumb(OnOverlay.getOverThumb());
                if (cbgArr.size() > 0) {
                    cbgArr.add(0, mCurrentBeans);
                } else {
                    cbgArr.add(mCurrentBeans);
                }
                // Writes the whole list back, new entry first; when a match was found, this write
                // is skipped.
                fOvrCache.saveOverlayBeans(context, cbgArr, false);
            }
        } else {
            OverlayBeans mCurrentBeans = new OverlayBeans();
            cbgArr = new ArrayList<OverlayBeans>();
            mCurrentBeans.setOverlay_id(OnOverlay.getOverlayId());
            mCurrentBeans.setApp_version_name(OnOverlay.getApp_version_name());
            mCurrentBeans.setCan_edit_color(OnOverlay.getCanEditColor());
            mCurrentBeans.setOver_file_main(OnOverlay.getOverFileMain());
            mCurrentBeans.setOver_file_size(OnOverlay.getOverFileSize());
            mCurrentBeans.setOver_thumb(OnOverlay.getOverThumb());
            cbgArr.add(mCurrentBeans);
            fOvrCache.saveOverlayBeans(context, cbgArr, false);
        }
    }

    /**
     * Records an online flow in FlowMetaCache's meta file, keyed by numeric flow id. The entry
     * includes the flow idf, which toPreviewSetting uses as the flow pfb name. The same cycle
     * applies: scan, prepend if missing, rewrite; or a fresh list when the file holds nothing.
     */
    public static void saveFlow(Context context, OnlFlow oFlow) {

        boolean matchFound = false;
        ArrayList<FlowBeans> cbgArr;
        FlowMetaCache fOvrCache = new FlowMetaCache();
        File brandcacheFile = new File(evrivex.particle.videostatus.download2.FlowMetaCache.getMetaFilePath(context));
        String cacheData = fOvrCache.readMetaJson(context, brandcacheFile);
        if (cacheData != null && !cacheData.equals("") && !cacheData.isEmpty()) {
            cbgArr = fOvrCache.parseFlows(cacheData);
            int modelId = Integer.parseInt(oFlow.getFlowId());
            for (int i = 0; i < cbgArr.size(); i++) {
                int cItemId = Integer.parseInt(cbgArr.get(i).getFlowId());
                if (cItemId == modelId) {
                    matchFound = true;
                    break;
                } else {
                    continue;
                }
            }
            // Only a new id adds an entry. An existing entry with the same id keeps its cached
            // file, size and thumb values.
            if (matchFound == false) {
                FlowBeans mNgflowItemData = new FlowBeans();
                mNgflowItemData.setFlowId(oFlow.getFlowId());
                mNgflowItemData.setApp_version_name(oFlow.getApp_version_name());
                mNgflowItemData.setFlow_file_main(oFlow.getFlowFileMain());
                mNgflowItemData.setFlow_file_size(oFlow.getFlowFileSize());
                mNgflowItemData.setFlow_idf(oFlow.getFlowIdf());
                mNgflowItemData.setFlow_thumb(oFlow.getFlowThumb());
                if (cbgArr.size() > 0) {
                    cbgArr.add(0, mNgflowItemData);
                } else {
                    cbgArr.add(mNgflowItemData);
                }
                fOvrCache.saveFlows(context, cbgArr, false);
            }
        } else {
            FlowBeans mNgflowItemData = new FlowBeans();
            cbgArr = new ArrayList<FlowBeans>();
            mNgflowItemData.setFlowId(oFlow.getFlowId());
            mNgflowItemData.setApp_version_name(oFlow.getApp_version_name());
            mNgflowItemData.setFlow_file_main(oFlow.getFlowFileMain());
            mNgflowItemData.setFlow_file_size(oFlow.getFlowFileSize());
            mNgflowItemData.setFlow_idf(oFlow.getFlowIdf());
            mNgflowItemData.setFlow_thumb(oFlow.getFlowThumb());
            cbgArr.add(mNgflowItemData);
            fOvrCache.saveFlows(context, cbgArr, false);
        }
    }

    /**
     * Records an online font in FontCache's json file, keyed by numeric font id. The font idf
     * stored here is the value toPreviewSetting uses as the font pfb name. An empty or missing
     * cache gets a fresh one-item list.
     */
    public static void saveFont(Context context, OnlFf fonts) {

        boolean matchFound = false;
        ArrayList<FontBeans> cbgArr;
        FontCache fOvrCache = new FontCache();
        File brandcacheFile = new File(evrivex.particle.videostatus.fonts.FontCache.getCachePath(context));
        String cacheData = fOvrCache.readJson(context, brandcacheFile);
        if (cacheData != null && !cacheData.equals("") && !cacheData.isEmpty()) {
            cbgArr = fOvrCache.parseFontList(cacheData);
            int modelId = Integer.parseInt(fonts.getFontId());
            for (int i = 0; i < cbgArr.size(); i++) {
                int cItemId = Integer.parseInt(cbgArr.get(i).getFont_id());
                if (cItemId == modelId) {
                    matchFound = true;
                    break;
                } else {
                    continue;
                }
            }
            if (matchFound == false) {
                FontBeans mCurrentBeans = new FontBeans();
                mCurrentBeans.setFont_id(fonts.getFontId());
                mCurrentBeans.setApp_version_name(fonts.getApp_version_name());
                mCurrentBeans.setFont_file_main(fonts.getFontFileMain());
                mCurrentBeans.setFont_file_size(fonts.getFontFileSize());
                mCurrentBeans.setFont_idf(fonts.getFontIdf());
                mCurrentBeans.setFont_thumb(fonts.getFontThumb());
                // The new font goes first, and the whole list is saved; nothing is written when
                // the id already exists.
                if (cbgArr.size() > 0) {
                    cbgArr.add(0, mCurrentBeans);
                } else {
                    cbgArr.add(mCurrentBeans);
                }
                fOvrCache.saveFontList(context, cbgArr, false);
            }
        } else {
            FontBeans mCurrentBeans = new FontBeans();
            cbgArr = new ArrayList<FontBeans>();
            mCurrentBeans.setFont_id(fonts.getFontId());
            mCurrentBeans.setApp_version_name(fonts.getApp_version_name());
            mCurrentBeans.setFont_file_main(fonts.getFontFileMain());
            mCurrentBeans.setFont_file_size(fonts.getFontFileSize());
            mCurrentBeans.setFont_idf(fonts.getFontIdf());
            mCurrentBeans.setFont_thumb(fonts.getFontThumb());
            cbgArr.add(mCurrentBeans);
            fOvrCache.saveFontList(context, cbgArr, false);
        }
    }

    /**
     * Records an online visualizer in VizCacheFiles' package json, keyed by numeric viz id. Unlike
     * the font and flow entries, this entry also carries the color-edit flag. The scan, prepend
     * and rewrite cycle matches the other save methods.
     */
    public static void saveVisualizer(Context context, OnlViz onlViz) {

        boolean matchFound = false;
        ArrayList<VizBeans> cbgArr;
        VizCacheFiles fViz = new VizCacheFiles();
        File brandcacheFile = new File(evrivex.particle.videostatus.visualizer.VizCacheFiles.getCachePkgJsonPath(context));
        String cacheData = fViz.readFile(context, brandcacheFile);
        if (cacheData != null && !cacheData.equals("") && !cacheData.isEmpty()) {
            cbgArr = fViz.parseVizBeans(cacheData);
            int modelId = Integer.parseInt(onlViz.getVizId());
            for (int i = 0; i < cbgArr.size(); i++) {
                int cItemId = Integer.parseInt(cbgArr.get(i).getViz_id());
                if (cItemId == modelId) {
                    matchFound = true;
                    break;
                } else {
                    continue;
                }
            }
            if (matchFound == false) {
                VizBeans mCurrentBeans = new VizBeans();
                mCurrentBeans.setViz_id(onlViz.getVizId());
                mCurrentBeans.setApp_version_name(onlViz.getApp_version_name());
                mCurrentBeans.setViz_file_main(onlViz.getVizFileMain());
                mCurrentBeans.setViz_file_size(onlViz.getVizFileSize());
                mCurrentBeans.setViz_idf(onlViz.getVizIdf());
                mCurrentBeans.setViz_thumb(onlViz.getVizThumb());
                mCurrentBeans.setCan_edit_color(onlViz.getCanEditColor());
                if (cbgArr.size() > 0) {
                    cbgArr.add(0, mCurrentBeans);
                } else {
                    cbgArr.add(mCurrentBeans);
                }
                fViz.saveMetaInfo(context, cbgArr, false);
            }
        } else {
            VizBeans mCurrentBeans = new VizBeans();
            cbgArr = new ArrayList<VizBeans>();
            mCurrentBeans.setViz_id(onlViz.getVizId());
            mCurrentBeans.setApp_version_name(onlViz.getApp_version_name());
            mCurrentBeans.setViz_file_main(onlViz.getVizFileMain());
            mCurrentBeans.setViz_file_size(onlViz.getVizFileSize());
            mCurrentBeans.setViz_idf(onlViz.getVizIdf());
            mCurrentBeans.setViz_thumb(onlViz.getVizThumb());
            mCurrentBeans.setCan_edit_color(onlViz.getCanEditColor());
            cbgArr.add(mCurrentBeans);
            fViz.saveMetaInfo(context, cbgArr, false);
        }
    }

    /**
     * Records an online simple sticker in StickerCache2's simple sticker json, keyed by numeric
     * sticker id. The entry holds no idf, matching toPreviewSetting, which sets no pfb name for
     * simple stickers.
     */
    public static void saveSimpleSticker(Context context, OnlSims onlSims) {

        boolean matchFound = false;
        ArrayList<SimpleStickerBeans> cbgArr;
        StickerCache2 fSims = new StickerCache2();
        File brandcacheFile = new File(evrivex.particle.videostatus.sticker.StickerCache2.getSimpleStickerJsonPath(context));
        String cacheData = fSims.readSimpleStickerJson(context, brandcacheFile);
        if (cacheData != null && !cacheData.equals("") && !cacheData.isEmpty()) {
            cbgArr = fSims.parseSimpleStickers(cacheData);
            int modelId = Integer.parseInt(onlSims.getSimsId());
            for (int i = 0; i < cbgArr.size(); i++) {
                int cItemId = Integer.parseInt(cbgArr.get(i).getSims_id());
                if (cItemId == modelId) {
                    matchFound = true;
                    break;
                } else {
                    continue;
                }
            }
            if (matchFound == false) {
                SimpleStickerBeans mCurrentBeans = new SimpleStickerBeans();
                mCurrentBeans.setSims_id(onlSims.getSimsId());
                mCurrentBeans.setApp_version_name(onlSims.getApp_version_name());
                mCurrentBeans.setSims_file_main(onlSims.getSimsFileMain());
                mCurrentBeans.setSims_file_size(onlSims.getSimsFileSize());
                mCurrentBeans.setSims_thumb(onlSims.getSimsThumb());
                if (cbgArr.size() > 0) {
                    cbgArr.add(0, mCurrentBeans);
                } else {
                    cbgArr.add(mCurrentBeans);
                }
                fSims.saveSimpleStickers(context, cbgArr, false);
            }
        } else {
            SimpleStickerBeans mCurrentBeans = new SimpleStickerBeans();
            cbgArr = new ArrayList<SimpleStickerBeans>();
            mCurrentBeans.setSims_id(onlSims.getSimsId());
            mCurrentBeans.setApp_version_name(onlSims.getApp_version_name());
            mCurrentBeans.setSims_file_main(onlSims.getSimsFileMain());
            mCurrentBeans.setSims_file_size(onlSims.getSimsFileSize());
            mCurrentBeans.setSims_thumb(onlSims.getSimsThumb());
            cbgArr.add(mCurrentBeans);
            fSims.saveSimpleStickers(context, cbgArr, false);
        }
    }

    /**
     * Records an online live sticker in StickerCache2's live sticker json, a separate file from
     * the simple stickers. It is keyed by numeric lives id, and the lives idf used as the sticker
     * pfb name is kept with it.
     */
    public static void saveLiveSticker(Context context, OnlLives onlLives) {

        boolean matchFound = false;
        ArrayList<LiveStickerBeans> cbgArr;
        StickerCache2 fLives = new StickerCache2();
        File brandcacheFile = new File(evrivex.particle.videostatus.sticker.StickerCache2.getLiveStickerJsonPath(context));
        String cacheData = fLives.readLiveStickerJson(context, brandcacheFile);
        if (cacheData != null && !cacheData.equals("") && !cacheData.isEmpty()) {
            cbgArr = fLives.parseLiveStickers(cacheData);
            int modelId = Integer.parseInt(onlLives.getLivesId());
            for (int i = 0; i < cbgArr.size(); i++) {
                int cItemId = Integer.parseInt(cbgArr.get(i).getLives_id());
                if (cItemId == modelId) {
                    matchFound = true;
                    break;
                } else {
                    continue;
                }
            }
            if (matchFound == false) {
                LiveStickerBeans mllBeans = new LiveStickerBeans();
                mllBeans.setLives_id(onlLives.getLivesId());
                mllBeans.setApp_version_name(onlLives.getApp_version_name());
                mllBeans.setLives_file_main(onlLives.getLivesFileMain());
                mllBeans.setLives_file_size(onlLives.getLivesFileSize());
                mllBeans.setLives_idf(onlLives.getLivesIdf());
                mllBeans.setLives_thumb(onlLives.getLivesThumb());
                if (cbgArr.size() > 0) {
                    cbgArr.add(0, mllBeans);
                } else {
                    cbgArr.add(mllBeans);
                }
                fLives.saveLiveStickers(context, cbgArr, false);
            }
        } else {
            LiveStickerBeans mllBeans = new LiveStickerBeans();
            cbgArr = new ArrayList<LiveStickerBeans>();
            mllBeans.setLives_id(onlLives.getLivesId());
            mllBeans.setApp_version_name(onlLives.getApp_version_name());
            mllBeans.setLives_file_main(onlLives.getLivesFileMain());
            mllBeans.setLives_file_size(onlLives.getLivesFileSize());
            mllBeans.setLives_idf(onlLives.getLivesIdf());
            mllBeans.setLives_thumb(onlLives.getLivesThumb());
            cbgArr.add(mllBeans);
            fLives.saveLiveStickers(context, cbgArr, false);
        }
    }

    /**
     * Records an online transition in TransactionCache's meta info file, keyed by numeric
     * transaction id. Only id, version name, main file, size and thumb are stored; the style and
     * pfb name that toPreviewSetting reads are not part of the cache entry.
     */
    public static void saveTransaction(Context context, OnlTransaction onlTransaction) {

        boolean matchFound = false;
        ArrayList<TransactionBeans> cbgArr;
        TransactionCache fTrans = new TransactionCache();
        File brandcacheFile = new File(evrivex.particle.videostatus.transaction.TransactionCache.getMetaInfoPath(context));
        String cacheData = fTrans.readMetaInfo(context, brandcacheFile);
        if (cacheData != null && !cacheData.equals("") && !cacheData.isEmpty()) {
            cbgArr = fTrans.parseTransactions(cacheData);
            int modelId = Integer.parseInt(onlTransaction.getTransactionId());
            for (int i = 0; i < cbgArr.size(); i++) {
                int cItemId = Integer.parseInt(cbgArr.get(i).getTransaction_id());
                if (cItemId == modelId) {
                    matchFound = true;
                    break;
                } else {
                    continue;
                }
            }
            if (matchFound == false) {
                TransactionBeans mCurBeans = new TransactionBeans();
                mCurBeans.setTransaction_id(onlTransaction.getTransactionId());
                mCurBeans.setApp_version_name(onlTransaction.getApp_version_name());
                mCurBeans.setTransaction_file_main(onlTransaction.getTransactionFileMain());
                mCurBeans.setTransaction_file_size(onlTransaction.getTransactionFileSize());
                mCurBeans.setTransaction_thumb(onlTransaction.getTransactionThumb());
                if (cbgArr.size() > 0) {
                    cbgArr.add(0, mCurBeans);
                } else {
                    cbgArr.add(mCurBeans);
                }
                fTrans.saveTransactions(context, cbgArr, false);
            }
        } else {
            TransactionBeans mCurBeans = new TransactionBeans();
            cbgArr = new ArrayList<TransactionBeans>();
            mCurBeans.setTransaction_id(onlTransaction.getTransactionId());
            mCurBeans.setApp_version_name(onlTransaction.getApp_version_name());
            mCurBeans.setTransaction_file_main(onlTransaction.getTransactionFileMain());
            mCurBeans.setTransaction_file_size(onlTransaction.getTransactionFileSize());
            mCurBeans.setTransaction_thumb(onlTransaction.getTransactionThumb());
            cbgArr.add(mCurBeans);
            fTrans.saveTransactions(context, cbgArr, false);
        }
    }

    /**
     * Adds the music category to the category json when its numeric id is not listed yet. The
     * cached model already holds ints, so only the theme's string id is parsed, once for the
     * lookup and again when the entry is built.
     */
    public static void saveMusicCategory(Context context, MusicCat oMusicCat) {

        boolean matchFound = false;
        ArrayList<CategoryDataModel> cbgArr;
        MusicCacheStore mCacheStore = new MusicCacheStore();

        String cacheData = mCacheStore.readCategoryJson(context);
        if (cacheData != null && !cacheData.equals("") && !cacheData.isEmpty()) {
            cbgArr = mCacheStore.parseCategoryList(cacheData);
            int modelId = Integer.parseInt(oMusicCat.getCategoryId());
            for (int i = 0; i < cbgArr.size(); i++) {
                int cItemId = cbgArr.get(i).getCategory_id();
                if (cItemId == modelId) {
                    matchFound = true;
                    break;
                } else {
                    continue;
                }
            }
            if (matchFound == false) {
                CategoryDataModel mmCDM = new CategoryDataModel();
                mmCDM.setCategory_id(Integer.parseInt(oMusicCat.getCategoryId()));
                mmCDM.setCategory_name(oMusicCat.getCategoryName());
                mmCDM.setDescription(oMusicCat.getDescription());
                mmCDM.setIsdelete(oMusicCat.getIsdelete());
                if (cbgArr.size() > 0) {
                    cbgArr.add(0, mmCDM);
                } else {
                    cbgArr.add(mmCDM);
                }
                mCacheStore.saveCategoryList(context, cbgArr, false);
            }
        } else {

            CategoryDataModel mmCDM = new CategoryDataModel();
            cbgArr = new ArrayList<CategoryDataModel>();
            mmCDM.setCategory_id(Integer.parseInt(oMusicCat.getCategoryId()));
            mmCDM.setCategory_name(oMusicCat.getCategoryName());
            mmCDM.setDescription(oMusicCat.getDescription());
            mmCDM.setIsdelete(oMusicCat.getIsdelete());
            cbgArr.add(mmCDM);
            mCacheStore.saveCategoryList(context, cbgArr, false);
        }
    }

    /**
     * Songs are cached per category name. When NetConstants.enabled is false, every song goes to
     * the default category file named by CategoryMusicFragment; otherwise it goes to the file for
     * the theme's category name. The duplicate check compares numeric audio file ids within that
     * one file only, so the same song saved under two category names is stored twice.
     */
    public static void saveMusic(Context context, OnlMusic mOnlMusic) {

        boolean matchFound = false;
        ArrayList<MusicDataModel> cbgArr;
        MusicCacheStore mCacheStore = new MusicCacheStore();
        String cateoryName;
        if(!NetConstants.enabled){
            cateoryName = CategoryMusicFragment.defaultCategoryName;
        }else{
            cateoryName = mOnlMusic.getMusicCat().getCategoryName();
        }

        String cacheData = mCacheStore.readMusicJson(context, cateoryName);
        if (cacheData != null && !cacheData.equals("") && !cacheData.isEmpty()) {
            cbgArr = mCacheStore.parseMusicList(cacheData);
            // The audio file id is parsed once and compared with each cached id, parsed per entry;
            // both must be numeric.
            int modelId = Integer.parseInt(mOnlMusic.getMusicItem().getAudFileId());
            for (int i = 0; i < cbgArr.size(); i++) {
                int cItemId = Integer.parseInt(cbgArr.get(i).getAud_file_id());
                if (cItemId == modelId) {
                    matchFound = true;
                    break;
                } else {
                    continue;
                }
            }
            if (matchFound == false) {
                MusicDataModel mmCDM = new MusicDataModel();
                MusicItem mmi = mOnlMusic.getMusicItem();
                mmCDM.setAud_file_id(mmi.getAudFileId());
                mmCDM.setAud_cat_id(mmi.getAudCatId());
                mmCDM.setMusic_file(mmi.getMusicFile());
                mmCDM.setMusic_size(mmi.getMusicSize());
                if (cbgArr.size() > 0) {
                    cbgArr.add(0, mmCDM);
                } else {
                    cbgArr.add(mmCDM);
                }
                // The list is written under the same category name it was read from, so reading
                // and writing always target one file.
                mCacheStore.saveMusicList(context, cateoryName, cbgArr, false);
            }
        } else {

            MusicDataModel mmCDM = new MusicDataModel();
            cbgArr = new ArrayList<MusicDataModel>();
            MusicItem mmi = mOnlMusic.getMusicItem();
            mmCDM.setAud_file_id(mmi.getAudFileId());
            mmCDM.setAud_cat_id(mmi.getAudCatId());
            mmCDM.setMusic_file(mmi.getMusicFile());
            mmCDM.setMusic_size(mmi.getMusicSize());
            cbgArr.add(mmCDM);
            mCacheStore.saveMusicList(context, cateoryName, cbgArr, false);
        }
    }


    /**
     * Adds the background category to the wall category json when its numeric id is missing. The
     * flow is the same as saveMusicCategory: a cached match means no write, and an empty cache
     * gets a one-item list.
     */
    public static void saveBgCategory(Context context, BgCat ngBgCat) {

        boolean matchFound = false;
        ArrayList<BgCategoryDataModel> cbgArr;
        WallCacheStore mCacheStore = new WallCacheStore();

        String cacheData = mCacheStore.readCatListJson(context);
        if (cacheData != null && !cacheData.equals("") && !cacheData.isEmpty()) {
            cbgArr = mCacheStore.parseBgCategoryJson(cacheData);
            int modelId = Integer.parseInt(ngBgCat.getCategoryId());
            for (int i = 0; i < cbgArr.size(); i++) {
                int cItemId = cbgArr.get(i).getCategory_id();
                if (cItemId == modelId) {
                    matchFound = true;
                    break;
                } else {
                    continue;
                }
            }
            if (matchFound == false) {
                BgCategoryDataModel mmCDM = new BgCategoryDataModel();
                mmCDM.setCategory_id(Integer.parseInt(ngBgCat.getCategoryId()));
                mmCDM.setCategory_name(ngBgCat.getCategoryName());
                mmCDM.setDescription(ngBgCat.getDescription());
                mmCDM.setIsdelete(ngBgCat.getIsdelete());
                if (cbgArr.size() > 0) {
                    cbgArr.add(0, mmCDM);
                } else {
                    cbgArr.add(mmCDM);
                }
                mCacheStore.saveCatList(context, cbgArr, false);
            }
        } else {

            BgCategoryDataModel mmCDM = new BgCategoryDataModel();
            cbgArr = new ArrayList<BgCategoryDataModel>();
            mmCDM.setCategory_id(Integer.parseInt(ngBgCat.getCategoryId()));
            mmCDM.setCategory_name(ngBgCat.getCategoryName());
            mmCDM.setDescription(ngBgCat.getDescription());
            mmCDM.setIsdelete(ngBgCat.getIsdelete());
            cbgArr.add(mmCDM);
            mCacheStore.saveCatList(context, cbgArr, false);
        }
    }

    /**
     * Merges the theme's whole background list into the wall cache file for one category name.
     * Unlike the single-asset methods, the cached branch always writes back, even when every item
     * was already present. matchFound is reset per item, and each missing item is prepended, so
     * new items land at the front in reverse order: cache [X] plus new items A and B becomes [B,
     * A, X].
     */
    public static void saveBgImages(Context context, BgImage ngBgImg) {

        boolean matchFound = false;
        ArrayList<BgDataModel> cbgArr;
        WallCacheStore mCacheStore = new WallCacheStore();
        String catName;
        // The file is chosen like the music list: the default cache name from BgImageGridFragment
        // when NetConstants.enabled is false, or else the theme's category name.
        if(!NetConstants.enabled){
            catName = BgImageGridFragment.defaultCacheName;
        }else{
           catName = ngBgImg.getBgCat().getCategoryName();
        }
        String cacheData = mCacheStore.readWallCatJson(context, catName);
        if (cacheData != null && !cacheData.equals("") && !cacheData.isEmpty()) {
            cbgArr = mCacheStore.parseBgDataList(cacheData);
            ArrayList<BgItem> bgItems = ngBgImg.getBgItemList();
            for (int j = 0; j < bgItems.size(); j++) {
                int modelId = Integer.parseInt(bgItems.get(j).getBgId());
                matchFound = false;
                // The scan also sees items added earlier in this loop, so an id repeated within
                // the theme's own list is stored only once.
                for (int i = 0; i < cbgArr.size(); i++) {
                    int cItemId = Integer.parseInt(cbgArr.get(i).getBg_id());
                    if (cItemId == modelId) {
                        matchFound = true;
                        break;
                    } else {
                        continue;
                    }
                }
                if (matchFound == false) {
                    BgDataModel mmCDM = new BgDataModel();
                    BgItem myBgItem = bgItems.get(j);
                    mmCDM.setBg_id(myBgItem.getBgId());
                    mmCDM.setCid(myBgItem.getCid());
                    mmCDM.setBg_file_main(myBgItem.getBgFileMain());
                    mmCDM.setBg_file_size(myBgItem.getBgFileSize());
                    mmCDM.setBg_thumb(myBgItem.getBgThumb());
                    if (cbgArr.size() > 0) {
                        cbgArr.add(0, mmCDM);
                    } else {
                        cbgArr.add(mmCDM);
                    }
                }
            }
            // Saved once after the loop, outside the per-item check.
            mCacheStore.saveWallList(context, catName, cbgArr, false);
        } else {
            // With no usable cache, every theme item is copied in its original order, without any
            // duplicate check.
            BgDataModel mmCDM;
            cbgArr = new ArrayList<BgDataModel>();
            ArrayList<BgItem> bgItems = ngBgImg.getBgItemList();
            for (int j = 0; j < bgItems.size(); j++) {
                mmCDM = new BgDataModel();
                BgItem myBgItem = bgItems.get(j);
                mmCDM.setBg_id(myBgItem.getBgId());
                mmCDM.setCid(myBgItem.getCid());
                mmCDM.setBg_file_main(myBgItem.getBgFileMain());
                mmCDM.setBg_file_size(myBgItem.getBgFileSize());
                mmCDM.setBg_thumb(myBgItem.getBgThumb());
                cbgArr.add(mmCDM);
            }
            mCacheStore.saveWallList(context, catName, cbgArr, false);
        }
    }

    /**
     * Adds the lyric entry to the cache file of its audio category. The category name comes from
     * the lyric category cache, looked up by numeric id. If that cache is empty or has no matching
     * id, the method ends without writing anything. Inside the category file, the check is by
     * numeric audio file id, with the usual prepend and write-back, or a fresh one-item list when
     * the file is empty.
     */
    public static void saveLyrics(Context context, OnlLyrics oLyrics) {

        boolean matchFound = false;
        ArrayList<LyricBeans> cbgArr;
        String catName =null;
        LyricCache fLyric = new LyricCache();
        int category_id= Integer.parseInt(oLyrics.getAud_cat_id());
        String cachecategory   =   fLyric.loadCatJson(context);
        ArrayList<LyricCategoryDataModel> lyricCategoryDataModels = new ArrayList<>();
        // Only null and the empty string count as missing here; the parsed categories are copied
        // into a local list.
        if (cachecategory != null && !cachecategory.equals("")) {
            lyricCategoryDataModels.addAll(fLyric.parseCategories(cachecategory));
        }
        // The lyric cache file is stored per category name, so the category must be known first
        if(lyricCategoryDataModels!=null && lyricCategoryDataModels.size()>0){
            for(int ii=0;ii<lyricCategoryDataModels.size();ii++){
                // The category id in the cache model is an int, compared with the lyric's
                // aud_cat_id parsed above. The first match supplies the name, and a duplicate id
                // later in the list is ignored.
                if(lyricCategoryDataModels.get(ii).getCategory_id()==category_id){
                    matchFound = true;
                    catName=lyricCategoryDataModels.get(ii).getCategory_name();
                    break;
                }
            }
        }
        // All three conditions must hold before the per-category file is touched, which also keeps
        // catName non-null for both writes below.
        if(matchFound==true && catName!=null && !catName.isEmpty()){
        File brandcacheFile = new File(LyricCache.getCacheThemeCatPath(context, catName));
        String cacheData = fLyric.readFile(context, brandcacheFile);
        if (cacheData != null && !cacheData.equals("") && !cacheData.isEmpty()) {
            // matchFound is reused. It is still true from the category lookup, and it must be
            // cleared before the item scan, or every lyric would be treated as already cached.
            matchFound = false;
            int modelId = Integer.parseInt(oLyrics.getAud_file_id());
            cbgArr = fLyric.parseLyricBeans(cacheData);
            for (int i = 0; i < cbgArr.size(); i++) {
                int cItemId = Integer.parseInt(cbgArr.get(i).getAud_file_id());
                if (cItemId == modelId) {
                    matchFound = true;
                    break;
                }
            }

            // A new lyric gets the full set of music and lyric fields and goes first in the list.
            // The whole list is then saved under the same category name.
            if (matchFound == false) {
                LyricBeans mllBeans = new LyricBeans();
                mllBeans.setAud_file_id(oLyrics.getAud_file_id());
                mllBeans.setAud_cat_id(oLyrics.getAud_cat_id());
                mllBeans.setApp_version_name(oLyrics.getApp_version_name());
                mllBeans.setMusic_file(oLyrics.getMusic_file());
                mllBeans.setMusic_size(oLyrics.getMusic_file_size());
                mllBeans.setLyricfile(oLyrics.getLyricfile());
                mllBeans.setLyric_file_size(oLyrics.getLyric_file_size());
                mllBeans.setLyric_idf(oLyrics.getLyric_idf());
                mllBeans.setLyricthumb(oLyrics.getLyricthumb());
                mllBeans.setLyric_thumb_size(oLyrics.getLyric_thumb_size());
                mllBeans.setDisplay_music_name(oLyrics.getDisplay_music_name());
                mllBeans.setIs_lyric(oLyrics.getIs_lyric());
                if (cbgArr.size() > 0) {
                    cbgArr.add(0, mllBeans);
                } else {
                    cbgArr.add(mllBeans);
                }
                fLyric.saveLyrics(context,catName, cbgArr, false);
            }
        } else {
            // The category file is empty or missing: a one-item list is written under the category
            // name found above.
            LyricBeans mllBeans = new LyricBeans();
            cbgArr = new ArrayList<LyricBeans>();
            mllBeans.setAud_file_id(oLyrics.getAud_file_id());
            mllBeans.setAud_cat_id(oLyrics.getAud_cat_id());
            mllBeans.setApp_version_name(oLyrics.getApp_version_name());
            mllBeans.setMusic_file(oLyrics.getMusic_file());
            mllBeans.setMusic_size(oLyrics.getMusic_file_size());
            mllBeans.setLyricfile(oLyrics.getLyricfile());
            mllBeans.setLyric_file_size(oLyrics.getLyric_file_size());
            mllBeans.setLyric_idf(oLyrics.getLyric_idf());
            mllBeans.setLyricthumb(oLyrics.getLyricthumb());
            mllBeans.setLyric_thumb_size(oLyrics.getLyric_thumb_size());
            mllBeans.setDisplay_music_name(oLyrics.getDisplay_music_name());
            mllBeans.setIs_lyric(oLyrics.getIs_lyric());
            cbgArr.add(mllBeans);
            fLyric.saveLyrics(context,catName, cbgArr, false);
        }
    }
    }

}
