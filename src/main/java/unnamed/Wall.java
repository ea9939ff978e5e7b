package unnamed;

import com.raldania.circulate.FixedMath;
import com.raldania.circulate.GameWorld;

import javax.microedition.lcdui.Graphics;

// Segment of a wall in the current level
public final class Wall {
    
    // Angle passed at construction
    public int angle = 0;
    
    // Rotated start and end points
    public long[] rotatedStart = new long[2];
    public long[] rotatedEnd = new long[2];
    // Unrotated start and end points
    public long[] originStart = new long[2];
    public long[] originEnd = new long[2];
    
    // Length^2
    public long lengthSquared = 0;
    
    // If true, the wall is drawn in the level's color
    public boolean highlighted = true;
    
    // If true (and not highlighted), the wall is drawn in black
    public boolean visible = false;
    
    /**
     * Coordinates are stored in fixed point (shifted left by 10), so an input of 3 becomes 3072.
     * Both copies start equal until rotate is called.
     */
    public Wall( int a, int x0, int y0, int x1, int y1 ) {
        this.angle = a;
        
        // Store the points, compute the distance
        this.rotatedStart[0] = this.originStart[0] = (long)x0 << 10;
        this.rotatedStart[1] = this.originStart[1] = (long)y0 << 10;
        this.rotatedEnd[0] = this.originEnd[0] = (long)x1 << 10;
        this.rotatedEnd[1] = this.originEnd[1] = (long)y1 << 10;
        // The distance is computed from the shifted coordinates, so it is in fixed point like the
        // ball distances it is compared with: a 0-to-32 wall gives 1048576.
        this.lengthSquared = FixedMath.distanceSq(this.originStart[0], this.originStart[1],
            this.originEnd[0], this.originEnd[1]);
        FixedMath.sqrt(this.lengthSquared);
    }
    
    // Returns a [2] containing a unit normal vector pointing towards
    // (centerX, centerY)
    public final long[] normal( long centerX, long centerY ) {
        long[] tmp = {
            this.rotatedEnd[1] - this.rotatedStart[1],
            this.rotatedStart[0] - this.rotatedEnd[0]
        };
        
        // If the center point has the same winding as the tmp vector, then
        // the tmp vector is pointing away from it. Flip the tmp vector
        if ((centerY - this.rotatedStart[1]) *
            (this.rotatedEnd[0] - this.rotatedStart[0]) >
            (centerX - this.rotatedStart[0]) *
            (this.rotatedEnd[1] - this.rotatedStart[1]))
        {
            tmp[0] = this.rotatedStart[1] - this.rotatedEnd[1];
            tmp[1] = this.rotatedEnd[0] - this.rotatedStart[0];
        }
        
        tmp = FixedMath.normalize(tmp[0], tmp[1]);
        
        return tmp;
    }
    
    // Rotate the wall by angle degrees about the origin
    public final void rotate( int angle ) {
        
        // Only the rotated segment is affected by this method
        this.rotatedStart = FixedMath.rotate(this.originStart[0],
            this.originStart[1], angle);
        this.rotatedEnd = FixedMath.rotate(this.originEnd[0],
            this.originEnd[1], angle);
    }
    
    // Draw this wall segment relative to (centerX, centerY): highlighted walls
    // in the level's color, otherwise visible walls in black
    public final void draw( Graphics g, int centerX, int centerY,
        int strokeWidth )
    {
        
        // Clip to the arena
        g.setClip(0, 0, 208, 208);
        
        if (this.highlighted == true) {
        
            // Highlighted segment
            g.setColor(GameWorld.levelColor);
            g.setStrokeStyle(strokeWidth);
        
            g.drawLine(
                centerX + FixedMath.toInt(this.rotatedStart[0]),
                centerY - FixedMath.toInt(this.rotatedStart[1]),
                centerX + FixedMath.toInt(this.rotatedEnd[0]),
                centerY - FixedMath.toInt(this.rotatedEnd[1]));
            
            // Draw endpoints
            g.fillArc(
                centerX + FixedMath.toInt(this.rotatedStart[0]) - 2,
                centerY - FixedMath.toInt(this.rotatedStart[1]) - 2,
                4, 4, 0, 360);
            g.fillArc(
                centerX + FixedMath.toInt(this.rotatedEnd[0]) - 2,
                centerY - FixedMath.toInt(this.rotatedEnd[1]) - 2,
                4, 4, 0, 360);
        }
        else if (this.visible == true) {
        
            // Visible, not highlighted segment
            g.setColor(0x000000);
            g.setStrokeStyle(strokeWidth);
        
            g.drawLine(
                centerX + FixedMath.toInt(this.rotatedStart[0]),
                centerY - FixedMath.toInt(this.rotatedStart[1]),
                centerX + FixedMath.toInt(this.rotatedEnd[0]),
                centerY - FixedMath.toInt(this.rotatedEnd[1]));
            
            // Draw endpoints
            g.fillArc(
                centerX + FixedMath.toInt(this.rotatedStart[0]) - 2,
                centerY - FixedMath.toInt(this.rotatedStart[1]) - 2,
                4, 4, 0, 360);
            g.fillArc(
                centerX + FixedMath.toInt(this.rotatedEnd[0]) - 2,
                centerY - FixedMath.toInt(this.rotatedEnd[1]) - 2,
                4, 4, 0, 360);
        }
    }
}
