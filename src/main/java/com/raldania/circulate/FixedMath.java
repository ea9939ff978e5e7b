package com.raldania.circulate;

/**
 * Fixed-point helpers with 10 fraction bits, so whole = 1024 stands for 1.0.
 */
public final class FixedMath {
    // Fixed point number resolution
    public static final int fixpBits = 10;

    // 100%
    public static final long whole = (1 << FixedMath.fixpBits);

    public static long sqrtCalls = 0;

    /**
     * Convert the fixed representation to an int value. For numbers smaller
     * than 1, 0 is returned.
     *
     * @param value long
     * @return int
     */
    public static int toInt(long value) {
        // Unsigned shift: negative values do not become negative ints but large positives, so
        // callers must pass non-negative values.
        return (int) (value >>> FixedMath.fixpBits);
    }

    /**
     * Get the squareroot of the value.
     *
     * @param value long
     * @return long
     */
    public static long sqrt(long value) {
        // Counts calls only; it has no effect on the result.
        sqrtCalls++;

        if (value == 0) {
            return 0;
        } else {
            // Shifting once before the root leaves a fixed-point result: sqrt(v * 1024) = sqrt(v)
            // * 32, e.g. v = 4096 (4.0) gives 2048 (2.0).
            value <<= FixedMath.fixpBits;

            return (long) Math.sqrt(value);
        }
    }

    /**
     * Get the square.
     *
     * @param value long
     * @return long
     */
    public static long square(long value) {
        // Product of two fixed numbers has 20 fraction bits, so one shift brings it back to 10;
        // large values can overflow the long.
        return ( (value * value) >> FixedMath.fixpBits);
    }

    /**
     * Whether the foot of the perpendicular from (qx, qy) to the line through p0 and p1 lies within
     * the segment's bounds.
     *
     * @param qx long
     * @param qy long
     * @param p0x long
     * @param p0y long
     * @param p1x long
     * @param p1y long
     * @return boolean
     */
    public static boolean intersects(long qx, long qy, long p0x, long p0y, long p1x,
                                     long p1y) {
        // Only the bounding box of points (p0x,p0y) and (p1x,p1y) is tested; the range of the other
        // line is not.
        long[] intersection = intersectionPoint(qx, qy, p0x, p0y, p1x, p1y);

        if ( (Math.min(p0x, p1x) <= intersection[0]) &&
            (intersection[0] <= Math.max(p0x, p1x)) &&
            (Math.min(p0y, p1y) <= intersection[1]) &&
            (intersection[1] <= Math.max(p0y, p1y))) {
            return true;
        }
        return false;
    }

    /**
     * The same test; p receives the foot of the perpendicular.
     *
     * @param qx long
     * @param qy long
     * @param p0x long
     * @param p0y long
     * @param p1x long
     * @param p1y long
     * @param p long[]
     * @return boolean
     */
    public static boolean projectOnSegment(long qx, long qy, long p0x, long p0y,
                                              long p1x, long p1y, long[] p) {
        // The result is the same as intersects; p receives the intersection point.
        long[] intersection = intersectionPoint(qx, qy, p0x, p0y, p1x, p1y);
        p[0] = intersection[0];
        p[1] = intersection[1];

        if ( (Math.min(p0x, p1x) <= intersection[0]) &&
            (intersection[0] <= Math.max(p0x, p1x)) &&
            (Math.min(p0y, p1y) <= intersection[1]) &&
            (intersection[1] <= Math.max(p0y, p1y))) {
            return true;
        }

        return false;
    }

    private static long[] intersectionPoint(long qx, long qy, long p0x, long p0y,
                                            long p1x, long p1y) {
        // Special case: first line has no slope
        long[] intersection = new long[] {
                              0, 0};
        // Differences under one whole unit count as vertical, which also keeps the slope division
        // below from dividing by zero.
        if (Math.abs(p0x - p1x) < whole) {
            intersection[0] = p0x;
            intersection[1] = qy;
        }

        // Special case: second line has no slope, or one that is 0 in fixed point
        else if (Math.abs(p0y - p1y) < whole || Math.abs(p1y - p0y) << FixedMath.fixpBits < Math.abs(p1x - p0x)) {
            intersection[0] = qx;
            intersection[1] = p0y;
        } else {
            // Calculate interception
            long m = ((p1y - p0y) << FixedMath.fixpBits) / (p1x - p0x);
            // m is the slope (p1y - p0y)/(p1x - p0x) in fixed point, never 0 here.
            long intercept = ((qx << FixedMath.fixpBits) / m) + ( (m * p0x) >>
                    FixedMath.fixpBits);
            intersection[0] = (m *
                               ( (intercept + qy - p0y)) >> FixedMath.fixpBits <<
                               FixedMath.fixpBits) / ( ( (m * m) >>
                    FixedMath.fixpBits) + FixedMath.whole);
            intersection[1] = p0y + ( ( (intersection[0] - p0x) * m) >>
                                   FixedMath.fixpBits);
        }
        return intersection;
    }

