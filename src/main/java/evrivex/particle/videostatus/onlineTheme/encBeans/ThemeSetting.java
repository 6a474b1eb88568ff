/*
 * Holds one theme's settings as a tree of nested objects that Gson fills from JSON, one field per
 * top-level key such as "particle", "music" or "overlay". The class keeps no rules of its own:
 * each getter or setter reads or replaces one field, and any key missing from the JSON leaves its
 * field null. When the Gson instance is set to skip fields without @Expose, every field here still
 * takes part, because each one carries the mark.
 */
package evrivex.particle.videostatus.onlineTheme.encBeans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThemeSetting {
    @SerializedName("particle")
    @Expose
    private Particle particle;

    @SerializedName("lyrics")
    @Expose
    private Lyrics mLyrics;

    @SerializedName("motion")
    @Expose
    private Motion mMotion;


    /**
     * Gson matches keys case-sensitively, so only a capitalised "Effects" key fills this field; a
     * lowercase "effects" leaves it null.
     */
    @SerializedName("Effects")
    @Expose
    private Effects mEffects;

    @SerializedName("bg_image")
    @Expose
    private BgImage bgImage;

    /**
     * The key "image_transition" maps to a field of type Transaction, so the key, field and type
     * names all differ; trace this data by its key.
     */
    @SerializedName("image_transition")
    @Expose
    private Transaction imageTransition;

    @SerializedName("particle_flow")
    @Expose
    private ParticleFlow particleFlow;

    /**
     * The key is spelled "visulizer" and must appear exactly so in the JSON; changing it here
     * would stop existing theme JSON from filling this field.
     */
    @SerializedName("visulizer")
    @Expose
    private Visulizer visulizer;

    @SerializedName("music")
    @Expose
    private Music music;

    @SerializedName("theme_text")
    @Expose
    private ThemeText themeText;

    @SerializedName("overlay")
    @Expose
    private Overlay overlay;

    @SerializedName("live_sticker")
    @Expose
    private LiveSticker liveSticker;

    @SerializedName("simple_sticker")
    @Expose
    private SimpleSticker simpleSticker;

    @SerializedName("image_effect")
    @Expose
    private ImageEffect imageEffect;

    /**
     * Unlike most keys here, "editorsetting" has no separator and must keep that spelling to match
     * stored settings.
     */
    @SerializedName("editorsetting")
    @Expose
    private EditorSetting mEditorSetting;

    /**
     * Accessors with an m prefix follow their field names. Gson reads and writes the fields
     * directly, so accessor names never affect the JSON.
     */
    public Effects getmEffects() {
        return mEffects;
    }

    public void setmEffects(Effects mEffects) {
        this.mEffects = mEffects;
    }

    public void setParticle(Particle particle) {
        this.particle = particle;
    }

    public Particle getParticle() {
        return particle;
    }

    public Lyrics getmLyrics() {
        return mLyrics;
    }

    public void setmLyrics(Lyrics mLyrics) {
        this.mLyrics = mLyrics;
    }

    public Motion getmMotion() {
        return mMotion;
    }

    public void setmMotion(Motion mMotion) {
        this.mMotion = mMotion;
    }



    public BgImage getBgImage() {
        return bgImage;
    }

    public void setBgImage(BgImage bgImage) {
        this.bgImage = bgImage;
    }

    public Transaction getImageTransition() {
        return imageTransition;
    }

    public void setImageTransition(Transaction imageTransition) {
        this.imageTransition = imageTransition;
    }

    public ParticleFlow getParticleFlow() {
        return particleFlow;
    }

    public void setParticleFlow(ParticleFlow particleFlow) {
        this.particleFlow = particleFlow;
    }

    public Visulizer getVisulizer() {
        return visulizer;
    }

    public void setVisulizer(Visulizer visulizer) {
        this.visulizer = visulizer;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public ThemeText getThemeText() {
        return themeText;
    }

    public void setThemeText(ThemeText themeText) {
        this.themeText = themeText;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public LiveSticker getLiveSticker() {
        return liveSticker;
    }

    public void setLiveSticker(LiveSticker liveSticker) {
        this.liveSticker = liveSticker;
    }

    public SimpleSticker getSimpleSticker() {
        return simpleSticker;
    }

    public void setSimpleSticker(SimpleSticker simpleSticker) {
        this.simpleSticker = simpleSticker;
    }

    public ImageEffect getImageEffect() {
        return imageEffect;
    }

    public void setImageEffect(ImageEffect imageEffect) {
        this.imageEffect = imageEffect;
    }

    public EditorSetting getmEditorSetting() {
        return mEditorSetting;
    }

    public void setmEditorSetting(EditorSetting mEditorSetting) {
        this.mEditorSetting = mEditorSetting;
    }
}
