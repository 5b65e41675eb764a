/*
 * Runs one-shot delays keyed by a byte id, each on its own Timer, and reports expiry to the
 * listener on the Android main thread. The map holds the live Timer per id, schedule replaces any
 * earlier one, and cancel stops and drops it.
 */
package com.inmobi.media;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TimerScheduler {
    private static final String logTag = TimerScheduler.class.getSimpleName();
    /**
     * Shared by all instances; when the timer whose id equals this value fires, its entry is
     * removed and the value drops, e.g. -1 becomes -2.
     */
    private static byte defaultId = -1;
    private HashMap<Byte, Timer> timers = new HashMap<Byte, Timer>();
    TimerListener listener;

    public TimerScheduler(TimerListener timerListener) {
        listener = timerListener;
    }

    public final boolean schedule(final byte id, long delay) {
        // Rescheduling an id stops the pending timer, so only the newest delay fires.
        if (timers.containsKey(id)) {
            cancel(id);
        }
        try {
            Timer timer = new Timer(logTag);
            timers.put(id, timer);
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    // The task runs once, so cancelling ends this Timer's thread.
                    timer.cancel();
                    // Deliver the callback on the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public final void run() {
                            boolean isDefault = true;
                            if (id != TimerScheduler.defaultId) {
                                isDefault = false;
                            }
                            if (isDefault) {
                                Timer timer = TimerScheduler.this.timers.remove(Byte.valueOf(TimerScheduler.defaultId));
                                if (timer != null) {
                                    timer.cancel();
                                }
                                TimerScheduler.defaultId = (byte) (TimerScheduler.defaultId - 1);
                            }
                            TimerScheduler.this.listener.onTimerFired(id);
                        }
                    });
                }
            }, delay);
            return true;
        } catch (OutOfMemoryError e) {
            DebugLog.log((byte) 1, logTag, "Could not execute timer due to OutOfMemory.");
            this.listener.onTimerError(id);
            return false;
        }
    }

    public final void cancel(byte id) {
        Timer timer = this.timers.get(Byte.valueOf(id));
        if (timer != null) {
            timer.cancel();
            this.timers.remove(Byte.valueOf(id));
        }
    }
}