    /**
     * Normalize a vector.
     *
     * @param x long
     * @param y long
     * @return long[] {x, y}
     */
    public static long[] normalize(long x, long y) {
        long[] result = {
                        0, 0};
        // Squaring two fixed values gives 20 fraction bits; the shift and sqrt bring the length
        // back to 10.
        result[1] = FixedMath.sqrt((x * x + y * y) >> FixedMath.fixpBits);
        // A zero-length vector is returned unchanged instead of dividing by zero.
        if (result[1] == 0) {
            result[0] = x;
            result[1] = y;
        } else {
            result[0] = (x << FixedMath.fixpBits) / result[1];
            result[1] = (y << FixedMath.fixpBits) / result[1];
        }
        return result;
    }

    /**
     * Calculate the squared distance.
     *
     * @param x0 long
     * @param y0 long
     * @param x1 long
     * @param y1 long
     * @return long
     */
    public static long distanceSq(long x0, long y0, long x1, long y1) {
        long result = 0;

        // Special case: a vertical line
        if (Math.abs(x1 - x0) < whole) {
            // Near-vertical or near-horizontal pairs drop the small axis entirely, so the result
            // is slightly short for tiny offsets.
            result = ( (y1 - y0) * (y1 - y0)) >> FixedMath.fixpBits;
        }

        // Special case: a horizontal line
        else if (Math.abs(y1 - y0) < whole) {
            result = ( (x1 - x0) * (x1 - x0)) >> FixedMath.fixpBits;
        } else {
            // General case
            result = ( (x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0)) >>
                    FixedMath.fixpBits;
        }

        return result;
    }

    /**
     * Segment-Point hit distance.
     *
     * @param ball Ball
     * @param wall LineSegment
     * @return long
     */
    public static long segmentHitDistance(Ball ball, LineSegment wall) {
        return segmentHitDistance(ball.position[0], ball.position[1], wall);
    }

    /** The same for the point (qx, qy). */
    public static long segmentHitDistance(long qx, long qy, LineSegment wall) {
        // Take line start/end
        long p0x = wall.start[0];
        long p0y = wall.start[1];
        long p1x = wall.end[0];
        long p1y = wall.end[1];

        // Special case: a vertical line
        long result = 0;
        // Returns a squared perpendicular distance from the ball centre to the infinite line,
        // ignoring the segment's end points.
        if (Math.abs(p0x - p1x) < whole) {
            result = ( (p0x - qx) * (p0x - qx)) >> FixedMath.fixpBits;
        }

        // Special case: a horizontal line
        else if (Math.abs(p0y - p1y) < whole) {
            result = ( (p0y - qy) * (p0y - qy)) >> FixedMath.fixpBits;
        } else {
            // Calculate slope
            long m = ((p1y - p0y) << FixedMath.fixpBits) / (p1x - p0x);

            long gap = ((m * (qx - p0x)) >> FixedMath.fixpBits) + p0y - qy;
            // Squared vertical gap divided by 1 + slope squared gives the squared perpendicular
            // distance, e.g. slope 1 and gap 2 give 4 / 2 = 2.
            result = ( (gap * gap) >> FixedMath.fixpBits <<
                      FixedMath.fixpBits) / ((m * m >> FixedMath.fixpBits) +
                    FixedMath.whole);
        }

        return result;
    }

    /**
     * Rotate the point (x/y) around the origin.
     *
     * @param x long
     * @param y long
     * @param angle int
     * @return long[]
     */
    public static long[] rotate(long x, long y, int angle) {
        long[] result = {
                        0, 0};
        // Standard rotation with sin(angle + 90) as cosine; angles are whole degrees and positive
        // angles turn counter-clockwise.
        result[0] = (x * FixedMath.sin(angle + 90) -
                     y * FixedMath.sin(angle)) >> FixedMath.fixpBits;
        result[1] = (y * FixedMath.sin(angle + 90) +
                     x * FixedMath.sin(angle)) >> FixedMath.fixpBits;
        return result;
    }

