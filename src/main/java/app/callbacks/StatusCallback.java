/*
 * Receives a status and two message strings, then a separate completion call.
 */
package app.callbacks;

public interface StatusCallback {
    void onResult(String status, String error_message, String message);

    void onFinish();
}
