package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key events from the canvas, queued for the game thread. Device key codes become the game's
 * key chars: '\0' left soft, '\1' right soft, '\2' fire, '\3' left, '\4' right, '\5' up,
 * '\6' down; digits, '*' and '#' stay as they are.
 */
public final class KeyQueue {
    private final char[] keys = new char[32];
    private final int[] types = new int[32];
    private int head = 0;
    private int tail = 0;
    private int lastType = 0;

    public static char toGameKey(int keyCode) {
        switch (keyCode) {
            case -6:
                return '\0';
            case -7:
                return '\1';
            case -5:
                return '\2';
            case -3:
                return '\3';
            case -4:
                return '\4';
            case -1:
                return '\5';
            case -2:
                return '\6';
            default:
                if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
                    return (char) keyCode;
                }
                return '\uffff';
        }
    }

    /** Type 0 is a press, 1 a release. A full queue drops the new event. */
    private synchronized void add(int keyCode, int type) {
        // One slot always stays empty so that head == tail can mean empty, so the queue holds at
        // most 31 events.
        int next = (tail + 1) % keys.length;
        if (next != head) {
            keys[tail] = toGameKey(keyCode);
            types[tail] = type;
            tail = next;
        }
    }

    public void press(int keyCode) {
        add(keyCode, 0);
    }

    public void release(int keyCode) {
        add(keyCode, 1);
    }

    public synchronized boolean hasEvents() {
        return head != tail;
    }

    /** Takes the oldest event; eventType() then tells whether it was a press or a release. */
    public synchronized char nextKey() {
        // Call this only after hasEvents() returns true, because the slot at head is read as it
        // is.
        char key = keys[head];
        lastType = types[head];
        head = (head + 1) % keys.length;
        return key;
    }

    public synchronized int eventType() {
        return lastType;
    }

    public synchronized void clear() {
        // Pending events are dropped by moving head; the stored slots are left as they are.
        head = tail;
    }
}
