/*
 * Runs a TimerScheduler under Robolectric with a listener that records each fired id and fails if
 * the callback runs off the main looper. Each test schedules ids with millisecond delays, then
 * waits by sleeping and draining the main looper until enough ids have arrived. The assertions
 * then check firing order, replacement of a rescheduled id and cancellation. One test reads the
 * scheduler's private timers map by reflection to see which ids keep an entry.
 */
package com.inmobi.media;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimerSchedulerTest {
    private final List<Byte> fired = new ArrayList<>();
    private final TimerScheduler scheduler = new TimerScheduler(new TimerListener() {
        public void onTimerFired(byte id) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            fired.add(id);
        }

        public void onTimerError(byte id) {
        }
    });

    /**
     * Polls in 5 ms steps and idles the main looper each time. The counter only drops once count
     * ids have fired, so 20 more passes follow to expose any late or repeated firing. A 10 second
     * cap ends the loop if count is never reached.
     */
    private void waitFor(int count) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        for (int after = 20; after > 0 && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            after -= fired.size() < count ? 0 : 1;
        }
    }

    @Test
    public void firesEachIdOnceOnTheMainThread() throws Exception {
        assertTrue(scheduler.schedule((byte) 1, 20));
        assertTrue(scheduler.schedule((byte) 2, 200));
        waitFor(2);
        assertEquals(asList((byte) 1, (byte) 2), fired);
        // The map's toString prints stack arrays by identity, so only thread descriptions are
        // matched: no live thread may have a name containing TimerScheduler.
        assertFalse(Thread.getAllStackTraces().toString().contains("TimerScheduler"));
    }

    @Test
    public void reschedulingCancelsTheEarlierTimer() throws Exception {
        long start = System.currentTimeMillis();
        scheduler.schedule((byte) 3, 20);
        scheduler.schedule((byte) 3, 300);
        waitFor(1);
        // Firing no earlier than 300 ms shows the second call replaced the 20 ms timer.
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertEquals(asList((byte) 3), fired);
    }

    @Test
    public void cancelledIdNeverFires() throws Exception {
        scheduler.schedule((byte) 4, 20);
        scheduler.schedule((byte) 5, 200);
        scheduler.cancel((byte) 4);
        // Cancelling an id that was never scheduled must not throw.
        scheduler.cancel((byte) 6);
        waitFor(1);
        assertEquals(asList((byte) 5), fired);
    }

    @Test
    public void firedDefaultIdIsDroppedAndMovesLower() throws Exception {
        java.lang.reflect.Field field = TimerScheduler.class.getDeclaredField("timers");
        field.setAccessible(true);
        Map<?, ?> timers = (Map<?, ?>) field.get(scheduler);
        scheduler.schedule((byte) -1, 20);
        scheduler.schedule((byte) 7, 20);
        waitFor(2);
        // After ids -1 and 7 fire, only 7 keeps its map entry.
        assertEquals(Collections.singleton((byte) 7), timers.keySet());
        scheduler.schedule((byte) -1, 20);
        scheduler.schedule((byte) -2, 20);
        waitFor(4);
        // Four firings in total: this time -1 keeps an entry while -2 leaves none.
        assertEquals(new HashSet<>(asList((byte) -1, (byte) 7)), timers.keySet());
    }
}
