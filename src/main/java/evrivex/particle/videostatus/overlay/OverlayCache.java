package evrivex.particle.videostatus.overlay;

/**
 * The overlay JSON cache under the name the panel, its fragments and the theme converter use; all
 * members are those of {@link CacheUtils}.
 */
public class OverlayCache extends CacheUtils {
}
