/*
 * Checks what StatisticsEntity.select() returns for a call that raced two candidates. In
 * connection mode the winner's connection fields are copied into the call, in request mode the
 * winning candidate is returned, and with no race the call itself is returned.
 */
package org.velreren.net.httpengine.eventlistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import okhttp3.complex.ComplexIndexHelper;

import org.junit.Test;

public class StatisticsEntityTest {

    private static StatisticsEntity racing(int mode, int winnerIndex) {
        StatisticsEntity entity = new StatisticsEntity();
        entity.complexType = mode;
        entity.complexWinnerIndex = winnerIndex;
        entity.respCode = 200;
        for (int i = 0; i < 2; i++) {
            StatisticsEntity candidate = new StatisticsEntity();
            candidate.serverIP = "10.0.0." + i;
            candidate.connectDuration = 10 + i;
            candidate.complexType = ComplexIndexHelper.COMPLEX_MODE_NONE;
            entity.complex[i] = candidate;
        }
        return entity;
    }

    @Test
    public void connectionRaceCopiesTheWinnersConnectionIntoTheCall() {
        StatisticsEntity entity = racing(ComplexIndexHelper.COMPLEX_MODE_CONNECTION, 2);
        // Connection mode returns the call entity itself with its own response code kept and its
        // mode reset to none.
        assertSame(entity, entity.select());
        assertEquals("10.0.0.1", entity.serverIP);
        assertEquals(11, entity.connectDuration);
        assertEquals(200, entity.respCode);
        assertEquals(ComplexIndexHelper.COMPLEX_MODE_NONE, entity.complexType);
    }

    @Test
    public void requestRaceReportsTheWinnerAndNoRaceReportsTheCall() {
        StatisticsEntity entity = racing(ComplexIndexHelper.COMPLEX_MODE_REQUEST, 0);
        // Request mode with winner index 0 returns the complex[0] object itself.
        StatisticsEntity winner = entity.select();
        assertSame(entity.complex[0], winner);
        assertEquals(0, winner.complexWinnerIndex);

        StatisticsEntity plain = racing(ComplexIndexHelper.COMPLEX_MODE_NONE, 1);
        // With no race the call entity itself comes back, whatever the winner index says.
        assertSame(plain, plain.select());
    }
}
