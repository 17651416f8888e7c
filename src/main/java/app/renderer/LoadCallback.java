/*
 * Callback pair; implementers receive either a success result or a failure value.
 */
package app.renderer;

public interface LoadCallback {
    void onSuccess(com.pubmatic.sdk.common.g.c_2 renderer);

    void onFailure(com.pubmatic.sdk.common.g.d_2 error);
}
