package unnamed;

import com.raldania.circulate.Ball;
import com.raldania.circulate.LineSegment;

// Fixed point math helpers (10 fractional bits)
public final class FixedMath {
    
    // Running tally of square roots taken
    public static long sqrtCalls = 0;
    
    // Sine of integral numbers of degrees from 0 to 90 in fixed point
    public static final long[] sinTable = {
        0, 18, 36, 54, 71, 89, 107, 125, 143, 160,
        178, 195, 213, 230, 248, 265, 282, 299, 316, 333,
        350, 367, 384, 400, 416, 433, 449, 465, 481, 496,
        512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
        658, 672, 685, 698, 711, 724, 737, 749, 761, 773,
        784, 796, 807, 818, 828, 839, 849, 859, 868, 878,
        887, 896, 904, 912, 920, 928, 935, 943, 949, 956,
        962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
        1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024,
        1024
    };
    
    // Convert f to an integer by dropping its 10 fractional bits
    public static int toInt( long f ){
        // The unsigned shift means negative values do not stay negative. For example, -1024 turns
        // into a large positive int.
        return (int)(f >>> 10);
    }
    
    // Get the squared distance from the ball's position to the wall's line
    public static long distanceToWall( Ball ball, LineSegment wall ){
        return lineDistance(ball.position[0], ball.position[1],
            wall.start[0], wall.start[1],
            wall.end[0], wall.end[1]);
    }
    
    // Compute the fixed point square root of f
    public static long sqrt( long f ){
        // sqrtCalls goes up on every call, including those with an argument of 0.
        ++FixedMath.sqrtCalls;
        
        // The sqrt of 0 is 0
        if(f == 0){
            return 0;
        }
        
        // Shift f left by 10 so the result stays in fixed point
        f <<= 10;
        return (long)Math.sqrt(f);
    }
    
    // Returns square of f
    public static long square( long f ){
        return (f * f) >> 10;
    }
    
    // Returns [2] normalized vector [x y]
    public static long[] normalize( long x, long y ) {
        long [] nvec = {0, 0};
        // The length is computed in fixed point. If it comes out as zero, the input is returned as
        // it is and not normalized.
        nvec[1] = FixedMath.sqrt(((x * x) + (y * y)) >> 10);
        
        // xi == yj == 0
        if (nvec[1] == 0) {
            nvec[0] = x;
            nvec[1] = y;
            return nvec;
        }
        
        nvec[0] = (x << 10) / nvec[1];
        nvec[1] = (y << 10) / nvec[1];
        
        return nvec;
    }
    
    // Get point rotated by angle degrees about (0, 0) -> [2] { x, y }
    public static long[] rotate( long x, long y, int angle ) {
        
        // Return array
        long[] returnVal = {0, 0};
        
        // Rotate it
        returnVal[0] = ((x * FixedMath.cos(angle)) -
            (y * FixedMath.sin(angle))) >> 10;
        returnVal[1] = ((y * FixedMath.cos(angle)) +
            (x * FixedMath.sin(angle))) >> 10;
        
        return returnVal;
    }
    
    // Check whether the perpendicular from q meets the segment P0 - P1
    public static boolean intersects( long qx, long qy,
        long p0x, long p0y, long p1x, long p1y )
    {
        
        // Get point of intersection
        long[] intersection = FixedMath.intersectionPoint(
            qx, qy, p0x, p0y, p1x, p1y);
        
        // Check to see if it lies within the bounds of the wall segment
        if (Math.min(p0x, p1x) <= intersection[0] &&
            intersection[0] <= Math.max(p0x, p1x) &&
            Math.min(p0y, p1y) <= intersection[1] &&
            intersection[1] <= Math.max(p0y, p1y))
        {
            return true;
        }
        
        // No has intersect
        return false;
    }
    
    // Same check as the six argument version; the foot of the perpendicular
    // is copied into the array argument
    public static boolean intersects( long qx, long qy,
        long p0x, long p0y, long p1x, long p1y, long[] intersection )
    {
        
        // Get point of intersection
        long[] tmp = FixedMath.intersectionPoint(
            qx, qy, p0x, p0y, p1x, p1y);
        intersection[0] = tmp[0];
        intersection[1] = tmp[1];
        
        // Check to see if it lies within the bounds of the wall segment
        if (Math.min(p0x, p1x) <= tmp[0] &&
            tmp[0] <= Math.max(p0x, p1x) &&
            Math.min(p0y, p1y) <= tmp[1] &&
            tmp[1] <= Math.max(p0y, p1y))
        {
            return true;
        }
        
        // No has intersect
        return false;
    }
    
