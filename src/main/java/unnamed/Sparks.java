package unnamed;

import com.raldania.circulate.FixedMath;

import javax.microedition.lcdui.Graphics;

// Class encapsulating the workings of particle effects and lightning bolts.
// All members, methods, etc. are static
public final class Sparks {
    
    // Spark positions and velocities (fixed point)
    private static long[][] positions = new long[64][2];
    private static long[][] velocities = new long[64][2];
    
    // Spark start times (ms)
    private static long[] startTimes = new long[64];
    
    // Spark lifetimes (ms)
    private static long[] lifetimes = new long[64];
    
    // If true, the spark is in use. Otherwise, it is free
    private static boolean[] active = new boolean[64];
    
    // If true, the spark receives gravity. Otherwise, it doesn't
    private static boolean[] gravity = new boolean[64];
    
    // Spark offsets
    private static int[][] offsets = new int[64][2];
    
    // Referenced anim number (determines what it looks like)
    private static int[] types = new int[64];
    
    // Number of free sparks
    public static int freeSparks = 64;
    
    // Private iteration variables
    private static int spawnAngle;
    /**
     * Static scratch variables shared by all calls, so spawn must not run again while it is
     * already running.
     */
    private static int slot;
    
    // Spawn numSparks positioned at (originX, originY), each moving with a
    // random velocity that is within the bounds specified by the parameters
    public static void spawn( int originX, int originY,
        int minAngle, int maxAngle, int minVelocity,
        int maxVelocity, int offsetX, int offsetY,
        int lifetime, int numSparks, int type, boolean gravity )
    {
        
        // Clamp number of sparks to free spark count, even though we check in
        // the loop for -1
        numSparks = Math.min(numSparks, freeSparks);
        
        // Initialize the new spark(s)
        for (int j = 0; j < numSparks; j++) {
            
            // Find a free spark ID
            slot = findFreeSlot();
            
            // Return if no free slot is found
            if (slot == -1) {
                
                // Not enough sparks!
                return;
            }
            
            // Offset/drawing information
            positions[slot][0] = originX << 10;
            positions[slot][1] = originY << 10;
            offsets[slot][0] = offsetX;
            offsets[slot][1] = offsetY;
            startTimes[slot] = System.currentTimeMillis();
            lifetimes[slot] = lifetime;
            types[slot] = type;
            
            // Velocity information (default is upwards)
            spawnAngle = minAngle + RandomUtil.randomInRange(0,
                maxAngle - minAngle);
            // One speed for x and y, so the spark flies at the chosen angle
            int speed = RandomUtil.randomInRange(minVelocity, maxVelocity);
            velocities[slot][0] = FixedMath.cos(spawnAngle) * speed;
            velocities[slot][1] = FixedMath.sin(spawnAngle) * speed;
            
            // Flag as active
            active[slot] = true;
            
            // Flag for gravity
            Sparks.gravity[slot] = gravity;
            
            // Decrement number of free sparks
            freeSparks--;
        }
    }
    
    // Spawn a spark burst at (originX, originY)
    public static void spawn( int originX, int originY, int lifetime,
        int numSparks, int type )
    {
        spawn(originX, originY, 80, 100, 1, 4, 0, 0, lifetime,
            numSparks, type, false);
    }
    
    // Find a free spark slot
    private static int findFreeSlot() {
        for (int i = 0; i < Sparks.positions.length; i++) {
            if (Sparks.active[i] == false) return i;
        }
        
        // No free slots
        return -1;
    }
    
    
    
