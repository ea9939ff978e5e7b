/*
 * Checks that Stopwatch sums only running time across stops and starts, and how it formats a level
 * time.
 */
package com.raldania.circulate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StopwatchTest {

    @Test
    public void pausedTimeIsKeptAndNotCountedWhileStopped() throws Exception {
        Stopwatch watch = new Stopwatch();
        watch.start();
        Thread.sleep(40);
        long first = watch.stop();
        assertTrue(first >= 40);
        Thread.sleep(40);
        // A second stop while stopped returns the same total, since stopped time is not counted.
        assertEquals(first, watch.stop());
        assertEquals(first, watch.getElapsed());
        watch.start();
        Thread.sleep(20);
        assertTrue(watch.stop() >= first + 20);
    }

    @Test
    public void levelTimeIsShownAsMinutesAndPaddedSeconds() {
        Stopwatch watch = new Stopwatch();
        // 125000 ms is 2 minutes and 5 seconds, "2:05"; 3725000 ms gives "62:05", as minutes are
        // not folded into hours.
        assertEquals("2:05", watch.formatMillis(4, 125000));
        assertEquals("62:05", watch.formatMillis(4, 3725000));
        assertEquals("0:00", watch.format(4));
    }
}
