/*
 * Checks that RKPool makes a new object when none is idle and hands a recycled object out again.
 * It also checks that the pool returns null for Integer, which has no no-argument constructor.
 */
package com.qualerix.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RKPoolTest {

    @Test
    public void recycledObjectsAreHandedOutAgainAndNewOnesMadeWhenNoneIsIdle() {
        RKPool<StringBuilder> pool = new RKPool<>(StringBuilder.class);
        StringBuilder first = pool.obtain();
        assertNotNull(first);
        // The first object is still out, so a second obtain must create another.
        assertNotSame(first, pool.obtain());
        pool.recycle(first);
        assertSame(first, pool.obtain());

        assertNull(new RKPool<>(Integer.class).obtain());
    }
}
