/*
 * Callback that receives a single integer result code.
 */
package com.zendezo.slideit.access;

public interface ResultCallback {
    void onResult(int code);
}
