package unnamed;

import com.raldania.circulate.*;
import com.raldania.circulate.FixedMath;
import com.raldania.circulate.SceneRenderer;
import com.raldania.circulate.Ball;

import javax.microedition.lcdui.Graphics;

// Represents a bomb cannon in a level, including logic and rendering
public final class Bomb {
    
    // Reference to the game
    public CirculateCanvas game;
    
    // Raw position
    public long[] position = new long[2];
    public long[] originPosition = new long[2];
    
    // Ship head
    public long[] destination = new long[2];
    public long[] originDestination = new long[2];
    
    // Range and time between shots in milliseconds
    public long range;
    public long fuseMs;
    
    // Reference to last shot time and number of pre-encoded shots
    public long lastShotTime;
    public String digits;
    public int digitsLeft;
    
    // Digit fired by the next shot
    public int digit = -1;
    public int nextDigit = -1;
    
    // Index of next digit to be shot
    public int digitIndex = 0;
    
    // Normalized destination vector (relative to position) -> direction of next
    // shot
    private long[] direction = new long[2];
    
    // Public constructor
    public Bomb( CirculateCanvas game, int x, int y, int dir, long ms, String digits,
        int count )
    {
        this.game = game;
        
        // Register the new bomb ship
        this.range = 18 << 10;
        this.position[0] = this.originPosition[0] = x << 10;
        this.position[1] = this.originPosition[1] = y << 10;
        
        // Compute ship head
        this.destination[0] = this.originDestination[0] = this.position[0] +
            ((this.range * FixedMath.cos(dir)) >> 10);
        this.destination[1] = this.originDestination[1] = this.position[1] +
            ((this.range * FixedMath.sin(dir)) >> 10);
        
        this.direction = this.directionTo(this.destination[0],
            this.destination[1]);
        
        // Set shot period, initial shot time, counts, and digit sequence
        this.fuseMs = ms;
        this.digitsLeft = count;
        this.digits = digits;
        this.lastShotTime = System.currentTimeMillis();
        
        // Load the first digit
        this.advanceDigit();
        this.digit = this.nextDigit;
        
        // Load the digit after it
        this.advanceDigit();
        
        // Add circular wall
        GameWorld.pillars[GameWorld.pillarCount] =
            new Pillar(FixedMath.toInt(this.position[0]),
            FixedMath.toInt(this.position[1]), FixedMath.toInt(this.range));
        GameWorld.pillarCount++;
    }
    
    // Inc this.digitIndex and retrieve the next digit
    private void advanceDigit() {
        
        // If there are no digits left, signal the firing order is done
        if (this.digitsLeft == 0) {
            this.nextDigit = -1;
            return;
        }
        
        // If the digit sequence is empty, pick a random colour, 0 to 3
        if (this.digits.length() == 0) {
        
            this.nextDigit = RandomUtil.randomInRange(0, 3);
        
        }
        // Else step through the digit sequence
        else {
            
            // Fetch next digit in sequence
            this.nextDigit = Integer.parseInt(String.valueOf(
                this.digits.charAt(this.digitIndex)));
            
            // Keep the next digit index in the range [0 -> len-1]
            this.digitIndex = (this.digitIndex + 1) % this.digits.length();
        }
        
        // One digit fewer left
        --this.digitsLeft;
    }
    
    // Perform ticks on a bomb
    public final void update() {
        
        // Fire once the fuse time has passed
        if (System.currentTimeMillis() - this.lastShotTime > this.fuseMs) {
            
            switch (this.digit) {
            
            // Digits 0–3 pick the spark type that matches them. Digit 4 uses type 0 and digit 5
            // uses type 2. Other digits give no sparks.
            case 0:
            case 1:
            case 2:
            case 3:
                Animation.spawnParticles(GameWorld.originX +
                    FixedMath.toInt(this.destination[0]),
                    GameWorld.originY -
                    FixedMath.toInt(this.destination[1]),
                    0, 360, 6, 10, 6, 1, 1850, 6, this.digit, true);
                break;
            
            case 4:
                Animation.spawnParticles(GameWorld.originX +
                    FixedMath.toInt(this.destination[0]),
                    GameWorld.originY -
                    FixedMath.toInt(this.destination[1]),
                    0, 360, 6, 10, 6, 1, 1850, 6, 0, true);
                break;
            
            case 5:
                Animation.spawnParticles(GameWorld.originX +
                    FixedMath.toInt(this.destination[0]),
                    GameWorld.originY -
                    FixedMath.toInt(this.destination[1]),
                    0, 360, 6, 10, 6, 1, 1850, 6, 2, true);
                break;
            
            default:
                break;
            }
            
            // Shoot the digit
            GameWorld.entities[GameWorld.entityCount] =
                new Ball(this.game, this.digit, 0,
                FixedMath.toInt(this.position[0] +
                ((5 * this.direction[0] * this.range / 3) >> 10)),
                FixedMath.toInt(this.position[1] +
                ((5 * this.direction[1] * this.range / 3) >> 10)), '-', 20);
            GameWorld.entityCount++;
            
            // Update the last shot time
            this.lastShotTime = System.currentTimeMillis();
            
            // Advance the digit pointer
            this.digit = this.nextDigit;
            
            // Get the new next shot
            this.advanceDigit();
        }
    }
    
