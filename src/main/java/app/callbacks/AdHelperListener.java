package app.callbacks;

/**
 * Told by AdHelper when the ads set-up has finished.
 */
public interface AdHelperListener {
    void onComplete();
}
