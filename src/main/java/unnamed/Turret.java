/*
 * A fixed turret that tests entries of Level.targets by distance and flashes a laser at targets in
 * reach. checkTarget arms a slot and records when it armed. drawTargets draws the laser while the
 * flash lasts, then retires the target and bumps three canvas counters. The per-slot arrays share
 * indexes with Level.targets, and only the first 16 are tracked.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Turret
{
    public long[] position;
    public long[] origin;
    public long range;
    /**
     * Milliseconds a laser stays visible after a slot arms, set to 100.
     */
    public long flashDuration;
    public boolean[] active;
    public long[] activatedAt;
    /**
     * Holds the squared distance from the most recent measurement in checkTarget.
     */
    public long distance;

    public Turret(AwardGalleryCanvas game, int x, int y, int range)
    {
        position = new long[2];
        origin = new long[2];
        flashDuration = 100L;
        active = new boolean[16];
        activatedAt = new long[16];
        position[0] = origin[0] = (long)x << 10;
        position[1] = origin[1] = (long)y << 10;
        this.range = (long)range << 10;
    }

    public final boolean checkTarget(int index)
    {
        // A target already in range and armed returns true without being measured again, so
        // activatedAt is not refreshed and the flash timer keeps running.
        if (Level.targets[index].inRange && active[index]) {
            return Level.targets[index].inRange && active[index];
        } else {
            distance = FixedMath.distanceSquared(position[0], position[1], Level.targets[index].position[0], Level.targets[index].position[1]);
            // Squared values are compared, so no square root is taken. With target size 8 and
            // range 20, a target is in reach closer than 28 units.
            if (distance < FixedMath.square(Level.targets[index].size + range)) {
                Level.targets[index].inRange = true;
                active[index] = true;
                activatedAt[index] = System.currentTimeMillis();
            } else {
                Level.targets[index].inRange = false;
                active[index] = false;
            }

            return Level.targets[index].inRange && active[index];
        }
    }

    public final void drawBase(Graphics graphics, int offsetX, int offsetY)
    {
        SceneRenderer.sprites[9].draw(graphics, 0, System.currentTimeMillis(), offsetX + FixedMath.toInt(position[0]), offsetY - FixedMath.toInt(position[1]), true);
        SceneRenderer.sprites[10].draw(graphics, 0, System.currentTimeMillis(), offsetX + FixedMath.toInt(position[0]), offsetY - FixedMath.toInt(position[1]), true);
    }

    public final void drawTargets(Graphics graphics, int offsetX, int offsetY)
    {
        for(int i = 0; i < 16; ++i) {
            if (active[i]) {
                // While the flash lasts, the laser is drawn each frame, with an indicator for
                // symbols 0 to 3 only.
                if (System.currentTimeMillis() - activatedAt[i] < flashDuration) {
                    Panel.drawLaser(graphics, offsetX + FixedMath.toInt(position[0]), offsetY - FixedMath.toInt(position[1]), offsetX + FixedMath.toInt(Level.targets[i].position[0]), offsetY - FixedMath.toInt(Level.targets[i].position[1]), 2838656, 3, 10);
                    switch(Level.targets[i].symbol) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            Panel.drawIndicator(offsetX + FixedMath.toInt(Level.targets[i].position[0]), offsetY - FixedMath.toInt(Level.targets[i].position[1]), 30, 150, 8, 10, 6, 1, 1850, 1, Level.targets[i].symbol, true);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Once the flash ends, the target is retired, and disarming the slot makes the
                    // counters rise once per activation.
                    Level.targets[i].group = -1;
                    Level.targets[i].endTime = System.currentTimeMillis();
                    active[i] = false;
                    AwardGalleryCanvas.counters[22]++;
                    AwardGalleryCanvas.counters[23]++;
                    AwardGalleryCanvas.counters[24]++;
                }
            }
        }

    }
}
