/*
 * Subclasses the AndroidX FileProvider unchanged, giving the app its own provider class.
 */
package evrivex.particle.videostatus;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider {
}
