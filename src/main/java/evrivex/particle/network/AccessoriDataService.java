/*
 * Declares the Retrofit endpoints that fetch catalogue data for music, backgrounds, particle
 * packages and single particles, video themes, visualizers, overlays, fonts, stickers, particle
 * flows, lyrics and transitions. Most kinds come in pairs: a no-argument @GET that reads a fixed
 * JSON file and a @POST overload that sends a request object as the JSON body to an API endpoint,
 * both returning the same response type. Retrofit builds the implementation from a Retrofit
 * instance such as the one RetrofitClient returns, whose Gson converter writes the bodies and
 * parses the responses. Each method only creates a Call, and nothing is sent until the caller runs
 * execute() or enqueue().
 */
package evrivex.particle.network;

import evrivex.particle.network.bgWall.BgCateDataWithStatus;
import evrivex.particle.network.bgWall.BgDataWithStatus;
import evrivex.particle.network.networkFont.FontWithStatus;
import evrivex.particle.network.networkLyric.LyricCateDataWithStatus;
import evrivex.particle.network.networkLyric.LyricWithStatus;
import evrivex.particle.network.networkSticker.live.LiveStickerCateDataWithStatus;
import evrivex.particle.network.networkSticker.live.LiveStickerWithStatus;
import evrivex.particle.network.networkSticker.simple.SimpleStickerCateDataWithStatus;
import evrivex.particle.network.networkSticker.simple.SimpleStickerWithStatus;
import evrivex.particle.network.networkVisulizer.VizCateDataWithStatus;
import evrivex.particle.network.networkVisulizer.VizWithStatus;
import evrivex.particle.network.onlineAudio.CateDataWithStatus;
import evrivex.particle.network.onlineAudio.MusicDataWithStatus;
import evrivex.particle.network.partFlow.FlowWithStatus;
import evrivex.particle.network.partimage.ParticlePkgCateDataWithStatus;
import evrivex.particle.network.partimage.ParticlePkgWithStatus;
import evrivex.particle.network.partimage.SingleParticleWithStatus;
import evrivex.particle.network.partoverlay.OverlayCateDataWithStatus;
import evrivex.particle.network.partoverlay.OverlayWithStatus;
import evrivex.particle.network.requestRoot.BaseRequestPera;
import evrivex.particle.network.requestRoot.RequestPeraWithCat;
import evrivex.particle.network.requestRoot.RequestPeraWithCatStartEndIdx;
import evrivex.particle.network.requestRoot.RequestPeraWithCatStartIdx;
import evrivex.particle.network.requestRoot.RequestPeraWithNew;
import evrivex.particle.network.requestRoot.RequestPeraWithNewStartEndIdx;
import evrivex.particle.network.transaction.TransactionWithStatus;
import evrivex.particle.network.videoTheme.ThemeDataWithStatus;
import evrivex.particle.network.videoTheme.VideoCateDataWithStatus;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Every path has no leading slash, so Retrofit resolves it against the base URL's path, which
 * Retrofit requires to end in '/'; a base ending in /v1/ plus RestApi/getMusicCategory/ gives
 * /v1/RestApi/getMusicCategory/.
 */
public interface  AccessoriDataService {
    /**
     * Java overloading picks the source: the no-argument form GETs a static file and the form with
     * a body POSTs to the API, and both parse into CateDataWithStatus, so callers read either
     * result the same way.
     */
    @GET("DemoPublisher/ronly/master/music/MusicCategotyList.json")
    Call<CateDataWithStatus>getCatData();

    @POST("RestApi/getMusicCategory/")
    Call<CateDataWithStatus>getCatData(@Body BaseRequestPera requestPera);


    @GET("DemoPublisher/ronly/master/music/MusicItemList.json")
    Call<MusicDataWithStatus>getCatMusicData();

    @POST("RestApi/getMusicItem/")
    Call<MusicDataWithStatus> getCatMusicData(@Body RequestPeraWithCat requestPera);

    /**
     * Posts to the same URL as getCatMusicData but with a plain BaseRequestPera body; on the
     * client side the only difference is the body type, and the response type is identical.
     */
    @POST("RestApi/getMusicItem/")
    Call<MusicDataWithStatus>getSearchMusicData(@Body BaseRequestPera requestPera);

