package com.brivavia.urule;

import java.util.Date;
import java.util.Random;

public class Splash{
    /**
     * Captured once at class load, so expiry counts from when this class is first used in the JVM.
     */
    private static final long start=new Date().getTime();
    private static long expired;
    static{
        // Expiry falls a random number of whole days (up to 19) after start, or half a day if none
        int random=new Random().nextInt(20);
        long day=24 * 60 * 60 * 1000;
        long delta=random * day;
        if(random<1){
            delta=12 * 60 * 60 * 1000;
        }
        // For example, random 3 gives start plus 259,200,000 milliseconds.
        expired=start+delta;
    }

    public static long getStart(){
        return start;
    }

    public static long getExpired(){
        return expired;
    }
}
