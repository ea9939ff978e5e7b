/*
 * Builds a tiny animation in the resource's binary form and checks which frame LqaResource draws
 * at a given time, looped or held on its last frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class LqaResourceTest {

    /** Remembers the colour of the last rectangle filled. */
    static class LastColour extends Graphics {
        int colour = -1;
        int painted = -1;

        public void setColor(int rgb) {
            colour = rgb;
        }

        public void fillRect(int x, int y, int w, int h) {
            painted = colour;
        }
    }

    /** One sequence of two frames, 100 ms red then 300 ms green. */
    private static LqaResource twoFrames() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The sequence count and the frame count come first; each frame then writes its time, a
        // count of 1, four shorts and a colour.
        out.writeShort(1);
        out.writeShort(2);
        int[] colours = {0xFF0000, 0x00FF00};
        int[] times = {100, 300};
        for (int f = 0; f < 2; f++) {
            out.writeShort(times[f]);
            out.writeShort(1);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(4);
            out.writeShort(4);
            out.writeInt(colours[f]);
        }
        return new LqaResource(bytes.toByteArray());
    }

    /**
     * Draws sequence 0 at (10, 10) on a fresh LastColour and returns the colour painted, or -1 if
     * nothing was filled.
     */
    private static int frameAt(LqaResource anim, long time, boolean loop) {
        LastColour g = new LastColour();
        anim.drawSprite(g, 0, time, 10, 10, loop);
        return g.painted;
    }

    @Test
    public void theFrameFollowsTheTimeAndLoopsOrHolds() throws Exception {
        LqaResource anim = twoFrames();
        assertEquals(0xFF0000, frameAt(anim, 99, true));
        assertEquals(0x00FF00, frameAt(anim, 100, true));
        // The two frames last 400 ms, so when looping 450 becomes 50 and shows red; without
        // looping the last frame, green, stays.
        assertEquals(0xFF0000, frameAt(anim, 450, true));
        assertEquals(0x00FF00, frameAt(anim, 450, false));
    }
}