    @GET("DemoPublisher/ronly/master/wall_main/BgImageCatList.json")
    Call<BgCateDataWithStatus> getBgWallCatData();

    @POST("RestApi/getBackgroundCategory/")
    Call<BgCateDataWithStatus> getBgWallCatData(@Body BaseRequestPera requestPera);


    @GET("DemoPublisher/ronly/master/wall_main/BgImageList.json")
    Call<BgDataWithStatus> getBgWallItemData();

    /**
     * Despite the parameter name catID, the body is the whole RequestPeraWithCat object serialized
     * to JSON, not a bare ID.
     */
    @POST("RestApi/getThemeBackground/")
    Call<BgDataWithStatus> getBgWallItemData(@Body RequestPeraWithCat catID);


    //getting Particle Package metainfo
    @POST("RestApi/getParticleCategory/")
    Call<ParticlePkgCateDataWithStatus> getParticlePkgCatData(@Body BaseRequestPera requestPera);

    @GET("DemoPublisher/ronly/master/upload/ParticlePackageList.json")
    Call<ParticlePkgWithStatus> getParticlePackageData();

    @POST("RestApi/getParticlePackage/")
    Call<ParticlePkgWithStatus> getParticlePackageData(@Body BaseRequestPera requestPera);

    /**
     * Shares RestApi/getParticlePackage/ with getParticlePackageData(BaseRequestPera), so which
     * items come back depends only on the body sent.
     */
    @POST("RestApi/getParticlePackage/")
    Call<ParticlePkgWithStatus> getParticlePkgItemData(@Body RequestPeraWithCat catID);




    //getting singleParticle metainfo
    @GET("DemoPublisher/ronly/master/upload/item_info.json")
    Call<SingleParticleWithStatus> getAllParticleMetaInfo();

    @POST("RestApi/getAllParticleItem/")
    Call<SingleParticleWithStatus> getAllParticleMetaInfo(@Body BaseRequestPera requestPera);


    //getting video theme metainfo
    @GET("DemoPublisher/ronly/master/VidTheme/vid_thm_cat_list.json")
    Call<VideoCateDataWithStatus>getVidThemeCatData();

    @POST("RestApi/getThemeCategory/")
    Call<VideoCateDataWithStatus>getVidThemeCatData(@Body BaseRequestPera requestPera);


    @GET("DemoPublisher/ronly/master/VidTheme/vid_thm_itm_list.json")
    Call<ThemeDataWithStatus>getVidThemeItemData();

    /**
     * The next six methods all post to RestApi/getThemeItem/; the compiler picks an overload from
     * the argument's static type, and Retrofit sends whatever fields that object serializes to, so
     * the server receives each of these body shapes at one URL.
     */
    @POST("RestApi/getThemeItem/")
    Call<ThemeDataWithStatus>getVidThemeItemData(@Body RequestPeraWithCat requestPera);

    @POST("RestApi/getThemeItem/")
    Call<ThemeDataWithStatus>getVidThemeItemData(@Body RequestPeraWithCatStartEndIdx requestPera);

    @POST("RestApi/getThemeItem/")
    Call<ThemeDataWithStatus>getVidThemeItemData(@Body RequestPeraWithCatStartIdx requestPera);

    /**
     * Uses a separate method name even though the URL matches the methods above; only the body
     * type differs.
     */
    @POST("RestApi/getThemeItem/")
    Call<ThemeDataWithStatus>getVidThemeNewItemData(@Body RequestPeraWithNew requestPera);

    @POST("RestApi/getThemeItem/")
    Call<ThemeDataWithStatus>getVidThemeNewItemData(@Body RequestPeraWithNewStartEndIdx requestPera);

    @POST("RestApi/getThemeItem/")
    Call<ThemeDataWithStatus>getSearchVidThemeItemData(@Body BaseRequestPera requestPera);




    //getting visualizer metainfo
    @GET("DemoPublisher/ronly/master/visulizer/VisulizerMetaInfo.json")
    Call<VizWithStatus>getVisulizerData();

