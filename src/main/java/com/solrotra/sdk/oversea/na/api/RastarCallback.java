/*
 * Receives one RastarResult when an SDK call finishes.
 */
package com.solrotra.sdk.oversea.na.api;

public interface RastarCallback {

    void onResult(RastarResult result);
}