    // Get the foot of the perpendicular from q to the line through P0 and P1
    private static long[] intersectionPoint( long qx, long qy,
        long p0x, long p0y, long p1x, long p1y )
    {
        long[] returnVal = {0, 0};
        
        // If the segment is vertical, the foot has the segment's x and q's y
        if (Math.abs(p0x - p1x) < 1024) {
            returnVal[0] = p0x;
            returnVal[1] = qy;
        }
        // If the segment is horizontal, or so flat that its slope is 0 in
        // fixed point, then the current x coordinate will lie on the
        // endpoint's y coordinate
        else if (Math.abs(p0y - p1y) < 1024 ||
            Math.abs(p1y - p0y) << 10 < Math.abs(p1x - p0x)) {
            returnVal[0] = qx;
            returnVal[1] = p0y;
        }
        else {
            // Slope of the wall segment
            long m = ((p1y - p0y) << 10) / (p1x - p0x);
            
            // qx / m + m * p0x
            long b = ((qx << 10) / m) + ((m * p0x) >> 10);
            
            // x = m * (b + qy - p0y) / (m^2 + 1)
            returnVal[0] = (((m * (b + (qy - p0y))) >> 10) << 10) /
                (((m * m) >> 10) + 1024);
            
            // y = p0y + m * (x - p0x)
            returnVal[1] = p0y + ((m * (returnVal[0] - p0x)) >> 10);
        }
        
        return returnVal;
    }
    
    // Compute the sine of an integer angle in degrees, returns sin(theta)
    // in fixed point
    public static long sin( int x ) {
        
        // sine between 180 and 360 is the negative of the sine between
        // 0 - 90 sine is symmetric about 90 degrees as well
        if (0 <= x && x <= 90) {
            return sinTable[x];
        }
        else if (-90 <= x && x < 0) {
            return -sinTable[-x];
        }
        else if (90 < x && x <= 180) {
            return sinTable[180 - x];
        }
        else if (-180 <= x && x < -90) {
            return -sinTable[180 + x];
        }
        else if (x > 180) {
            while (x > 180) {
                x -= 360;
            }
        }
        else if (x < 180) {
            while (x < 0) {
                x += 360;
            }
        }
        else {
            System.out.println("CAN'T COMPUTE sin(" + x + ")");
        }
        
        // Recursively call on the reduced value of x
        return FixedMath.sin(x);
    }
    
    // Compute cos from the sin table just like sin
    public static long cos( int x ) {
        // cos(x) is computed as sin(x + 90). For example, cos(0) reads sinTable[90], which is
        // 1024.
        return sin(x + 90);
    }
    
    // Helper function to get the 2-norm^2 between a point and a wall's
    // line
    private static long lineDistance( long qx, long qy,
        long p0x, long p0y, long p1x, long p1y )
    {
        
        // Information about the line, and the 2-norm from the point to it
        long returnVal = 0;
        
        // If the segment is vertical, the current point is the perpendicular
        // point
        if (Math.abs(p0x - p1x) < 1024) {
            // Returns the squared perpendicular distance, using the same near-vertical and
            // near-horizontal shortcuts as intersectionPoint.
            long tmp = p0x - qx;
            returnVal = (tmp * tmp) >> 10;
        }
        // If the segment is horizontal, then the current x coordinate will lie
        // on the endpoint's y coordinate
        else if (Math.abs(p0y - p1y) < 1024) {
            long tmp = p0y - qy;
            returnVal = (tmp * tmp) >> 10;
        }
        else {
            
            // Slope of the wall segment
            long m = ((p1y - p0y) << 10) / (p1x - p0x);
            
            // Vertical offset of q from the line, squared
            long y = ((m * (qx - p0x)) >> 10) + p0y;
            y = y - qy;
            y = (y * y) >> 10;
            
            // Distance between q and line: offset^2 / (m^2 + 1)
            returnVal = (y << 10) / (((m * m) >> 10) + 1024);
        }
        
        return returnVal;
    }
    
    // Get the square of the distance between two points
    public static long distanceSquared( long p0x, long p0y,
        long p1x, long p1y )
    {   
        long returnVal = 0;
        long tmp = 0;
        
        // If the points share an x coordinate
        if (Math.abs(p1x - p0x) < 1024) {
            tmp = p1y - p0y;
            
            returnVal = (tmp * tmp) >> 10;
        }
        // If they share a y coordinate
        else if (Math.abs(p1y - p0y) < 1024) {
            tmp = p1x - p0x;
            
            returnVal = (tmp * tmp) >> 10;
        }
        // If neither are true
        else {
            // Squares of large fixed-point differences can overflow a long once a difference goes
            // beyond about 3×10⁹ (roughly 2.9 million units).
            returnVal = (((p1x - p0x) * (p1x - p0x)) +
                ((p1y - p0y) * (p1y - p0y))) >> 10;
        }
        
        return returnVal;
    }
}
