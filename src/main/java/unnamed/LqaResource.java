package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A .lqa animation: numbered sequences of timed frames. The file, big-endian: short sequence
 * count; per sequence a short frame count; per frame a short duration in ms and a short count of
 * filled rectangles, each short dx, dy, width, height and int RGB, placed from the draw point.
 */
public final class LqaResource {
    private final int[][] durations;
    private final int[][][] rectangles;

    public LqaResource(byte[] data) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int[][] times = null;
        int[][][] rects = null;
        try {
            times = new int[in.readShort()][];
            rects = new int[times.length][][];
            for (int s = 0; s < times.length; s++) {
                times[s] = new int[in.readShort()];
                rects[s] = new int[times[s].length][];
                for (int f = 0; f < times[s].length; f++) {
                    times[s][f] = in.readShort();
                    rects[s][f] = new int[5 * in.readShort()];
                    for (int i = 0; i < rects[s][f].length; i++) {
                        // Each rectangle is four shorts and one int, 12 bytes in total. Indices 4,
                        // 9, 14 and so on hold the colour.
                        rects[s][f][i] = i % 5 == 4 ? in.readInt() : in.readShort();
                    }
                }
            }
        } catch (IOException e) {
            // On short data, reading stops here and any entries not yet reached stay null or 0.
            e.printStackTrace();
        }
        durations = times;
        rectangles = rects;
    }

    /**
     * Draws the frame of sequence anim that is showing time ms after its start. A looping
     * sequence starts again after its last frame; one played once stays on its last frame.
     */
    public void drawSprite(Graphics g, int anim, long time, int x, int y, boolean loop) {
        int[] times = durations[anim];
        long total = 0;
        for (int f = 0; f < times.length; f++) {
            total += times[f];
        }
        // A sequence whose total duration is not positive draws nothing, which also keeps the
        // modulo below away from zero.
        if (total <= 0) {
            return;
        }
        // With durations 100, 100, 100 the total is 300. Time 650 gives t=50 and frame 0 when
        // looping, and t=299 and frame 2 when not.
        long t = loop ? time % total : Math.min(time, total - 1);
        int frame = 0;
        while (t >= times[frame]) {
            t -= times[frame++];
        }
        int[] r = rectangles[anim][frame];
        for (int i = 0; i < r.length; i += 5) {
            g.setColor(r[i + 4]);
            g.fillRect(x + r[i], y + r[i + 1], r[i + 2], r[i + 3]);
        }
    }
}
