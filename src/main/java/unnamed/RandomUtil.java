package unnamed;

import java.util.Random;

public final class RandomUtil {
    
    // Shared random instance
    public static Random random;
    
    // Static initializer
    static {
        
        // Instantiate, seeded with the current time
        RandomUtil.random = new Random(System.currentTimeMillis());
    }
    
    // Sum of all values in array
    public static int sum( int[] array ) {
        
        int sum = 0;
        
        for (int i = 0; i < array.length; i++) {
            sum += array[i];
        }
        
        return sum;
    }
    
    // Count the number of 'true' values in array
    public static int countTrue( boolean[] array ) {
        
        int acc = 0;
        
        for (int i = 0; i < array.length; i++) {
            if (array[i] == true) acc++;
        }
        
        return acc;
    }
    
    // Get a random integer from min to max: min plus the absolute value of a
    // random remainder of (max - min + 1)
    public static int randomInRange( int min, int max ) {
        // nextInt() may be negative, so take the absolute value of the remainder
        return min + Math.abs(random.nextInt() % (max - min + 1));
    }
}
