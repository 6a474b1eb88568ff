package evrivex.particle.videostatus.visualizer;

/**
 * The visualizer JSON cache under the name the panel, its fragments and the theme converter use;
 * all members are those of {@link CacheUtils}.
 */
public class VizCacheFiles extends CacheUtils {
}
