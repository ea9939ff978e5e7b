package com.raldania.circulate;

import javax.microedition.lcdui.Graphics;

/**
 * A line between two points kept in fixed point, with unrotated base copies so repeated rotation
 * never accumulates error.
 */
public final class LineSegment {
    public int index = 0;

    // Start-, end vertex in fixed point
    public long[] start = new long[2];
    /**
     * Unrotated originals; rotate always works from these, never from start.
     */
    private long[] baseStart = new long[2];

    public long[] end = new long[2];
    private long[] baseEnd = new long[2];

    // Square of the length
    public long length = 0;

    // Drawn in the text colour when highlighted, otherwise in black when selected
    public boolean highlighted = true;
    public boolean selected = false;

    public LineSegment(int index, int x0, int y0, int x1, int y1) {
        this.index = index;

        // Shifting by fixpBits turns whole pixels into fixed point, e.g. x0 = 3 becomes 3072.
        start[0] = baseStart[0] = ((long) x0) << FixedMath.fixpBits;

        start[1] = baseStart[1] = ((long) y0) << FixedMath.fixpBits;

        end[0] = baseEnd[0] = ((long) x1) << FixedMath.fixpBits;

        end[1] = baseEnd[1] = ((long) y1) << FixedMath.fixpBits;

        // Computed from the fixed-point coordinates, so it is a fixed-point square like the ball
        // distances it is compared with; the sqrt result is discarded.
        length = FixedMath.distanceSq(start[0], start[1], end[0], end[1]);
        FixedMath.sqrt(length);
    }

    public final void rotate(int angle) {
        // Replaces the arrays with new ones each call, so outside references to the old start or
        // end stop tracking.
        start = FixedMath.rotate(baseStart[0], baseStart[1], angle);
        end = FixedMath.rotate(baseEnd[0], baseEnd[1], angle);
    }

    public final void draw(Graphics g, int xOff, int yOff, int stroke) {
        g.setClip(0, 0, 240, 320);

        if (highlighted) {
            g.setColor(GameWorld.levelColor);
            g.setStrokeStyle(stroke);

            // Y is subtracted because fixed-point y grows upward while screen y grows downward.
            g.drawLine(xOff + FixedMath.toInt(start[0]),
                       yOff - FixedMath.toInt(start[1]),
                       xOff + FixedMath.toInt(end[0]),
                       yOff - FixedMath.toInt(end[1]));

            // A 4 by 4 dot centred on each end point.
            g.fillArc(xOff + FixedMath.toInt(start[0]) - 2,
                      yOff - FixedMath.toInt(start[1]) - 2, 4, 4, 0, 360);
            g.fillArc(xOff + FixedMath.toInt(end[0]) - 2,
                      yOff - FixedMath.toInt(end[1]) - 2, 4, 4, 0, 360);
        } else {
            // Selected is only checked when not highlighted; a highlighted line always uses the
            // text colour.
            if (selected) {
                g.setColor(0x000000);
                g.setStrokeStyle(stroke);

                g.drawLine(xOff + FixedMath.toInt(start[0]),
                           yOff - FixedMath.toInt(start[1]),
                           xOff + FixedMath.toInt(end[0]),
                           yOff - FixedMath.toInt(end[1]));

                g.fillArc(xOff + FixedMath.toInt(start[0]) - 2,
                          yOff - FixedMath.toInt(start[1]) - 2, 4, 4, 0, 360);
                g.fillArc(xOff + FixedMath.toInt(end[0]) - 2,
                          yOff - FixedMath.toInt(end[1]) - 2, 4, 4, 0, 360);
            }
        }
    }

    /** The unit normal of the segment on the side of (x, y). */
    public final long[] normal(long x, long y) {
        long[] n = {end[1] - start[1], start[0] - end[0]};
        if ((y - start[1]) * (end[0] - start[0]) > (x - start[0]) * (end[1] - start[1])) {
            n[0] = -n[0];
            n[1] = -n[1];
        }
        return FixedMath.normalize(n[0], n[1]);
    }
}
