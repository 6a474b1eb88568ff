/*
 * Root object of a theme preview's settings. Gson fills each field from the JSON object under its
 * annotated key and builds the nested type declared for that section; the rest of the program
 * reaches each section through a plain getter. A section whose key is missing stays null, so check
 * a getter's result before using it. Setters only replace the reference and do no copying or
 * validation, so a section object stays shared with whoever passed it in.
 */
package evrivex.particle.videostatus.onlineTheme.previewBeans;

import com.google.gson.annotations.SerializedName;

public class PreviewSetting {

    /**
     * Some fields carry an m prefix that the accessors keep, as in getmMotion and setmMotion, so
     * the accessor names differ from the JSON keys motion, lyrics, editorsetting and effects.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("motion")
    private Motion mMotion;
    @com.google.gson.annotations.Expose
    @SerializedName("lyrics")
    private Lyrics mLyrics;
    @com.google.gson.annotations.Expose
    @SerializedName("editorsetting")
    private EditorSetting mEditorSetting;
    @com.google.gson.annotations.Expose
    @SerializedName("effects")
    private Effects mEffect;

    @com.google.gson.annotations.Expose
    @SerializedName("visulizer")
    private Visulizer visulizer;

    @com.google.gson.annotations.Expose
    @SerializedName("particle_flow")
    private ParticleFlow particleFlow;



    @com.google.gson.annotations.Expose
    @SerializedName("overlay")
    private Overlay overlay;

    /**
     * The JSON key transaction fills a field named imageTransition of type Transaction, so
     * searching for the key will not find the accessors getImageTransition and setImageTransition.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("transaction")
    private Transaction imageTransition;

    /**
     * The _bgimg key has a leading underscore, as does _music below, and both must match the JSON
     * exactly; this field also shares its name with its type BgImageList.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("_bgimg")
    private BgImageList BgImageList;

    @com.google.gson.annotations.Expose
    @SerializedName("image_effect")
    private ImageEffect imageEffect;

    @com.google.gson.annotations.Expose
    @SerializedName("theme_text")
    private ThemeText themeText;

    @com.google.gson.annotations.Expose
    @SerializedName("static_sticker")
    private StaticSticker staticSticker;

    @com.google.gson.annotations.Expose
    @SerializedName("particle")
    private Particle particle;



    @com.google.gson.annotations.Expose
    @SerializedName("live_sticker")
    private LiveSticker liveSticker;


    @com.google.gson.annotations.Expose
    @SerializedName("_music")
    private Music music;

    public BgImageList getBgImageList() {
        return BgImageList;
    }

    public ImageEffect getImageEffect() {
        return imageEffect;
    }


    public Lyrics getmLyrics() {
        return mLyrics;
    }

    public Motion getmMotion() {
        return mMotion;
    }

    public Transaction getImageTransition() {
        return imageTransition;
    }

    public Music getMusic() {
        return music;
    }

    public Particle getParticle() {
        return particle;
    }

    public LiveSticker getLiveSticker() {
        return liveSticker;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public ParticleFlow getParticleFlow() {
        return particleFlow;
    }

    public StaticSticker getStaticSticker() {
        return staticSticker;
    }

    public ThemeText getThemeText() {
        return themeText;
    }

    public Visulizer getVisulizer() {
        return visulizer;
    }

    public EditorSetting getmEditorSetting() {
        return mEditorSetting;
    }

    public Effects getmEffect() {
        return mEffect;
    }

    /**
     * The unqualified BgImageList on the left is the field, because the parameter is spelled
     * bgImageList; the two names differ only in the case of the first letter.
     */
    public void setBgImageList(BgImageList bgImageList) {
        BgImageList = bgImageList;
    }

    public void setImageEffect(ImageEffect imageEffect) {
        this.imageEffect = imageEffect;
    }

    public void setLiveSticker(LiveSticker liveSticker) {
        this.liveSticker = liveSticker;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public void setParticle(Particle particle) {
        this.particle = particle;
    }

    public void setParticleFlow(ParticleFlow particleFlow) {
        this.particleFlow = particleFlow;
    }


    public void setImageTransition(Transaction imageTransition) {
        this.imageTransition = imageTransition;
    }

    public void setStaticSticker(StaticSticker staticSticker) {
        this.staticSticker = staticSticker;
    }

    public void setThemeText(ThemeText themeText) {
        this.themeText = themeText;
    }

    public void setVisulizer(Visulizer visulizer) {
        this.visulizer = visulizer;
    }

    public void setmEditorSetting(EditorSetting mEditorSetting) {
        this.mEditorSetting = mEditorSetting;
    }

    public void setmEffect(Effects mEffect) {
        this.mEffect = mEffect;
    }

    public void setmLyrics(Lyrics mLyrics) {
        this.mLyrics = mLyrics;
    }

    public void setmMotion(Motion mMotion) {
        this.mMotion = mMotion;
    }

}
