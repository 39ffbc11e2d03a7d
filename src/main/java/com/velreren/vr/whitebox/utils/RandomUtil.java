package com.velreren.vr.whitebox.utils;

import java.security.SecureRandom;

public class RandomUtil
{
    /**
     * Shared by every call; set once in the static block below.
     */
    private static SecureRandom random;

    static
    {
        try
        {
            // If the SHA1PRNG algorithm is unavailable, class initialization ends the whole JVM
            // rather than leaving random null.
            random = SecureRandom.getInstance("SHA1PRNG");
        }
        catch (Exception e)
        {
            System.exit(-1);
        }
    }

    public static String nextRandom(int length)
    {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < length; i++)
        {
            try
            {
                // A coin flip picks digit or letter, so each digit comes up with chance 1/20 and
                // each lowercase letter with 1/52.
                if (random.nextInt(2) == 0)
                {
                    sb.append(random.nextInt(10));
                }
                else
                {
                    int nextInt = random.nextInt(26);
                    sb.append((char)('a' + nextInt));
                }
            }
            catch (Exception e)
            {
                break;
            }
        }
        // Each character is drawn in two steps, so about half are digits; the length is the
        // requested one unless the generator throws, which stops early, and zero or negative
        // lengths give an empty string.
        return sb.toString();
    }
}
