/*
 * Detects when one of up to 16 entities in GameWorld.entities overlaps a fixed circular target,
 * then plays a short hit effect for it. checkTarget sets the entity's inHole flag, its active slot
 * and its activation time. drawTargets, called while rendering, plays the effect for timeout
 * milliseconds and then retires the entity, so expiry happens only while drawTargets keeps being
 * called. Coordinates are fixed point with 10 fractional bits.
 */
package unnamed;

import com.raldania.circulate.*;
import com.raldania.circulate.FixedMath;
import com.raldania.circulate.SceneRenderer;

import javax.microedition.lcdui.Graphics;

public final class Beacon {

   /**
    * Fixed point, shifted left 10 bits, so x_ = 5 is stored as 5120.
    */
   public long position[] = new long[2];

   public long startPosition[] = new long[2];

   public long timeout;

    public long radius;
    /**
     * Indexed by entity index, like activatedAt, so spriteIndex and the drawTargets loop must stay
     * below 16.
     */
    public boolean[] active = new boolean[16];
    public long[] activatedAt = new long[16];
    public long distance;

    public Beacon(CirculateCanvas game, int x_, int y_, int radius_) {        
        timeout = 100;

        position[0] = ((long) x_) << 10;
        position[1] = ((long) y_) << 10;
        startPosition[0] = ((long) x_) << 10;
        startPosition[1] = ((long) y_) << 10;
        radius = ((long) radius_) << 10;
    }

    public final boolean checkTarget(int spriteIndex) {
        // An entity that is both inHole and active returns true without a new distance test, so a
        // hit stays latched until drawTargets clears active.
        if (GameWorld.entities[spriteIndex].inHole) {
            if (active[spriteIndex]) {
                if (GameWorld.entities[spriteIndex].inHole && active[spriteIndex]) {
                    return true;
                }
                return false;
            }
        }

        distance = FixedMath.distanceSq(position[0], position[1],
                GameWorld.entities[spriteIndex].position[0], GameWorld.entities[spriteIndex].position[1]);

        // Overlap test without a square root: the squared centre distance is compared with the
        // squared sum of both radii.
        if (distance < FixedMath.square(GameWorld.entities[spriteIndex].radius + radius))
        {
            // success
            GameWorld.entities[spriteIndex].inHole = true;
            active[spriteIndex] = true;
            activatedAt[spriteIndex] = System.currentTimeMillis();
        } else {
            GameWorld.entities[spriteIndex].inHole = false;
            active[spriteIndex] = false;
        }

        if (GameWorld.entities[spriteIndex].inHole && active[spriteIndex]) {
            // success
            return true;
        }
        return false;
    }

    public final void drawMarkers(Graphics g, int shiftX, int shiftY) {
        // World y grows upward and screen y grows downward, which is why the y coordinate is
        // subtracted from shiftY.
        SceneRenderer.lqaResources[9].drawSprite(g, 0, System.currentTimeMillis(), shiftX + FixedMath.toInt(position[0]), shiftY - FixedMath.toInt(position[1]), true);
        SceneRenderer.lqaResources[10].drawSprite(g, 0, System.currentTimeMillis(), shiftX + FixedMath.toInt(position[0]), shiftY - FixedMath.toInt(position[1]), true);
    }

    public final void drawTargets(Graphics g, int shiftX, int shiftY) {
        for (int i = 0; i < 16; i++) {
            if (active[i]) {
                // With timeout 100, the effect lasts while under 100 ms have passed since
                // checkTarget set activatedAt.
                if (System.currentTimeMillis() - activatedAt[i] < timeout) {
                   Animation.drawLightning(g, shiftX + FixedMath.toInt(position[0]), shiftY - FixedMath.toInt(position[1]),
                            shiftX + FixedMath.toInt(GameWorld.entities[i].position[0]), shiftY - FixedMath.toInt(GameWorld.entities[i].position[1]),
                            0x2B5080, 3, 10);
                    // Only entity types 0 to 3 spawn particles, and the type is also passed on to
                    // spawnParticles.
                    switch (GameWorld.entities[i].type) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            Animation.spawnParticles(shiftX + FixedMath.toInt(GameWorld.entities[i].position[0]), shiftY - FixedMath.toInt(GameWorld.entities[i].position[1]),
                                    30, 150, 8, 10, 6, 1, 1850, 1, GameWorld.entities[i].type, true);
                            break;
                        default:
                            break;
                    }
                } else {
                    // already died
                    GameWorld.entities[i].state = -1;
                    GameWorld.entities[i].fadeStart = System.currentTimeMillis();
                    active[i] = false;
                    CirculateCanvas.trophyProgress[23]++;
                    CirculateCanvas.trophyProgress[22]++;
                    CirculateCanvas.trophyProgress[24]++;
                }
            }

        }
    }
}
