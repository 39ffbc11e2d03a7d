/*
 * Checks that ExceptionHandler's static crashMode switch decides whether a request failure comes
 * back to the caller as an exception. With the switch off, handling returns normally.
 */
package org.velreren.net.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.net.Request;
import org.velreren.net.adapter.NetworkResponse;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {

    @After
    public void reset() {
        // crashMode is static, so it is switched off after each test to keep the next test from
        // seeing it on.
        ExceptionHandler.crashMode = false;
    }

    @Test
    public void crashModeThrowsWithTheUrlOtherwiseTheErrorIsOnlyLogged() {
        Request<String> request = new Request.Builder<String>().url("https://api.example/v1").build(String.class);
        IOException error = new IOException("HTTP 500");
        // With crashMode off the call returns; the absence of an exception is the whole check
        // here.
        ExceptionHandler.handleException(request, new NetworkResponse(4, "oops"), error);

        ExceptionHandler.crashMode = true;
        // With it on, a RuntimeException is thrown whose message is the request URL and whose
        // cause is the very same IOException instance.
        RuntimeException thrown = assertThrows(RuntimeException.class,
                () -> ExceptionHandler.handleException(request, new NetworkResponse(4, "oops"), error));
        assertEquals("https://api.example/v1", thrown.getMessage());
        assertSame(error, thrown.getCause());
    }
}
