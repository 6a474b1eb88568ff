package broadcast;

/**
 * Download broadcast actions, extra keys and ads switches used in this package. One value per role
 * is shared by every BroadcastActions class, so senders and receivers in other packages agree.
 */
public class BroadcastActions {
    public static boolean adsEnabled = true;
}
