/*
 * Spawns one burst of particles and reads Animation's private static state back through reflection
 * to check every particle's velocity.
 */
package com.raldania.circulate;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Particles spawned over a narrow angle with a range of speeds, as the game spawns them. */
public class AnimationTest {

    /**
     * Reads a private static field of Animation; null stands in for the instance because the field
     * is static.
     */
    private static Object field(String name) throws Exception {
        Field field = Animation.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void particlesFlyWithinTheirAngleAtASpeedInTheirRange() throws Exception {
        Animation.spawnParticles(120, 160, 80, 100, 1, 8, 4, 4, 1000, 64, 0, false);
        long[][] velocity = (long[][]) field("velocity");
        boolean[] active = (boolean[]) field("active");
        for (int i = 0; i < active.length; i++) {
            // Every slot is expected to be in use after this one spawn.
            assertTrue(active[i]);
            // The components are divided by 1024 to get the speed in the units of the bounds; the
            // checks leave about a tenth of slack around 1 and 8, and one degree around 80 and
            // 100.
            double speed = Math.hypot(velocity[i][0], velocity[i][1]) / 1024;
            double angle = Math.toDegrees(Math.atan2(velocity[i][1], velocity[i][0]));
            assertTrue("speed " + speed, speed > 0.9 && speed < 8.1);
            assertTrue("angle " + angle, angle > 79 && angle < 101);
        }
    }
}
