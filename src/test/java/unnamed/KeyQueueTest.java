/*
 * Checks how KeyQueue turns device key codes into game keys and that queued presses and releases
 * come out in order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyQueueTest {

    @Test
    public void deviceKeysBecomeGameKeys() {
        assertEquals('\0', KeyQueue.toGameKey(-6));
        assertEquals('\1', KeyQueue.toGameKey(-7));
        assertEquals('\2', KeyQueue.toGameKey(-5));
        assertEquals('\3', KeyQueue.toGameKey(-3));
        assertEquals('\4', KeyQueue.toGameKey(-4));
        assertEquals('\5', KeyQueue.toGameKey(-1));
        assertEquals('\6', KeyQueue.toGameKey(-2));
        assertEquals('7', KeyQueue.toGameKey('7'));
        assertEquals('#', KeyQueue.toGameKey('#'));
        assertEquals('\uffff', KeyQueue.toGameKey(-8));
    }

    @Test
    public void pressesAndReleasesComeOutInOrderUntilCleared() {
        // Three events are queued; each nextKey is followed by eventType, 0 for a press and 1 for
        // a release.
        KeyQueue queue = new KeyQueue();
        queue.press('5');
        queue.release('5');
        queue.press(-6);
        assertEquals('5', queue.nextKey());
        assertEquals(0, queue.eventType());
        assertEquals('5', queue.nextKey());
        assertEquals(1, queue.eventType());
        // The third event is still waiting until clear empties the queue.
        assertTrue(queue.hasEvents());
        queue.clear();
        assertFalse(queue.hasEvents());
    }
}