    // Get a normalized vector pointing towards (x, y) relative to the bomb
    // ship and store it in the direction vector
    private long[] directionTo( long x, long y ) {
        
        // Write the angle to this.direction
        this.direction[0] = x - this.position[0];
        this.direction[1] = y - this.position[1];
        
        this.direction = FixedMath.normalize(this.direction[0],
            this.direction[1]);
        
        return this.direction;
    }
    
    // Rotate a bomb ship about the origin by angle degrees
    public final void rotate( int angle ) {
        
        // Rotate parts of the ship
        this.position = FixedMath.rotate(this.originPosition[0],
            this.originPosition[1], angle);
        this.destination = FixedMath.rotate(this.originDestination[0],
            this.originDestination[1], angle);
        
        // Update the direction member
        this.direction = this.directionTo(
            this.destination[0], this.destination[1]);
    }
    
    // Standard ship drawing code for a bomb ship using an orbit center point of
    // (x, y)
    public final void draw( Graphics g, int x, int y ) {
        
        // Clip to the arena
        g.setClip(0, 0, 208, 208);
        
        // Ship nose
        g.setColor(GameWorld.levelColor);
        g.drawArc(x + FixedMath.toInt(this.destination[0] - 4096),
            y - FixedMath.toInt(this.destination[1] + 4096), 8, 8, 0, 360);
        
        // Solid black area
        g.setColor(0x000000);
        // The disc radius is range minus 2 units, centered on position. A y of position plus
        // radius is its top edge on screen.
        g.fillArc(x +
            FixedMath.toInt(this.position[0] - this.range + 2048),
            y - FixedMath.toInt(this.position[1] + this.range - 2048),
            FixedMath.toInt((this.range - 2048) << 1),
            FixedMath.toInt((this.range - 2048) << 1), 0, 360);
        
        // Next digit, behind the center on the line from pos to dest
        if (this.nextDigit == 8) {
            SceneRenderer.drawImageAnchored(g,
                13,
                x + FixedMath.toInt(this.position[0] +
                ((-this.direction[0] * (this.range >> 1)) >> 10)),
                y - FixedMath.toInt(this.position[1] +
                ((-this.direction[1] * (this.range >> 1)) >> 10)), 3);
        }
        else if (this.nextDigit != -1) {
            SceneRenderer.lqaResources[6].drawSprite(g, this.nextDigit,
                System.currentTimeMillis(), x +
                FixedMath.toInt(this.position[0] +
                ((-this.direction[0] * (this.range >> 1)) >> 10)),
                y - FixedMath.toInt(this.position[1] +
                ((-this.direction[1] * (this.range >> 1)) >> 10)), true);
        }
        
        // Current digit, in front of the center; digit 8 uses image 13
        if (this.digit == 8) {
            SceneRenderer.drawImageAnchored(g, 13, x +
                FixedMath.toInt(this.position[0] +
                ((this.direction[0] * (this.range >> 1)) >> 10)),
                y - FixedMath.toInt(this.position[1] +
                ((this.direction[1] * (this.range >> 1)) >> 10)), 3);
        }
        // Else draw with LQA[6]
        else if (this.digit != -1) {
            SceneRenderer.lqaResources[6].drawSprite(g, this.digit,
                System.currentTimeMillis(), x +
                FixedMath.toInt(this.position[0] +
                ((this.direction[0] * (this.range >> 1)) >> 10)),
                y - FixedMath.toInt(this.position[1] +
                ((this.direction[1] * (this.range >> 1)) >> 10)), true);
        }
    }
}
