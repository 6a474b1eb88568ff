/*
 * Static relay that turns panel requests into calls on one registered PanelCallback: each Open
 * method maps to a fixed Panel_Task and passes it to openPanel, and closePersonalPanel passes a
 * panel name string to closePanel. The listener must be registered with setListener first; until
 * then, or after it is set to null, every request is dropped without error. The listener is a
 * single static slot, so registering a new one replaces the previous one.
 */
package evrivex.particle.videostatus;

public class AccessoriMessage {


    public interface PanelCallback{
        void openPanel(Panel_Task mTask);
        void closePanel(String Panel);
    }
    /**
     * Panel names; closePanel itself receives a plain String, not this type.
     */
    public enum ClosingPanel{
        ParticlePanel,
        OverlayPanel,
        ParticleFlowPanel,
        VisulizerPanel,
        TextStylePanel,
        StickerPanel,
        TransactionPanel,
        LyricPanel,
    }

    public enum Panel_Task {
        OPEN_PARTICLE_FLOW_PANEL,
        OPEN_PARTICLE_PANEL,
        OPEN_OVERLAY_PANEL,
        OPEN_VISULIZER_PANEL,
        OPEN_FONT_PANEL,
        OPEN_STICKER_PANEL_STATIC,
        OPEN_STICKER_PANEL_LIVE,
        OPEN_TRANSACTION_PANEL,
        OPEN_LYRIC_PANEL
    }

    public static PanelCallback listener;


    /**
     * Maps to the overlay panel task, not to a separate glow task.
     */
    public static void OpenMoreGlowPanel(){
        if(listener!=null){
            listener.openPanel(Panel_Task.OPEN_OVERLAY_PANEL);
        }

    }
    public static void OpenMoreTextStyle(){
        if(listener!=null){
            listener.openPanel(Panel_Task.OPEN_FONT_PANEL);
        }

    }
    public static void OpenMoreLyric(){
        if(listener!=null){
            listener.openPanel(Panel_Task.OPEN_LYRIC_PANEL);
        }

    }
    public static void OpenMoreTransaction(){
        if(listener!=null){
            listener.openPanel(Panel_Task.OPEN_TRANSACTION_PANEL);
        }

    }
    /**
     * Type 0 opens the static sticker panel; any other value, such as 1 or -1, opens the live one.
     */
    public static void OpenMoreSticker(int Type){
        if(listener!=null){
            if(Type==0){
                listener.openPanel(Panel_Task.OPEN_STICKER_PANEL_STATIC);
            }else {
                listener.openPanel(Panel_Task.OPEN_STICKER_PANEL_LIVE);
            }
        }

    }
    public static void OpenMoreVisulizer(){
        if(listener!=null){
            listener.openPanel(Panel_Task.OPEN_VISULIZER_PANEL);
        }

    }

    public static void OpenMoreParticleFlow(){
        if(listener!=null){
            listener.openPanel(Panel_Task.OPEN_PARTICLE_FLOW_PANEL);
        }

    }
    public static void setListener(PanelCallback mListner) {
        listener = mListner;
    }

    /**
     * Logs the request as coming from Unity before passing the name on unchanged.
     */
    public static void closePersonalPanel(String mPanel) {
        LogUtil.logDebug("UCUC","From Unity closePersonalPanel("+mPanel+")");
        if (listener != null) {
            listener.closePanel(mPanel);
        }

    }

    public static void openParticlePanel() {
        if (listener != null) {
            listener.openPanel(Panel_Task.OPEN_PARTICLE_PANEL);
        }
    }
}
