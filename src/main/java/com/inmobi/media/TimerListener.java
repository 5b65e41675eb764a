/*
 * Receives a byte timer id when that timer fires or fails.
 */
package com.inmobi.media;

public interface TimerListener {
    void onTimerFired(byte id);

    void onTimerError(byte id);
}
