package evrivex.particle.videostatus.service;

/**
 * This class is a generic exception.
 */
public class EditorUiException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it. It carries no message or cause.
     */
    public EditorUiException() {
        super();
    }
}
