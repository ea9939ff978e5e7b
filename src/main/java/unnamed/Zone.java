package unnamed;

import com.raldania.circulate.*;
import com.raldania.circulate.FixedMath;
import com.raldania.circulate.SceneRenderer;
import com.raldania.circulate.Ball;

import javax.microedition.lcdui.Graphics;

/**
 * A rectangular target area of one side, built from three walls appended to GameWorld.walls plus a
 * fourth closing wall kept outside that array.
 */
public final class Zone {

   public int side;

   public int hitsNeeded;

    public LineSegment closingSegment = null;
    public int firstSegment = 0; // walls[firstSegment]
    /**
     * Both values are fixed point with 10 fractional bits, so a length of 20 is stored as 20480.
     */
    public long length = 0l, width = 0l; // shifted 10 bits
    public long[] position = new long[2];
    public long[] origin = new long[2];
    public int hitCount = 0;

    public Zone(CirculateCanvas game, int side_, int hitNeeded, int x, int y, int length_, int width_, int angle) {
        side = side_;
        hitsNeeded = hitNeeded;
        length = (long) length_ << 10;
        width = (long) width_ << 10;
        position[0] = (long) x << 10;
        position[1] = (long) y << 10;
        origin[0] = (long) x << 10;
        origin[1] = (long) y << 10;

        // 4 vertex
        long[] v1 = {width / 2, length / 2};
        long[] v2 = {-width / 2, length / 2};
        long[] v3 = {-width / 2, -length / 2};
        long[] v4 = {width / 2, -length / 2};

        long[] r1 = FixedMath.rotate(v1[0], v1[1], angle);
        long[] r2 = FixedMath.rotate(v2[0], v2[1], angle);
        long[] r3 = FixedMath.rotate(v3[0], v3[1], angle);
        long[] r4 = FixedMath.rotate(v4[0], v4[1], angle);

        // align with x, y
        r1[0] += x << 10;
        r2[0] += x << 10;
        r3[0] += x << 10;
        r4[0] += x << 10;
        r1[1] += y << 10;
        r2[1] += y << 10;
        r3[1] += y << 10;
        r4[1] += y << 10;

        // The r4 to r1 edge stays out of GameWorld.walls, so the three shared walls keep
        // consecutive indices starting at firstSegment.
        closingSegment = new LineSegment(-1, FixedMath.toInt(r1[0]), FixedMath.toInt(r1[1]), FixedMath.toInt(r4[0]), FixedMath.toInt(r4[1]));

        // The three walls must take consecutive slots because later code reads firstSegment,
        // firstSegment + 1 and firstSegment + 2; GameWorld.walls needs room for three more
        // entries.
        firstSegment = GameWorld.wallCount;
        GameWorld.walls[GameWorld.wallCount] = new LineSegment(GameWorld.wallCount, FixedMath.toInt(r1[0]), FixedMath.toInt(r1[1]), FixedMath.toInt(r2[0]), FixedMath.toInt(r2[1]));
        GameWorld.wallCount++;
        GameWorld.walls[GameWorld.wallCount] = new LineSegment(GameWorld.wallCount, FixedMath.toInt(r2[0]), FixedMath.toInt(r2[1]), FixedMath.toInt(r3[0]), FixedMath.toInt(r3[1]));
        GameWorld.wallCount++;
        GameWorld.walls[GameWorld.wallCount] = new LineSegment(GameWorld.wallCount, FixedMath.toInt(r3[0]), FixedMath.toInt(r3[1]), FixedMath.toInt(r4[0]), FixedMath.toInt(r4[1]));
        GameWorld.wallCount++;
    }
    /**
     * Scratch fields reused by crossesSegments; they hold only the last distances measured.
     */
    private long startDistance = 0, endDistance = 0;

    /**
     * Checks the distances to all four sides of the zone.
     */
    private boolean crossesSegments(Ball ball) {
        startDistance = FixedMath.segmentHitDistance(ball, GameWorld.walls[firstSegment]);
        endDistance = FixedMath.segmentHitDistance(ball, GameWorld.walls[firstSegment + 2]);

        // The limits are squared, which fits only if segmentHitDistance returns squared distances.
        if (startDistance < FixedMath.square(length - (ball.radius >> 1)) && endDistance < FixedMath.square(length - (ball.radius >> 1))) {
            startDistance = FixedMath.segmentHitDistance(ball, GameWorld.walls[firstSegment + 1]);
            endDistance = FixedMath.segmentHitDistance(ball, closingSegment);

            if (startDistance < FixedMath.square(width - (ball.radius >> 1)) && endDistance < FixedMath.square(width - (ball.radius >> 1))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only the first ballCount entries of balls are counted, and only those with the zone's own
     * side. hitCount is rebuilt from zero on every call, so it never carries over between calls.
     */
    public final boolean isCompleted(Ball[] balls, int ballCount) {
        hitCount = 0;

        for (int h = 0; h < ballCount; h++) {
            if (balls[h].type == side) {
                if (crossesSegments(balls[h])) {
                    hitCount++;
                }
            }
        }

        if (hitCount >= hitsNeeded) {
            return true;
        }

        return false;
    }

    /**
     * Only closingSegment is rotated here; the three shared walls are not rotated in this method.
     */
    public final void updatePosition(int angle_) {
        position = FixedMath.rotate(origin[0], origin[1], angle_);
        closingSegment.rotate(angle_);
    }

    public final void draw(Graphics g, int shiftX, int shiftY) {
        g.setColor(GameWorld.palette[side]);
		// The clip is reset to the full 208 by 208 screen because other drawing code may leave a
		// narrower clip.
		g.setClip(0, 0, 208, 208);

        // Screen y is shiftY minus world y, because world y grows upward.
        g.drawLine(shiftX + FixedMath.toInt(GameWorld.walls[firstSegment].start[0]), shiftY - FixedMath.toInt(GameWorld.walls[firstSegment].start[1]),
                shiftX + FixedMath.toInt(GameWorld.walls[firstSegment + 2].start[0]), shiftY - FixedMath.toInt(GameWorld.walls[firstSegment + 2].start[1]));
        g.drawLine(shiftX + FixedMath.toInt(GameWorld.walls[firstSegment].end[0]), shiftY - FixedMath.toInt(GameWorld.walls[firstSegment].end[1]),
                shiftX + FixedMath.toInt(GameWorld.walls[firstSegment + 2].end[0]), shiftY - FixedMath.toInt(GameWorld.walls[firstSegment + 2].end[1]));

        g.fillArc(shiftX + FixedMath.toInt(position[0]) - 9, shiftY - FixedMath.toInt(position[1]) - 9, 18, 18, 0, 360);
        // The remaining hit count is shown, floored at 0 once the zone has more hits than it
        // needs.
        SceneRenderer.ssfResources[0].drawChars(g, Integer.toString(Math.max(0, hitsNeeded - hitCount)).toCharArray(), shiftX + FixedMath.toInt(position[0]), shiftY - FixedMath.toInt(position[1]), Graphics.HCENTER | Graphics.VCENTER);
    }
}
