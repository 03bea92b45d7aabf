/*
 * Receives status, cid, message, channel and name strings, then a completion call.
 */
package app.callbacks;

public interface StringsCallback {
    void onResult(String status, String cid, String message, String channel, String name);

    void onFinish();
}
