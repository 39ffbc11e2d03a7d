/*
 * Checks Ping against the loopback address. With a count of 2 the result reports success, the
 * target IP, no loss and a max not below the min. With a count of 0 the callback still runs,
 * reporting no success and no IP.
 */
package org.velreren.net.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PingTest {

    @Test
    public void loopbackAnswers() {
        AtomicReference<Ping.PingResult> result = new AtomicReference<>();
        // The result is read right after ping returns, so the test relies on the callback having
        // run before that; otherwise result.get() is null.
        new Ping().ping("127.0.0.1", 2, result::set);

        // The result's toString serves as the failure message, to show what came back.
        assertTrue(result.get().toString(), result.get().success);
        assertEquals("127.0.0.1", result.get().ip);
        assertEquals(0f, result.get().lost, 0f);
        assertTrue(result.get().max >= result.get().min);
    }

    @Test
    public void noCountSendsNothingAndStillAnswers() {
        AtomicReference<Ping.PingResult> result = new AtomicReference<>();
        new Ping().ping("127.0.0.1", 0, result::set);

        assertFalse(result.get().success);
        assertNull(result.get().ip);
    }
}
