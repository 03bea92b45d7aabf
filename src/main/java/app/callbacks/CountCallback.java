/*
 * Receives a single integer count with status, cid and message, then a completion call.
 */
package app.callbacks;

public interface CountCallback {
    void onResult(String status, String cid, String message, int count);

    void onFinish();
}