    @POST("RestApi/getVisulizer/")
    Call<VizWithStatus>getVisulizerData(@Body BaseRequestPera requestPera);

    @POST("RestApi/getVisulizer/")
    Call<VizWithStatus>getVisualizerItemData(@Body RequestPeraWithCat catID);

    /**
     * Like the particle package categories, the category lists for visualizers, overlays, simple
     * stickers and live stickers come only from POST endpoints, with no static-file form.
     */
    @POST("RestApi/getVisulizerCategory/")
    Call<VizCateDataWithStatus> getVisualizerCatData(@Body BaseRequestPera requestPera);



    //getting overlay metainfo
    @GET("DemoPublisher/ronly/master/overpanel/OverlayMetaInfo.json")
    Call<OverlayWithStatus>getOverlayData();

    @POST("RestApi/getOverlayPanel/")
    Call<OverlayWithStatus>getOverlayData(@Body BaseRequestPera requestPera);

    @POST("RestApi/getOverlayPanel/")
    Call<OverlayWithStatus>getOverlayItemData(@Body RequestPeraWithCat catID);

    @POST("RestApi/getOverlayPanelCategory/")
    Call<OverlayCateDataWithStatus>getOverlayCatData(@Body BaseRequestPera requestPera);



    //getting font metainfo
    @GET("DemoPublisher/ronly/master/fonts/FontDataInfo.json")
    Call<FontWithStatus>getFontsData();

    @POST("RestApi/getFontFace/")
    Call<FontWithStatus>getFontsData(@Body BaseRequestPera requestPera);



    //getting simple stickers metainfo
    @GET("DemoPublisher/ronly/master/sticker/simple/SimpleStickerDataInfo.json")
    Call<SimpleStickerWithStatus>getSimpleStickerData();

    @POST("RestApi/getStaticSticker/")
    Call<SimpleStickerWithStatus>getSimpleStickerData(@Body BaseRequestPera requestPera);

    @POST("RestApi/getStaticSticker/")
    Call<SimpleStickerWithStatus>getSimpleStickerItemData(@Body RequestPeraWithCat catID);

    @POST("RestApi/getStaticStickerCategory/")
    Call<SimpleStickerCateDataWithStatus>getSimpleStickerCatData(@Body BaseRequestPera requestPera);


    //getting live stickers metainfo
    @GET("DemoPublisher/ronly/master/sticker/live/LiveStickerDataInfo.json")
    Call<LiveStickerWithStatus>getLiveStickerData();

    @POST("RestApi/getLiveSticker/")
    Call<LiveStickerWithStatus>getLiveStickerData(@Body BaseRequestPera requestPera);

    @POST("RestApi/getLiveSticker/")
    Call<LiveStickerWithStatus>getLiveStickerItemData(@Body RequestPeraWithCat catID);

    @POST("RestApi/getLiveStickerCategory/")
    Call<LiveStickerCateDataWithStatus>getLiveStickerCatData(@Body BaseRequestPera requestPera);


    //getting partflow singleParticle metainfo
    @GET("DemoPublisher/ronly/master/particleflow/PartFlowMetaInfo.json")
    Call<FlowWithStatus>getFlowData();

    /**
     * A returned Call can run only once; to repeat a request, call clone() on it or call this
     * method again.
     */
    @POST("RestApi/getParticleFlow/")
    Call<FlowWithStatus>getFlowData(@Body BaseRequestPera requestPera);



    //getting lyric metainfo
    @POST("RestApi1/getLyricItem/")
    Call<LyricWithStatus>getLyricItemData(@Body RequestPeraWithCat cateID);

    /**
     * Both lyric endpoints use the RestApi1/ prefix instead of RestApi/, still resolved against
     * the same base URL, and neither has a static GET form.
     */
    @POST("RestApi1/getLyricCategory/")
    Call<LyricCateDataWithStatus>getLyricCatData(@Body BaseRequestPera requestPera);


    //getting transition metainfo
    @GET("DemoPublisher/ronly/master/transition/TransactionMetaInfo.json")
    Call<TransactionWithStatus>getTransitionData();

    @POST("RestApi/getTransition/")
    Call<TransactionWithStatus>getTransitionData(@Body BaseRequestPera requestPera);



}