    /**
     * Sine of 0 to 90 whole degrees scaled by 1024; other quadrants are folded onto it by sin.
     */
    private static long[] sinTable = {
                                     0, // sin(0,00)
                                     18, // sin(1,00)
                                     36, // sin(2,00)
                                     54, // sin(3,00)
                                     71, // sin(4,00)
                                     89, // sin(5,00)
                                     107, // sin(6,00)
                                     125, // sin(7,00)
                                     143, // sin(8,00)
                                     160, // sin(9,00)
                                     178, // sin(10,00)
                                     195, // sin(11,00)
                                     213, // sin(12,00)
                                     230, // sin(13,00)
                                     248, // sin(14,00)
                                     265, // sin(15,00)
                                     282, // sin(16,00)
                                     299, // sin(17,00)
                                     316, // sin(18,00)
                                     333, // sin(19,00)
                                     350, // sin(20,00)
                                     367, // sin(21,00)
                                     384, // sin(22,00)
                                     400, // sin(23,00)
                                     416, // sin(24,00)
                                     433, // sin(25,00)
                                     449, // sin(26,00)
                                     465, // sin(27,00)
                                     481, // sin(28,00)
                                     496, // sin(29,00)
                                     512, // sin(30,00)
                                     527, // sin(31,00)
                                     543, // sin(32,00)
                                     558, // sin(33,00)
                                     573, // sin(34,00)
                                     587, // sin(35,00)
                                     602, // sin(36,00)
                                     616, // sin(37,00)
                                     630, // sin(38,00)
                                     644, // sin(39,00)
                                     658, // sin(40,00)
                                     672, // sin(41,00)
                                     685, // sin(42,00)
                                     698, // sin(43,00)
                                     711, // sin(44,00)
                                     724, // sin(45,00)
                                     737, // sin(46,00)
                                     749, // sin(47,00)
                                     761, // sin(48,00)
                                     773, // sin(49,00)
                                     784, // sin(50,00)
                                     796, // sin(51,00)
                                     807, // sin(52,00)
                                     818, // sin(53,00)
                                     828, // sin(54,00)
                                     839, // sin(55,00)
                                     849, // sin(56,00)
                                     859, // sin(57,00)
                                     868, // sin(58,00)
                                     878, // sin(59,00)
                                     887, // sin(60,00)
                                     896, // sin(61,00)
                                     904, // sin(62,00)
                                     912, // sin(63,00)
                                     920, // sin(64,00)
                                     928, // sin(65,00)
                                     935, // sin(66,00)
                                     943, // sin(67,00)
                                     949, // sin(68,00)
                                     956, // sin(69,00)
                                     962, // sin(70,00)
                                     968, // sin(71,00)
                                     974, // sin(72,00)
                                     979, // sin(73,00)
                                     984, // sin(74,00)
                                     989, // sin(75,00)
                                     994, // sin(76,00)
                                     998, // sin(77,00)
                                     1002, // sin(78,00)
                                     1005, // sin(79,00)
                                     1008, // sin(80,00)
                                     1011, // sin(81,00)
                                     1014, // sin(82,00)
                                     1016, // sin(83,00)
                                     1018, // sin(84,00)
                                     1020, // sin(85,00)
                                     1022, // sin(86,00)
                                     1023, // sin(87,00)
                                     1023, // sin(88,00)
                                     1024, // sin(89,00)
                                     1024, // sin(90,00)
    };

    /**
     * Sinus.
     *
     * @param i int
     * @return long
     */
    public static long sin(int i) {
        long s = 0;

        // Each branch maps the angle into 0 to 90 by symmetry, e.g. sin(120) = sin(60) = 887 and
        // sin(-150) = -sin(30) = -512.
        if ( (0 <= i) && (i <= 90)) {
            s = sinTable[i];
        } else if ( ( -90 <= i) && (i < 0)) {
            s = -sinTable[-i];
        } else if ( (90 < i) && (i <= 180)) {
            s = sinTable[180 - i];
        } else if ( ( -180 <= i) && (i < -90)) {
            s = -sinTable[i + 180];
        } else if (i > 180) {
            // Angles beyond the range are reduced by full turns and retried once.
            while (i > 180) {
                i -= 360;
            }
            s = sin(i);
        } else if (i < 180) {
            while (i < 0) {
                i += 360;
            }
            s = sin(i);
        } else {
            System.out.println("CAN'T COMPUTE sin(" + i + ")");
        }

        return s;
    }

    /**
     * Cosinus.
     *
     * @param i int
     * @return long
     */
    public static long cos(int i) {
        // Cosine is sine shifted by 90 degrees, e.g. cos(0) = sin(90) = 1024.
        return FixedMath.sin(i + 90);
    }
}
