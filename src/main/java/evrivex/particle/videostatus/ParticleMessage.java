/*
 * Static entry points that each forward to a static method of AccessoriMessage, mostly one of the
 * same name; OpenMoreParticle calls openParticlePanel instead.
 */
package evrivex.particle.videostatus;

public class ParticleMessage {

    public static void OpenMoreGlowPanel()
    {
        AccessoriMessage.OpenMoreGlowPanel();
    }
    public static void OpenMoreParticle()
    {
        AccessoriMessage.openParticlePanel();
    }
    public static void OpenMoreParticleFlow()
    {
        AccessoriMessage.OpenMoreParticleFlow();
    }
    public static void OpenMoreTextStyle()
    {
        AccessoriMessage.OpenMoreTextStyle();
    }
    public static void OpenMoreVisulizer()
    {
        AccessoriMessage.OpenMoreVisulizer();
    }
}