    // Update all sparks
    public static void update() {
        
        for (int i = 0; i < Sparks.positions.length; i++) {
            
            if (Sparks.active[i] == true) {
                
                // Update the spark's lifetime
                if (System.currentTimeMillis() > Sparks.startTimes[i] +
                    Sparks.lifetimes[i])
                {
                    Sparks.active[i] = false;
                    Sparks.freeSparks++;
                }
                else {
                    // Update position and velocity
                    Sparks.positions[i][0] += Sparks.velocities[i][0];
                    // Position y is decreased by velocity y, so a positive velocity moves up on
                    // screen. Gravity takes 1024 (one unit) off velocity y each update.
                    Sparks.positions[i][1] -= Sparks.velocities[i][1];
                    
                    // Only apply gravity if the spark has it
                    if (Sparks.gravity[i] == true) {
                        Sparks.velocities[i][1] -= 1024;
                    }
                }
            }
        }
    }
    
    // Display the sparks using the animation
    public static void render( Graphics g, LqaResource lqa ) {
        
        for (int i = 0; i < Sparks.positions.length; i++) {
            if (Sparks.active[i] == true) {
                // Draw this spark using the frame sequence defined for its type,
                // and use its age as the animation time
                lqa.drawSprite(g, Sparks.types[i],
                    System.currentTimeMillis() - Sparks.startTimes[i],
                    FixedMath.toInt(Sparks.positions[i][0]),
                    FixedMath.toInt(Sparks.positions[i][1]), true);
            }
        }
    }
    
    // Draw a lightning bolt from p0 to p1 and jag it by jaggyness pixels. It
    // will have numSegs segments, determined by the length of the line
    // segment. It will have numDuplicates copies overlapping with each other
    public static void drawLightning( Graphics g, int p0x, int p0y,
        int p1x, int p1y, int color, int numDuplicates, int jaggyness )
    {
        // The bolt uses 3 to 10 segments. For example, a 100-pixel span with jaggyness 20 gives 5.
        // A jaggyness of 0 throws a division exception.
        int numSegs = Math.max(3, Math.min(Math.max(Math.abs(p1x - p0x),
            Math.abs(p1y - p0y)) / jaggyness, 10));
        
        // Clip to the bolt's bounds
        g.setClip(Math.min(p0x, p1x) - jaggyness,
            Math.min(p0y, p1y) - jaggyness,
            Math.abs(p1x - p0x) + (jaggyness << 1),
            Math.abs(p1y - p0y) + (jaggyness << 1));
        
        // Solid lines for all bolts
        g.setStrokeStyle(Graphics.SOLID);
        
        // Draw bolts
        for (int j = 0; j < numDuplicates; j++) {
        
            int lx = p0x;
            int ly = p0y;
            
            // Draw each segment
            for (int l = 1; l < numSegs; l++) {
                // Two random offsets are subtracted from each other, giving a jitter in
                // -jaggyness..jaggyness around the straight line.
                int rx = (p0x + (l * (p1x - p0x) / numSegs)) -
                    RandomUtil.randomInRange(0, jaggyness) +
                    RandomUtil.randomInRange(0, jaggyness);
                int ry = (p0y + (l * (p1y - p0y) / numSegs)) -
                    RandomUtil.randomInRange(0, jaggyness) +
                    RandomUtil.randomInRange(0, jaggyness);
                
                // A white edge is drawn up and to the left, then the colored core is drawn two
                // pixels wide.
                g.setColor(0xFFFFFF);
                
                g.drawLine(lx - 1, ly, rx - 1, ry);
                g.drawLine(lx, ly - 1, rx, ry - 1);
                
                g.setColor(color);
                
                g.drawLine(lx, ly, rx, ry);
                g.drawLine(lx + 1, ly, rx + 1, ry);
                
                lx = rx;
                ly = ry;
            }
            
            // Draw final segment into the end point
            g.setColor(0xFFFFFF);
                
            g.drawLine(lx - 1, ly, p1x - 1, p1y);
            g.drawLine(lx, ly - 1, p1x, p1y - 1);
            
            g.setColor(color);
            
            g.drawLine(lx, ly, p1x, p1y);
            g.drawLine(lx + 1, ly, p1x + 1, p1y);
        }
    }
}
