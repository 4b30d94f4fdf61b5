/*
 * Single-method listener, run when the engine becomes ready.
 */
package com.lorsatia.tbird.sdk.callback;

/** Told once the engine is ready. */
public interface ITweetyBirdCallback {
    void onReady();
}
